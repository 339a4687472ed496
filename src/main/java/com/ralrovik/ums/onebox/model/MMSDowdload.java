/*
 * Groups one MMS download's id, URI string, target ImageView and Bitmap in a mutable holder.
 * Nothing here loads, decodes or shows the image: callers fill and read the four fields through
 * plain accessors, and each field stays null until it is set.
 */
package com.ralrovik.ums.onebox.model;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * User download the class used for MMS
 * 
 * 
 */
public class MMSDowdload
{
    private String mmsId;

    private String mmsUri;

    private ImageView mmsImageView;

    private Bitmap mmsBitmap;

    public String getMmsUri()
    {
        return mmsUri;
    }

    public void setMmsUri(String mmsUri)
    {
        this.mmsUri = mmsUri;
    }

    public String getMmsId()
    {
        return mmsId;
    }

    public void setMmsId(String mmsid)
    {
        this.mmsId = mmsid;
    }

    public ImageView getMmsImageView()
    {
        return mmsImageView;
    }

    public void setMmsImageView(ImageView mmsImageView)
    {
        this.mmsImageView = mmsImageView;
    }

    public Bitmap getMmsBitmap()
    {
        return mmsBitmap;
    }

    public void setMmsBitmap(Bitmap mmsBitmap)
    {
        this.mmsBitmap = mmsBitmap;
    }

}
