/*
 * Single callback that passes an integer style value to the implementer.
 */
package com.ralrovik.ums.utils.impl;

public interface ReplacementLinster {
	void onStyleReplacement(int stype);
}
