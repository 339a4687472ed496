/*
 * Describes one contact or social-network head image: its owner, its download url, its cache
 * settings, and how loadBitmap finds a Bitmap. loadBitmap tries the local file and then the
 * contact's stored photo. It starts a HeadImageDownloadWorker when neither yields an image, when
 * the icon url of one of the user's own accounts changed, or when a forced download is set. getKey
 * stores its result and reuses it. hasImage records that a contact had no stored photo, so later
 * calls skip the database.
 */
package com.ralrovik.ums.utils.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.R;
import com.ralrovik.ums.sns.utils.SnsIcoUtils;
import com.ralrovik.ums.utils.ImageUtil;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.db.ContactDbHelper;
import com.ralrovik.ums.utils.transport.sns.service.SNSManager;

import java.io.Serializable;

public class HeadImageInfo extends BaseImageInfo implements Cloneable, Serializable {
    /**
     * -1 means no contact; the contact-photo paths treat only positive ids as real contacts.
     */
    private long contactId = -1l;
    private String signature;
    private String umsId;
    private boolean forceDownload = false;
    private boolean needCache = true;
    /**
     * Cleared by getContactIconByContactId when no stored photo exists and no download is running.
     * Once false, that method stops querying the database.
     */
    private boolean hasImage = true;

    /**
     * 100 dp converted to pixels once, using the application context.
     */
    private static final int MAX_SIZE = ImageUtil.dip2px(RalroVikDroid.getContext(), 100);

    /**
     * Display type 7 makes the key and file name end in "register_notice" and stops loadBitmap
     * from reading the contact's stored photo.
     */
    private int displayType = -1;

    public HeadImageInfo() {
        setCallback(new ImageViewCallBack());
        setDecorator(ImageDecorator.ImageDecorator);
        setMaxSize(HeadImageInfo.MAX_SIZE);
    }

    public HeadImageInfo(String userId, String snsType) {
        this(-1, userId, snsType, null);
    }

    public HeadImageInfo(String userId, String snsType, String url) {
        this(-1, userId, snsType, url);
    }

    public HeadImageInfo(long contactId, String userId, String snsType, String url) {
        this.contactId = contactId;
        this.userId = userId;
        this.snsType = snsType;
        this.url = url;
        setCallback(new ImageViewCallBack());
        setDecorator(ImageDecorator.ImageDecorator);
        setMaxSize(HeadImageInfo.MAX_SIZE);
    }
    
    public void setHasImage(boolean hasImage){
    	this.hasImage=hasImage;
    }

    public boolean needFindImage() {
        // 如果缓存的图片是无图片，则不需要在去查找了
        return hasImage;
    }

    public long getContactId() {
        return contactId;
    }

