/*
 * Single-method callback receiving a photo URL together with an id.
 */
package com.ralrovik.ums.utils.impl;

/**
 * 下载FEED里面的photo的接口.
 */
public interface DownLoadFeedPhotoInfo {
    public void downLoadFeedInfo(String url, String id);
}
