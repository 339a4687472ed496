package com.ralrovik.ums.onebox.model;

/**
 * When setting the unsubscribed message status, the entity stored in the unread message
 * 
 * 
 */
public class GetUniMsgInfo
{
    /**
     * Plain holder. All three fields start as null or 0 until set, and numFlg is not checked
     * against any range.
     */
    private String ctlg;// Category

    private int mType;// Message type

    private int numFlg;// message count

    public String getCtlg()
    {
        return ctlg;
    }

    public void setCtlg(String ctlg)
    {
        this.ctlg = ctlg;
    }

    public int getmType()
    {
        return mType;
    }

    public void setmType(int mType)
    {
        this.mType = mType;
    }

    public int getNumFlg()
    {
        return numFlg;
    }

    public void setNumFlg(int numFlg)
    {
        this.numFlg = numFlg;
    }
}