    public void setContactId(long contactId) {
        this.contactId = contactId;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getUmsId() {
        return umsId;
    }

    public void setUmsId(String umsId) {
        this.umsId = umsId;
    }

    public boolean isForceDownload() {
        return forceDownload;
    }

    public void setForceDownload(boolean forceDownload) {
        this.forceDownload = forceDownload;
    }

    public void setNeedCache(boolean needCache) {
        this.needCache = needCache;
    }

    /**
     * Computed once and then returned as stored. Example: sns type "ums", user id "u1" and contact
     * id 5 give "umsu15", or "umsu15register_notice" for display type 7. Another sns type gives
     * sns type plus user id, and no sns type gives the contact id as text.
     */
    @Override
    public String getKey() {
        if (key == null) {
            if (!StringUtil.isNullOrEmpty(snsType)) {
                if ("ums".equals(snsType) && contactId > 0) {
                    if (displayType == 7) {
                        key = snsType + userId + contactId + "register_notice";
                    } else {
                        key = snsType + userId + contactId;
                    }

                } else {
                    key = snsType + userId;
                }
            } else {
                key = Long.toString(contactId);
            }
        }
        return key;
    }

    @Override
    public int getDefaultResourceID() {
        return R.drawable.rcs_default_contact_icon;
    }

    @Override
    public boolean needCache() {
        return needCache;
    }

    /**
     * The local file is read only when the user id is non-empty; if that finds nothing, a download
     * is queued at the end. Unless the display type is 7, a missing bitmap falls back to the
     * stored contact photo when there is no sns type. With an sns type and a contact id other than
     * -1, it falls back when the avatar handler is not "1" or a ums image has no url. A ums file
     * that was found is replaced by a stored photo when one exists. The returned value is only
     * what was found locally.
     */
    @Override
    public Bitmap loadBitmap() {
        Bitmap bitmap = null;

        boolean canDownload = false;
        String snsUserId = userId ;

        if (!TextUtils.isEmpty(snsUserId)) {
            String fileName = getFileName();
            bitmap = ImageUtil.getBitmapFromFile(snsType, fileName);
        }
        if (bitmap == null) {
            canDownload = true;
        }

        if (displayType != 7) {
            if (bitmap == null) {
                if (StringUtil.isNullOrEmpty(snsType)) {
                    bitmap = getContactIconByContactId(contactId);
                } else {
                    if (contactId != -1) {
                        String avatarhandler = ContactDbHelper.getInstance(RalroVikDroid.getContext()).getAvatarHandler(
                                contactId + "");
                        if (!"1".equals(avatarhandler) || "ums".equals(snsType) && StringUtil.isNullOrEmpty(url)) {
                            // 从联系人库里获取
                            bitmap = getContactIconByContactId(contactId);
                        }
                    }
                }
            } else {
                if ("ums".equals(snsType)) {
                    Bitmap bm = getContactIconByContactId(contactId);
                    if (bm != null) {
                        bitmap = bm;
                    }
                }
            }
        }
        /*------------------- 已经存在本地头像检查是否需要更新 ------------*/
        if (SNSManager.SNS_SET.contains(snsType)) {
            if (SNSManager.getInstence().getMySNSID().contains(snsUserId)) {
                String icourl = SnsIcoUtils.getInstance(RalroVikDroid.getContext()).getUrlByUserid(snsUserId);
                if (url != null && !url.equals(icourl)) {
                    loadImageFromUrl();
                }
            }
        }

        // Three separate conditions can each call loadImageFromUrl, so a single loadBitmap call
        // may request up to three downloads.
        if (canDownload) {
            loadImageFromUrl();
        }
        // 强制下载
        if (isForceDownload()) {
            loadImageFromUrl();
        }
        return bitmap;
    }

    /**
     * 获取头像
     *
     * @return Bitmap
     */
    public Bitmap getContactIconByContactId(long lContactId) {
        Bitmap icon = null;

        // Non-positive ids, or hasImage already false, return null without a query. A missing or
        // empty photo clears hasImage only while no download is running, so a contact whose photo
        // is still being written is checked again next time.
        if (lContactId > 0) {
            if (hasImage) {
                byte[] buf = ContactDbHelper.getInstance(RalroVikDroid.getContext()).getContactPhotoByte(lContactId);
                if (buf != null && buf.length > 0) {
                    icon = BitmapFactory.decodeByteArray(buf, 0, buf.length, ImageUtil.DECODE_OPT);
                } else {
                    if (!isDownloading()) {
                        hasImage = false;
                    }
                }
            }
            LogUtil.i("HeadImage", "contactId : " + lContactId + " hasImage : " + hasImage);
        }

        return icon;
    }

    // 从URL获取头像
    private void loadImageFromUrl() {
        // Requires a non-empty url, user id and sns type, and skips one fixed stub image url.
        // Marking the info as downloading before queuing keeps getContactIconByContactId from
        // clearing hasImage in the meantime.
        if (!StringUtil.isNullOrEmpty(url) && !StringUtil.isNullOrEmpty(userId) && !StringUtil.isNullOrEmpty(snsType)
                && !url.contains("odnoklassniki.ru/res/stub_50x50.gif")) {// 系统默认头像不下载
            setDownloading(true);
            LogUtil.i("Tag", "download:url:" + url + " userId:" + userId + " snsType:" + snsType);
            HeadImageDownloadWorker worker = new HeadImageDownloadWorker(this);
            ResourceDownloader.singleton.download(worker);
        }
    }

    /**
     * Built from the sns type and user id the same way HeadImageDownloadWorker names its file,
     * with "register_notice" appended for display type 7.
     */
    @Override
    public String getFileName() {
        String fileName = ImageUtil.convertThirdFriendIdToFileName(snsType, userId);
        if (displayType == 7) {
            fileName += "register_notice";
        }
        return fileName;
    }

    @Override
    public boolean needDownLoad() {
        return true;
    }

    /**
     * Returns null if super.clone throws CloneNotSupportedException.
     */
    @Override
    public HeadImageInfo clone() {
        HeadImageInfo imageInfo = null;
        try {
            imageInfo = (HeadImageInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return imageInfo;
    }

    /**
     * Copies only sns type, user id, url, signature and ums id; contact id, display type and the
     * flags keep their values.
     */
    public void updateInfo(HeadImageInfo updateInfo) {
        if (updateInfo != null) {
            setSnsType(updateInfo.getSnsType());
            setUserId(updateInfo.getUserId());
            setUrl(updateInfo.getUrl());
            setSignature(updateInfo.getSignature());
            setUmsId(updateInfo.getUmsId());
        }
    }

    public void setDisplayType(int displayType) {
        this.displayType = displayType;
    }

    public int getDisplayType() {
        return displayType;
    }
}
