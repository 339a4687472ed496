/*
 * Holds one chat or multimedia message record: its ids, text, timestamps, box and status codes,
 * and attachment paths. It also converts the record into feed, head-image and media-list objects.
 * setAttaPath stores the ';'-separated attachment string and rebuilds mmsType, so entry i of
 * mmsType is the file type of path i. toMmsImageInfo pairs the two by index and first rebuilds the
 * types when the counts differ. compareTo orders messages by serviceDate. clone gives a shallow
 * copy whose lists, builder and date are shared with the source.
 */
package com.ralrovik.ums.onebox.model;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.ralrovik.ums.onebox.logic.MmsImageInfo;
import com.ralrovik.ums.utils.Base64Util;
import com.ralrovik.ums.utils.FileUtil;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.image.HeadImageInfo;
import com.ralrovik.ums.utils.transport.sns.model.Activity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 
 * Description: Message object, include mms.
 *
 */
public class Message implements Serializable, Comparable<Message>, Cloneable {
    private static final long SERIALVERSIONUID = 1L;

    private static final String TAG = "Message";
    private String messageId;
    private String msgUser;
    private int type;
    
    public int getPlayTime() {
		return playTime;
	}

	public void setPlayTime(int playTime) {
		this.playTime = playTime;
	}

	/**
	 * Starts at 0 until setPlayTime is called.
	 */
	private int playTime = 0 ;

    /**
     * message content external name length.0:<2kb 1:>2kb
     */
    private int than2kb;
    /**
     * message context length exceeding 2kb will save file.use at can still send
     * message.
     */
    private String msg;
    /**
     * Read by toMmsImageInfo in place of each attachment path when type is 12, so every list entry
     * then carries this same path.
     */
    private String msgPath;

    /**
     * attachment path, maybe more than one,separate by ';'
     */
    private String attaPath;

    /**
     * attachment number
     */
    private int attaCount;

    /**
     * client local receive time
     */
    private String localTime;
    /**
     * Kept apart from localTime; no method here converts between the string and the millisecond
     * value, so callers must set both.
     */
    private long localTimeMillis;
    
    /**
     * server receive time
     */
    private String serverTime;

    /**
     * the message is send or receive. 0:send,1:receive;
     */
    private int sendOrReceive;

    /**
     * the message status, for the sending message.0:success;1 wait;
     * 2 sending;3 send fail;
     */
    private int status;

    /**
     * the message belong to inbox or outbox.0:inbox,1:outbox,123 draftbox;
     * 4 favbox
     */
    private int boxType;

    /**
     * the message send time, for the draftbox message.
     */
    private String timing;

    /**
     * 0:Unread 1:Read
     */
    private int readFlg;

    /**
     * session id(jabber id)
     */
    private String sessionId;
    
    /**
     * Must hold a decimal long when toHeadImageInfo is called, because it is parsed there with
     * Long.parseLong and any other text throws NumberFormatException.
     */
    private String serviceType;

    /**
     * the pccps server id
     */
    private String oid;
    
    private String packetId;
    
    /**
     * Not printed by toString, and shared rather than copied by clone.
     */
    private SpannableStringBuilder faceBuilder;
    
    /**
     * mms message media type [image || audio || video...]
     */
    private List<String> mmsType;
    
    private int loadAtraFlag;

    /**
     * serviceDate is the only key compareTo uses; leaving it null makes this message compare equal
     * to every other.
     */
    public Date getServiceDate() {
        return serviceDate;
    }

    public void setServiceDate(Date serviceDate) {
        this.serviceDate = serviceDate;
    }

    /**
     * service time encapsulated in-app service, formatted by yyyyMMddHHmmss
     */
    private Date serviceDate;

    /**
     * voice duration, millisecond
     */
    private String duration;

    public SpannableStringBuilder getFaceBuilder() {
        return faceBuilder;
    }

    public void setFaceBuilder(SpannableStringBuilder faceBuilder) {
        this.faceBuilder = faceBuilder;
    }

    public List<String> getMmsType() {
        return mmsType;
    }

