/*
 * Declares an empty public class with no fields or methods.
 */
package com.ralrovik.ums.onebox.utils;

public class PraseMimeMessageUtil {
}
