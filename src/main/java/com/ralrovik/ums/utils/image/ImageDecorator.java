/*
 * Holds width, height and rote as int values fixed in the constructor. The shared ImageDecorator
 * constant, with 45, 45 and 5, is the one every HeadImageInfo constructor installs.
 */
package com.ralrovik.ums.utils.image;

import java.io.Serializable;

public class ImageDecorator implements Serializable {
	public static final ImageDecorator ImageDecorator = new ImageDecorator(45, 45, 5);
	private int width;
	private int height;
	private int rote;

	public ImageDecorator(int width, int height, int rote) {
		this.width = width;
		this.height = height;
		this.rote = rote;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getRote() {
		return rote;
	}
}
