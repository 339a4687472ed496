/*
 * Downloads one head image for a HeadImageInfo and writes it into the device contacts. The
 * constructor registers the url with ImageLoader. The inherited run calls download, which saves
 * the image to a file named from the sns type and user id, records the url, and reads the file
 * back as a Bitmap. For a positive contact id it then stores that bitmap as the photo of each
 * contact id found for the info's ums id, or of the info's own contact when none are found. The
 * bitmap goes to the handler and stays available through getBitmap.
 */
package com.ralrovik.ums.utils.image;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Handler;
import android.provider.BaseColumns;
import android.provider.ContactsContract;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.sns.utils.SnsIcoUtils;
import com.ralrovik.ums.utils.Base64Util;
import com.ralrovik.ums.utils.HttpUtil;
import com.ralrovik.ums.utils.ImageUtil;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.db.ContactDbHelper;
import com.ralrovik.ums.utils.db.ThirdServiceFriendDbHelper;
import com.ralrovik.ums.utils.transport.sns.service.SNSManager;
import com.ralrovik.ums.utils.transport.syncml.pim.PisaController;
import com.ralrovik.ums.utils.transport.syncml.pim.db.PimInfo;

import java.util.List;

public class HeadImageDownloadWorker extends DownloadWorker<Bitmap> {
	
	private HeadImageInfo imageInfo ;
	private Bitmap bitmap;
    private static final String TAG = "HeadImageDownloadWorker";
	public HeadImageDownloadWorker(HeadImageInfo imageInfo) {
		// Uses ImageLoader's handler, so the finished message returns to the loader.
		this(imageInfo, ImageLoader.getInstance().getHandler());
		
	}
	public HeadImageDownloadWorker(HeadImageInfo imageInfo, Handler handler) {
		super(imageInfo.getUrl(), handler);
		this.imageInfo=imageInfo;
		// Registration happens when the worker is built, before it is queued, so the url is known
		// to the loader as soon as the task exists.
		ImageLoader.getInstance().registerUrl(url, imageInfo);
	}

	@Override
	protected Bitmap download() {
		
		String url = imageInfo.getUrl();
		String snsuserId = imageInfo.getUserId();
		String snstype = imageInfo.getSnsType();
		
		String filename = ImageUtil.convertThirdFriendIdToFileName(snstype,
				snsuserId);
		
		//动态下载
		LogUtil.i(TAG, "download start: url = "+this.url);

		// A false return skips every later step, and download then returns null because bitmap was
		// never set.
		boolean isSuccess = HttpUtil.uploadImg(url, filename ,snstype,imageInfo.getContactId());
		
		if (isSuccess) {
			ThirdServiceFriendDbHelper.getInstance(RalroVikDroid.getContext()).updateThirdFriendHeadImage(snsuserId, url);

			// Updating the stored icon url for the user's own SNS accounts makes
			// HeadImageInfo.loadBitmap see a matching url, so it does not start the same download
			// again.
			if (SNSManager.getInstence().getMySNSID().contains(snsuserId)){
				SnsIcoUtils.getInstance(RalroVikDroid.getContext()).setUrlByUserid(snsuserId,url);
			}
			
			bitmap = ImageUtil.getBitmapFromFile(snstype, filename);
			if (bitmap != null && imageInfo.getContactId() > 0) {
				int contactCount = 0 ;
				List<Long> contactIdList = ContactDbHelper.getInstance(RalroVikDroid.getContext()).getContactIdListByUserId(imageInfo.getUmsId());
				if (contactIdList != null) {
					contactCount = contactIdList.size();
				}
				// Each linked contact gets the photo, and for ums images its ImageLoader entry is
				// removed so the next display reloads it. The fallback branch writes only the
				// info's own contact and removes no cache entry.
				if (contactCount > 0) {
					for (int i = 0 ; i < contactCount; i++) {
						long contactId = contactIdList.get(i);
						setContactPhotoTest(Base64Util.bitmapToByteArray(bitmap), contactId);
						removeCacheImage(snstype, snsuserId, contactId);
					}
				} else {
					setContactPhotoTest(Base64Util.bitmapToByteArray(bitmap), imageInfo.getContactId());
				}
			}

		}
		return bitmap;
	}
	
	public Bitmap getBitmap(){
		return bitmap;
	}

	private void removeCacheImage(String snstype, String snsuserId, long contactId) {
		if ("ums".equals(snstype)) {
			HeadImageInfo imageInfo = new HeadImageInfo(contactId, snsuserId, snstype, null);
			ImageLoader.getInstance().removeImage(imageInfo.getKey());
		}
	}

	/**
	 * Writes the bytes as the super-primary photo data row of the raw contact. It looks for an
	 * existing photo row by raw contact id and photo mimetype, updates that row by its _ID if one
	 * is found, and otherwise inserts a new row. Afterwards it copies PimInfo's photo version for
	 * the id into ContactDbHelper.
	 */
	private void setContactPhotoTest(byte[] backdrop, long id) {
		PisaController.getInstance().setmStopSyncNum(1);
		ContentResolver contentResolver = RalroVikDroid.getContext().getContentResolver();
		ContentValues values = new ContentValues();
		String where = ContactsContract.Data.RAW_CONTACT_ID
				+ " = " + id + " AND "
				+ ContactsContract.Data.MIMETYPE
				+ "='" + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "'";
		Cursor c = contentResolver.query(ContactsContract.Data.CONTENT_URI, null, where, null, null);
		int columnIndex = c.getColumnIndexOrThrow(BaseColumns._ID);

		// -1 marks that no photo row exists; any row id of 0 or more takes the update branch.
		int rawContactId = -1;
		if (c.moveToFirst()) {
			rawContactId = c.getInt(columnIndex);
		}
		c.close();
		values.put(ContactsContract.Data.RAW_CONTACT_ID, id);
		values.put(ContactsContract.Data.IS_SUPER_PRIMARY, 1);
		values.put(ContactsContract.CommonDataKinds.Photo.PHOTO, backdrop);
		values.put(ContactsContract.Data.MIMETYPE,
				ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
		if (rawContactId >= 0) {
			// 已存在更新图片
			contentResolver.update(ContactsContract.Data.CONTENT_URI, values, BaseColumns._ID
							+ " = "
							+ rawContactId,
					null);
		} else {
			// 不存在插入图片
			contentResolver.insert(ContactsContract.Data.CONTENT_URI, values);
		}
		String photoVersin = PimInfo.getPhotoVersion(id);
		ContactDbHelper.getInstance(RalroVikDroid.getContext()).updatePhotoVersion(String.valueOf(id), photoVersin);
	}
}
