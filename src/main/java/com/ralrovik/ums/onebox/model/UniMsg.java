/*
 * Carries one unified message as a serializable bean: its addresses, subject, text or HTML body,
 * folder, flags, attachments and multimedia parts, each read and set through paired accessors.
 * Several int fields hold coded states. Their defaults make a fresh object a received, unread,
 * text-list item in box type 1 that is not a draft. The only method that is not an accessor,
 * toActivity, turns the message into a feed Activity keyed by its attachment directory.
 */
package com.ralrovik.ums.onebox.model;

import com.ralrovik.ums.utils.transport.sns.model.Activity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 统一消息邮件
 */

public class UniMsg implements Serializable {
    /**
     * Fixed stream version for Java serialization; changing it makes objects serialized earlier
     * unreadable by this class.
     */
    private static final long serialVersionUID = 1L;
    /**
     * 是否选中
     */
    private boolean isCheck;
    /**
     * 消息类型
     */
    private String imType;
    /**
     * 消息ID
     */
    private String msgID;
    /**
     * Starts as an empty string, unlike the other String fields, which stay null until set.
     */
    private String oID = "";

    /**
     * 用户的邮箱地址
     */
    private String usr;
    /**
     * 收件人地址
     */
    private String rcv;
    /**
     * 发件人地址
     */
    private String snd;

    private String mdType;
    /**
     * 主题
     */
    private String ttl;
    /**
     * 邮件类型
     */
    private int mType;
    /**
     * 0=发送1=接收
     */
    private int drct = 1;
    /**
     * 列表类型10=HTML20=文本
     */
    private int lType = 20;
    /**
     * 发送/接收时间
     */
    private String t;
    /**
     * 抄送
     */
    private String cc;
    /**
     * 密送
     */
    private String bcc;
    /**
     * 内容中的文本内容
     */
    private String txt;
    /**
     * 0=未读 1=已读
     */
    private int rdFlg = 0;
    /**
     * 150=草稿
     */
    private int state = 0;
    /**
     * 1=邮箱 5=已发送 8=草稿箱 9=回收站 12=未读
     */
    private int boxType = 1;
    /**
     * 消息类型
     */
    private int txtType;
    /**
     * 删除标志
     */
    private int dFlg;
    /**
     * 富文本内容
     */
    private String htmlTxt;
    /**
     * 实时信息类型
     */
    private String ctlg;
    /**
     * 发送时间：yyyy-MM-dd HH:mm
     */
    private String timing;
    /**
     * 附件集合
     */
    private ArrayList<AttachInfo> attachList = new ArrayList<AttachInfo>();
    /**
     * 彩信内容格式列表
     */
    private List<MsgCtn> msgCtnList = new ArrayList<MsgCtn>();
    /**
     * 是否是纯文本
     */
    private boolean isTextPain = false;
    /**
     * 是否是应用程序
     */
    private boolean isApplication = false;
    /**
     * Size held as a long so values beyond the int range fit; it is 0 until set.
     */
    private long sz;
    private int inphone;
    /**
     * Path of a file holding content, kept apart from the attachment directory in attaPath.
     */
    private String contentFilePath;
    // 语音消息时长
    private String duration;
    // 联系人数量
    private int cNum;

