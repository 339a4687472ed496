/*
 * Package-private mutable holder of a url string with start and end int positions.
 */
package com.ralrovik.ums.onebox.utils;

class LinkSpec {
    String url;
    int start;
    int end;
}
