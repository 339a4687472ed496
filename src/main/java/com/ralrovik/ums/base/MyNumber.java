/*
 * Named integer constants for shared use, each holding the value its name spells out.
 */
package com.ralrovik.ums.base;

public class MyNumber {
	
	public static final int EIGHT = 8;
	public static final int SEVEN = 7;
	public static final int TWELVE = 12;
	public static final int TEN = 10;
	public static final int SIX = 6;
	public static final int TWENTY = 20;
	public static final int ONE_THOUSAND_AND_TWENTY_FOUR = 1024;
	
}
