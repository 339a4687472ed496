/*
 * Holds the single scrolling flag that ImageOnScrollListener sets and isSlipping exposes.
 */
package com.ralrovik.ums.utils.image;

/**
 * 插件
 */
public class ListViewAddOn {
	private boolean isSlipping;
	
	public boolean isSlipping(){
		return isSlipping;
	}
	
	public void setSlipState(boolean bSlipping){
		isSlipping = bSlipping;
	}
}
