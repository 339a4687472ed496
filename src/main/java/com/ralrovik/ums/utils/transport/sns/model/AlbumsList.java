/*
 * Pairs a result code with a list of Album objects. The long code reads 0 until set, and the list
 * stays null until setAlbumlist stores it by reference.
 */
package com.ralrovik.ums.utils.transport.sns.model;

import java.util.List;

/**
 * Album list reply.
 */
public class AlbumsList {

    private long resultCode;
    private List<Album> albumlist;

    public long getResultCode() {
        return resultCode;
    }

    public void setResultCode(long resultCode) {
        this.resultCode = resultCode;
    }

    public List<Album> getAlbumlist() {
        return albumlist;
    }

    public void setAlbumlist(List<Album> albumlist) {
        this.albumlist = albumlist;
    }
}
