package com.ralrovik.ums.onebox.model;

import java.io.Serializable;

/**
 * Attachment information
 * 
 * 
 */
public class AttachInfo implements Serializable
{

    /**
     * serialVersionUID: The default serial version number.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Size is kept as text, not a number. Unlike these three fields, localPath starts as an empty
     * string rather than null.
     */
    public String size;

    public String name;

    public String type;

    // the local path of the attachment (phone path)
    public String localPath = "";

    // the start position of images when uploading multimedia messages
    public int start;

    // the end position pictures when uploading the multimedia messages
    public int end;

}
