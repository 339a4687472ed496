/*
 * Fetches an MMS message for the string held in the image info's user id through the Onebox
 * request action, then reads the stored Message back from the local database.
 */
package com.ralrovik.ums.utils.image;

import android.text.TextUtils;

import com.ralrovik.ums.onebox.logic.MmsImageInfo;
import com.ralrovik.ums.onebox.logic.OneboxController;
import com.ralrovik.ums.onebox.model.Message;
import com.ralrovik.ums.utils.db.MessageDbHelper;

public class MmsImageDownloadWorker extends DownloadWorker<Message> {
    private MmsImageInfo imageInfo;

    public MmsImageDownloadWorker(MmsImageInfo imageInfo) {
        super(imageInfo.getUserId(), ImageLoader.getInstance().getHandler());
        this.imageInfo = imageInfo;
        ImageLoader.getInstance().registerUrl(url, imageInfo);
    }

    @Override
    protected Message download() {
        String userId = imageInfo.getUserId();
        int result = -1;
        Message msgInfo = null;
        if (!TextUtils.isEmpty(userId)) {
            // Values starting with "http" are fetched as a URL with "&type=2" appended, others as
            // a message id; the database lookup below uses the same string.
            if (userId.startsWith("http")) {
                userId = userId + "&type=2";
                result = OneboxController.getInstance()
						.getOneboxRequestAction().getReMmsMsgByUrl(userId, userId);
            } else {
                result = OneboxController.getInstance()
						.getOneboxRequestAction().getUniMsgByIdSyn(null, userId, true);
            }
        }

        // Only 0 means success. An empty user id leaves -1, so the caller gets a blank Message.
        if (result == 0) {
            msgInfo = MessageDbHelper.getInstance().queryMessageById(userId);
        } else {
            msgInfo = new Message();
        }
        return msgInfo;
    }
}