    private int loadFlag = 0;  // 下载附件界面认证列表加载完毕标记 ，0表示未加载
    private int isLoadContent = 0;  // 文本内容是否已加载，0表示否

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }

    public String getImType() {
        return imType;
    }

    public void setImType(String imType) {
        this.imType = imType;
    }

    public String getMsgID() {
        return msgID;
    }

    public void setMsgID(String msgID) {
        this.msgID = msgID;
    }

    public String getoID() {
        return oID;
    }

    public void setoID(String oID) {
        this.oID = oID;
    }

    public String getUsr() {
        return usr;
    }

    public void setUsr(String usr) {
        this.usr = usr;
    }

    public String getRcv() {
        return rcv;
    }

    public void setRcv(String rcv) {
        this.rcv = rcv;
    }

    public String getSnd() {
        return snd;
    }

    public void setSnd(String snd) {
        this.snd = snd;
    }

    public String getTtl() {
        return ttl;
    }

    public void setTtl(String ttl) {
        this.ttl = ttl;
    }

    /**
     * Mail type as an int code, separate from the String type fields imType and mdType.
     */
    public int getmType() {
        return mType;
    }

    public void setmType(int mType) {
        this.mType = mType;
    }

    /**
     * Returns 1 (receive) unless set; 0 marks a sent message, following the field's coding.
     */
    public int getDrct() {
        return drct;
    }

    public void setDrct(int drct) {
        this.drct = drct;
    }

    /**
     * Returns 20, the text list type, unless set; 10 selects HTML.
     */
    public int getlType() {
        return lType;
    }

    public void setlType(int lType) {
        this.lType = lType;
    }

    public String getT() {
        return t;
    }

    public void setT(String t) {
        this.t = t;
    }

    public String getCc() {
        return cc;
    }

    public void setCc(String cc) {
        this.cc = cc;
    }

    public String getBcc() {
        return bcc;
    }

    public void setBcc(String bcc) {
        this.bcc = bcc;
    }

    public String getTxt() {
        return txt;
    }

    public void setTxt(String txt) {
        this.txt = txt;
    }

    public int getTxtType() {
        return txtType;
    }

    public void setTxtType(int txtType) {
        this.txtType = txtType;
    }

    public String getMdType() {
        return mdType;
    }

    public void setMdType(String mdType) {
        this.mdType = mdType;
    }

    public int getdFlg() {
        return dFlg;
    }

    public void setdFlg(int dFlg) {
        this.dFlg = dFlg;
    }

    /**
     * Returns 0 (unread) for a new object; 1 means read.
     */
    public int getRdFlg() {
        return rdFlg;
    }

    public void setRdFlg(int rdFlg) {
        this.rdFlg = rdFlg;
    }

    /**
     * Returns 0 unless set; 150 marks the message as a draft.
     */
    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * Returns the list itself, so parts a caller adds change this message; it is non-null unless a
     * setter passes null.
     */
    public List<MsgCtn> getMsgCtnList() {
        return msgCtnList;
    }

    public void setMsgCtnList(List<MsgCtn> msgCtnList) {
        this.msgCtnList = msgCtnList;
    }

    /**
     * 所有附件的目录
     */
    private String attaPath;

    public String getAttaPath() {
        return attaPath;
    }

    public void setAttaPath(String attaPath) {
        this.attaPath = attaPath;
    }

    /**
     * Returns 1 unless set; the field's coding gives 5 for sent, 8 for drafts, 9 for the recycle
     * bin and 12 for unread.
     */
    public int getBoxType() {
        return boxType;
    }

    public void setBoxType(int boxType) {
        this.boxType = boxType;
    }

    public String getHtmlTxt() {
        return htmlTxt;
    }

    public void setHtmlTxt(String htmlTxt) {
        this.htmlTxt = htmlTxt;
    }

    /**
     * Stored as text in the yyyy-MM-dd HH:mm form given by the field's comment; nothing here
     * parses or checks it.
     */
    public String getTiming() {
        return timing;
    }

    public void setTiming(String timing) {
        this.timing = timing;
    }

    public long getSz() {
        return sz;
    }

    public void setSz(long sz) {
        this.sz = sz;
    }

    public String getCtlg() {
        return ctlg;
    }

    public void setCtlg(String ctlg) {
        this.ctlg = ctlg;
    }

    public int getInphone() {
        return inphone;
    }

    public void setInphone(int inphone) {
        this.inphone = inphone;
    }

    public String getContentFilePath() {
        return contentFilePath;
    }

    public void setContentFilePath(String contentFilePath) {
        this.contentFilePath = contentFilePath;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public int getcNum() {
        return cNum;
    }

    public void setcNum(int cNum) {
        this.cNum = cNum;
    }

    public int getLoadFlag() {
        return loadFlag;
    }

    public void setLoadFlag(int loadFlag) {
        this.loadFlag = loadFlag;
    }

    /**
     * Despite the boolean-style name, this returns the int flag, so callers compare it with 0 (not
     * yet loaded) rather than test it as a boolean.
     */
    public int isLoadContent() {
        return isLoadContent;
    }

    public void setLoadContent(int isLoadContent) {
        this.isLoadContent = isLoadContent;
    }

    /**
     * Returns the live ArrayList, which starts empty rather than null, so callers can add
     * attachments directly.
     */
    public ArrayList<AttachInfo> getAttachList() {
        return attachList;
    }

    public void setAttachList(ArrayList<AttachInfo> attachList) {
        this.attachList = attachList;
    }

    /**
     * False by default; only a setter call marks the message as plain text.
     */
    public boolean isTextPain() {
        return isTextPain;
    }

    public void setTextPain(boolean isTextPain) {
        this.isTextPain = isTextPain;
    }

    public boolean isApplication() {
        return isApplication;
    }

    public void setApplication(boolean isApplication) {
        this.isApplication = isApplication;
    }

    /**
     * Builds a feed item of SNS type "mms" whose ID is the attachment directory; all other message
     * fields are left out, and the ID is null if attaPath was never set.
     */
    public Activity toActivity() {
        Activity feed = new Activity();
        feed.setSnsType("mms");
        feed.setId(attaPath);
        return feed;
    }
}