    public void setMmsType(List<String> mmsType) {
        this.mmsType = mmsType;
    }

    
    public String getServiceType() {
		return serviceType;
	}

	public void setServiceType(String serviceType) {
		this.serviceType = serviceType;
	}

	public int getLoadAtraFlag() {
        return loadAtraFlag;
    }

    public void setLoadAtraFlag(int loadAtraFlag) {
        this.loadAtraFlag = loadAtraFlag;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    private String userId;

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getMsgUser() {
        return msgUser;
    }

    public void setMsgUser(String msgUser) {
        this.msgUser = msgUser;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getThan2kb() {
        return than2kb;
    }

    public void setThan2kb(int than2kb) {
        this.than2kb = than2kb;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getMsgPath() {
        return msgPath;
    }

    public void setMsgPath(String msgPath) {
        this.msgPath = msgPath;
    }

    public String getAttaPath() {
        return attaPath;
    }

    public void setAttaPath(String attaPath) {
        this.attaPath = attaPath;
        // A null or empty path returns here before mmsType is touched, so any type list from an
        // earlier call stays in place.
        if (StringUtil.isNullOrEmpty(attaPath)) {
            return;
        }
        // Every ';'-separated entry is examined and adds one type, so mmsType matches the path
        // list.
        String[] pathAry = attaPath.split(";");
        // A fresh list replaces the old one on each call, so types never pile up across repeated
        // calls; split also drops trailing empty entries, so "a;b;" yields two types.
        mmsType = new ArrayList<String>();
        for (int i = 0; i < pathAry.length; i++) {
            try {
                if (pathAry[i].contains("/")) {
                    // For "dir/sub/name.jpg" lastIndexOf gives 7, so endIndex is 8 and destStr is
                    // "name.jpg".
                    int endIndex = pathAry[i].lastIndexOf("/") + 1;
                    String destStr = pathAry[i].substring(endIndex);
                    if (!destStr.contains(".")) {//If the result has no ".",means it has been encoded,so we should Base64_decode
                        destStr = new String(Base64Util.decode(destStr));
                        String fileType = FileUtil.getPathType(destStr);
                        mmsType.add(fileType);
                    } else {
                        // With a dot in the last segment the type is taken from the whole entry,
                        // not just the segment.
                        String fileType = FileUtil.getPathType(pathAry[i]);
                        mmsType.add(fileType);
                    }
                } else {
                    // Entries with no '/' are typed directly from the raw entry.
                    mmsType.add(FileUtil.getPathType(pathAry[i]));
                }
            } catch (Exception e) {
                LogUtil.e(TAG, " set attach path exception");
                e.printStackTrace();
                // If decoding or typing above throws, the type is taken from the raw entry, so the
                // list still gains one element for this path and stays aligned with it.
                mmsType.add(FileUtil.getPathType(pathAry[i]));
            }
        }
    }

    public int getAttaCount() {
        return attaCount;
    }

    public void setAttaCount(int attaCount) {
        this.attaCount = attaCount;
    }

    public String getLocalTime() {
        return localTime;
    }

    /**
     * local time,formatted by timeFormat
     * @param localTime
     */
    public void setLocalTime(String localTime) {
        this.localTime = localTime;
    }

    public String getServerTime() {
        return serverTime;
    }

    public void setServerTime(String serverTime) {
        this.serverTime = serverTime;
    }

    public int getSendOrReceive() {
        return sendOrReceive;
    }

    public void setSendOrReceive(int sendOrReceive) {
        this.sendOrReceive = sendOrReceive;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getBoxType() {
        return boxType;
    }

    public void setBoxType(int boxType) {
        this.boxType = boxType;
    }

    public String getTiming() {
        return timing;
    }

    public void setTiming(String timing) {
        this.timing = timing;
    }

    public int getReadFlg() {
        return readFlg;
    }

    public void setReadFlg(int readFlg) {
        this.readFlg = readFlg;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getOid() {
        return oid;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    
    public String getPacketId() {
		return packetId;
	}

	public void setPacketId(String packetId) {
		this.packetId = packetId;
	}

	public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    @Override
    public String toString() {
        // Leaves out playTime, readFlg, serviceType, packetId, faceBuilder, mmsType, loadAtraFlag,
        // serviceDate, duration, userId and localTimeMillis; msg is printed in full.
        String text =

                "MessageId:" + messageId + ",MsgUser:" + msgUser + ",Type:" + type + ",Than2kb:"
                        + than2kb + ",Msg:" + msg + ",MsgPath:" + msgPath + ",AttaPath:" + attaPath
                        + ",AttaCount:" + attaCount + ",LocalTime:" + localTime + ",ServerTime:"
                        + serverTime + ",SendOrReceive:" + sendOrReceive + ",Status:" + status
                        + ",BoxType:" + boxType + ",Timing:" + timing + "SessionId:" + sessionId
                        + "Oid:" + oid;
        return text;
    }

    public Activity toActivity() {
        Activity feed = new Activity();
        feed.setSnsType("mms");
        // attaPath must be non-null here, or contains throws NullPointerException. For
        // "a.jpg;b.jpg" the field itself is cut to "a.jpg" and mmsType is not rebuilt, so a later
        // toMmsImageInfo call sees the counts differ and reloads the types.
        if(attaPath.contains(";"))
        {
            attaPath = attaPath.split(";")[0];
        }
        feed.setId(attaPath);
        return feed;
    }

    @Override
    public int compareTo(Message another) {
        // If either date is missing, the result is 0, so such messages count as equal to any
        // other.
        if ((this.serviceDate == null) || (another.getServiceDate() == null)) {
            return 0;
        }
        // Sorts in ascending order of time: 1000 ms against 2000 ms gives a negative result, so
        // the earlier message sorts first. Long.compare avoids the overflow a subtraction of the
        // two longs could hit.
        return Long.compare(this.serviceDate.getTime(), another.getServiceDate().getTime());
    }

    public HeadImageInfo toHeadImageInfo() {
        HeadImageInfo headinfo = new HeadImageInfo();
        headinfo.setDisplayType(7);
        // The head image takes its user id from timing and its contact id from serviceType, so
        // both must be filled before this call.
        headinfo.setUserId(timing);
        headinfo.setContactId(Long.parseLong(this.serviceType));
        headinfo.setSnsType("ums");
        headinfo.setUrl(attaPath);

        return headinfo;
    }

    @Override
    public Message clone() {
        Message o = null;
        try {
            // Object.clone copies fields one by one, so mmsType, faceBuilder and serviceDate are
            // shared with the source, and changing one list or date changes both.
            o = (Message) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return o;
    }


    public List<MmsImageInfo> toMmsImageInfo() {
        // Returns null, not an empty list, when there is no attachment or no type list; callers
        // must check.
        if (TextUtils.isEmpty(attaPath) || mmsType == null) {
            return null;
        }
        List<MmsImageInfo> list = new ArrayList<MmsImageInfo>();
        String[] pathAry = attaPath.split(";");
        int length = pathAry.length;
        int size = mmsType.size();
        // Rebuilds mmsType when its size no longer matches the path count. For example, with
        // attaPath "a;b" and one stored type, mmsType.get(1) below would otherwise throw.
        if (length != size) {
            this.setAttaPath(attaPath);
            LogUtil.i(TAG, "MMS type is reload...");
        }
        for (int i = 0; i < length; i++) {
            // For type 12 every element points at msgPath rather than its own attachment path,
            // while the type still comes from mmsType at the same index.
            if (type == 12) {
                list.add(new MmsImageInfo(msgPath, messageId, mmsType.get(i)));
            } else {
                list.add(new MmsImageInfo(pathAry[i], messageId, mmsType.get(i)));
            }
        }
        return list;
    }

	public long getLocalTimeMillis() {
		return localTimeMillis;
	}

	public void setLocalTimeMillis(long localTimeMillis) {
		this.localTimeMillis = localTimeMillis;
	}
}
