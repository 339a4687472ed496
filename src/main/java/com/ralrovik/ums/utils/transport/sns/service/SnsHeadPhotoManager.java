/*
 * Runs one background job per distinct head-image URL on a two-thread pool. A shared list of
 * pending URLs drops repeat requests until that URL's job ends. When HttpUtil.uploadImg reports
 * success, the job stores the URL on the friend's database row, also stores it as the user's own
 * icon when the userid is one of the user's own SNS IDs, and raises a friend-changed notice.
 * Static helpers look for head image files on the card path first and then under the app data
 * path, and create the per-snsType directory. Other helpers delete folders recursively and turn an
 * image file name back into a friend ID for each snsType.
 */
package com.ralrovik.ums.utils.transport.sns.service;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.contact.logic.NotifyActionManager;
import com.ralrovik.ums.sns.utils.SnsIcoUtils;
import com.ralrovik.ums.utils.HttpUtil;
import com.ralrovik.ums.utils.ImageUtil;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.db.ThirdServiceFriendDbHelper;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public class SnsHeadPhotoManager {
	
	/**
	 * Pool with a core size of two; every job queued by loadImageFromUrl runs here.
	 */
	private ScheduledThreadPoolExecutor executor;
	/**
	 * URLs whose job is queued or running. The list is created on first use by getDownloadRecord
	 * and doubles as the lock object for every add, remove and membership check.
	 */
	private List<String>downloadRecord;

	/**
	 * The three flags below hold the result of the latest exists/mkdirs check. Both
	 * createHeadImgPathDir and createFeedPathDir overwrite them, so they describe whichever of the
	 * two ran last.
	 */
	private static boolean hasRalrovikDir = false;
	private static boolean hasFileDir = false;
	private static boolean hasSnsDir = false;
	
	private static SnsHeadPhotoManager instance = null;
	
	private SnsHeadPhotoManager(){
		executor=new ScheduledThreadPoolExecutor(2);
	}
	/**
	 * Each caller that synchronizes on the result expects this same list instance, since the list
	 * is their shared monitor.
	 */
	public  List<String> getDownloadRecord() {
		if(downloadRecord==null){
			downloadRecord=new LinkedList<String>();
		}
		return downloadRecord;
	}
	public void addDownloadRecord(String url) {
		// LinkedList is not thread-safe. Pool threads remove entries while callers add them, so
		// each change holds the list's monitor.
		synchronized(getDownloadRecord()){
			getDownloadRecord().add(url);
			LogUtil.e("sns_photo", "addDownloadRecord: "+url);
		}
		
	}
	public void removeDownloadRecord(String url) {
		synchronized(getDownloadRecord()){
			getDownloadRecord().remove(url);
			LogUtil.e("sns_photo", "removeDownloadRecord: "+url);
		}

	}
	public static synchronized SnsHeadPhotoManager getInstance(){
		if(instance == null){
			instance = new SnsHeadPhotoManager();
		}
		return instance;
	}
	
	
	/**
	 * The membership check and the add share one lock, so two calls for the same URL queue only
	 * one job. If "u" is requested twice before its job ends, the second call sees queued = true
	 * and returns without queuing anything. The URL is removed when its job finishes, on both the
	 * success and the exception path, so a later request for it can run again.
	 */
	public synchronized void loadImageFromUrl(final String imageUrl, final String userid, final String snsType) {
		boolean queued;
		synchronized(getDownloadRecord()){
			queued = getDownloadRecord().contains(imageUrl);
			if(!queued){
				// addDownloadRecord locks the same list again, which works because Java monitors
				// are reentrant.
				addDownloadRecord(imageUrl);
			}
		}
		if(!queued){
			Runnable loadRunAble = new Runnable(){

				@Override
				public void run() {
					try {
						LogUtil.i("sns_photo", "Loading loadImageFromUrl " + imageUrl );
						boolean result = HttpUtil.uploadImg(imageUrl, userid, snsType);
						if(result){
							ThirdServiceFriendDbHelper.getInstance(RalroVikDroid.getContext()).updateThirdFriendHeadImage(userid, imageUrl);
							// The URL is recorded as the user's own icon only when userid appears
							// in getMySNSID().
							if(SNSManager.getInstence().getMySNSID().contains(userid)){
								SnsIcoUtils.getInstance(RalroVikDroid.getContext()).setUrlByUserid(userid, imageUrl);
							}
							NotifyActionManager.getInstence().changeFriendAction(userid, snsType);
							LogUtil.i("sns_photo", "This Thread id :"+Thread.currentThread().getId()+"Loading suecces............ loadImageFromUrl "+userid);
						}
						// Removal happens even when result is false. Without it, the URL would
						// stay marked as pending and every later request for it would be ignored.
						removeDownloadRecord(imageUrl);
					} catch (
							Exception e) {
						removeDownloadRecord(imageUrl);
						LogUtil.e("sns_photo", "This Thread id :"+Thread.currentThread().getId()+"Loading error!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
					}
				}
				
			};
			
			executor.execute(loadRunAble);
		}
		
		
	}

	/**
	 * 根据联系人的 snsType（勿用userid） 获取头像 
	 * @param snsType
	 * @param headImgFileName
	 * @return
	 */
	public static Bitmap getBitmapFromFile(String snsType ,String headImgFileName){
		// Returns null for an empty snsType or file name, and when no file exists at either
		// location. The card location is tried first, with the folder name ".head_image"; the data
		// location uses "head_image", matching the two layouts that createHeadImgPathDir builds.
		Bitmap bitmap = null;
		if(StringUtil.isNullOrEmpty(snsType) || StringUtil.isNullOrEmpty(headImgFileName))
			return bitmap;
		
		String mHeadImgPath = "sdcard/ralrovik" + "/.head_image" + "/" 	+ snsType + "/" + headImgFileName;
		File headFile = new File(mHeadImgPath); 
		if(headFile.exists()){
			bitmap = BitmapFactory.decodeFile(mHeadImgPath);
		}else{
			mHeadImgPath = "data/data/com.ralrovik.ums" + "/head_image" + "/"+ snsType+ "/" + headImgFileName;
			headFile = new File(mHeadImgPath); 
			if(headFile.exists()){
				bitmap = BitmapFactory.decodeFile(mHeadImgPath);
			}
		}

		return bitmap;
	}
	/**
	 * Uses the same two-location lookup as getBitmapFromFile, but it builds the file name from the
	 * friend ID with ImageUtil.convertThirdFriendIdToFileName and only tests for existence,
	 * without decoding anything.
	 */
	public static boolean getBitmapFromFileIsExists(String snsType ,String userId){
		boolean flag = false;
		if(StringUtil.isNullOrEmpty(snsType) || StringUtil.isNullOrEmpty(userId))
			return flag;
		String headImgFileName=ImageUtil.convertThirdFriendIdToFileName(snsType, userId);
		String mHeadImgPath = "sdcard/ralrovik" + "/.head_image" + "/" 	+ snsType + "/" + headImgFileName;
		File headFile = new File(mHeadImgPath); 
		if(headFile.exists()){
			flag = true;
		}else{
			mHeadImgPath = "data/data/com.ralrovik.ums" + "/head_image" + "/"+ snsType+ "/" + headImgFileName;
			headFile = new File(mHeadImgPath); 
			if(headFile.exists()){
				flag = true;
			}
		}

		return flag;
	}
	/**
	 * 创建头像文件路径方法，创建文件到
	 * SDCard = sdcard/ralrovik/.head_image/${snsType}, 
	 * DATA   = data/data/com.ralrovik.ums/head_image/${snsType},
	 * 根据不同的路径存放不同的文件
	 * 
	 * @param snsType
	 * @return
	 */
	public static String createHeadImgPathDir(String snsType) {
		
		// Null here tells callers that no directory was prepared.
		if(StringUtil.isNullOrEmpty(snsType))
			return null;
		
		String ralrovikDirStr = null;
		String fileDirStr = null;

		// The card is checked on every call, so the chosen base can change between calls if the
		// card is mounted or removed.
		if (havaSDCard()) {
			LogUtil.i("log", "have SDCard");

			ralrovikDirStr = "sdcard/ralrovik";
			fileDirStr = "sdcard/ralrovik/.head_image";
		} else {
			LogUtil.i("log", "no SDCard");
			ralrovikDirStr ="data/data/com.ralrovik.ums";
			fileDirStr = "data/data/com.ralrovik.ums/head_image";
		}

		File ralrovikDir = new File(ralrovikDirStr);
		File fileDir = new File(fileDirStr);
		// snsType is appended only after fileDir has been built, so fileDir still refers to the
		// parent ".head_image" or "head_image" folder.
		fileDirStr +="/"+snsType;
		// Making snsType/.tmp with mkdirs also creates the snsType folder itself. With a card and
		// snsType "x" it creates "sdcard/ralrovik/.head_image/x/.tmp" and returns
		// "sdcard/ralrovik/.head_image/x".
		File snsDir = new File(fileDirStr+"/.tmp");
		// Each flag starts from exists() and is then replaced by the mkdirs() result if the folder
		// was missing. The path is returned whether or not creation succeeded.
		hasRalrovikDir = ralrovikDir.exists();
		hasFileDir = fileDir.exists();
		hasSnsDir= snsDir.exists();
		if (!hasRalrovikDir) {
			hasRalrovikDir = ralrovikDir.mkdirs();
		}
		if (!hasFileDir) {
			hasFileDir = fileDir.mkdirs();
		}
		if(!hasSnsDir){
			hasSnsDir = snsDir.mkdirs();
		}
		return fileDirStr;
	}
	/**
	 * Works like createHeadImgPathDir but prepares a fixed "save" folder with no snsType level.
	 * For example, with a card it returns "sdcard/ralrovik/save".
	 */
	public static String createFeedPathDir() {
		
		String ralrovikDirStr = null;
		String fileDirStr = null;

		if (havaSDCard()) {
			LogUtil.i("log", "have SDCard");

			ralrovikDirStr = "sdcard/ralrovik";
			fileDirStr = "sdcard/ralrovik/save";
		} else {
			LogUtil.i("log", "no SDCard");
			ralrovikDirStr ="data/data/com.ralrovik.ums";
			fileDirStr = "data/data/com.ralrovik.ums/save";
		}

		File ralrovikDir = new File(ralrovikDirStr);
		File fileDir = new File(fileDirStr);
		// snsDir names the same path as fileDir, so its check normally finds the folder that the
		// previous step created.
		File snsDir = new File(fileDirStr);
		hasRalrovikDir = ralrovikDir.exists();
		hasFileDir = fileDir.exists();
		hasSnsDir= snsDir.exists();
		if (!hasRalrovikDir) {
			hasRalrovikDir = ralrovikDir.mkdirs();
		}
		if (!hasFileDir) {
			hasFileDir = fileDir.mkdirs();
		}
		if(!hasSnsDir){
			hasSnsDir = snsDir.mkdirs();
		}
		return fileDirStr;
	}
	/**
	 * 判断是否存在SD卡，如果存在，则返回true否则，返回false
	 * @return
	 */
	public static boolean havaSDCard() {
		// Returns true only when the state equals MEDIA_MOUNTED; any other state, including a
		// read-only mount, counts as no card.
		boolean haveSDCard = false;

		// 判断是否存在SD卡。
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			LogUtil.i("log", "have SDCard");
			haveSDCard = true;
		} else {
			LogUtil.i("log", "no SDCard");
			haveSDCard = false;
		}

		return haveSDCard;
	}
	/**
	 * 删除指定路径文件夹
	 * @param folderPath　文件夹完整绝对路径
	 */
	public  void delFolder(String folderPath) {
		// File.delete does not remove a non-empty folder, so the contents are cleared first.
		// Errors are printed and not rethrown.
		try {
			delAllFile(folderPath); //删除完里面所有内容
			String filePath = folderPath;
			File myFilePath = new File(filePath);
			myFilePath.delete(); //删除空文件夹
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除指定文件夹下所有文件
	 * @param path 文件夹完整绝对路径
	 */
	public  void delAllFile(String path) {
		// Returns quietly when the path is missing or is a plain file. Files are deleted directly.
		// Subfolders are emptied recursively and then removed through delFolder, which clears them
		// once more before deleting the empty folder.
		File file = new File(path);
		if (!file.exists()) {
		return;
		}
		if (!file.isDirectory()) {
		return;
		}
		String[] tempList = file.list();
		File temp = null;
		for (int i = 0; i < tempList.length; i++) {
		// A separator is added only when path does not already end with one; the recursive calls
		// below always join with "/".
		if (path.endsWith(File.separator)) {
		temp = new File(path + tempList[i]);
		} else {
		temp = new File(path + File.separator + tempList[i]);
		}
		if (temp.isFile()) {
		temp.delete();
		}
		if (temp.isDirectory()) {
		delAllFile(path+"/"+ tempList[i]);//先删除文件夹里面的文件
		delFolder(path+"/"+ tempList[i]);//再删除空文件夹
		}
		}
	}
	
	/**
	 * 删除文件
	 * @param snsType
	 * @param filename
	 * @return
	 */
	public boolean delFile(String snsType, String filename){
		// Returns false for a null argument or a missing file; otherwise it returns File.delete's
		// result. The folder comes from createHeadImgPathDir, so this call may create directories,
		// and it looks in the card or data location depending on the current card state.
		if((snsType == null)||(filename == null)){
			return false;
		}else{
			String filePath = createHeadImgPathDir(snsType);
			LogUtil.i("umsupdate", "delFile : " + filePath);
			File delFile = new File(filePath + "/" + filename);
			try {
				if (delFile.exists()) { 
					return delFile.delete();
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
		
	}
	/**
	 * 将文件名还原为第三方好友的ID
	 * @param snsType
	 * @param fileName
	 * @return
	 */
	public static String convertFileNameToThirdFriendId(String snsType, String fileName){
		// Maps an image file name back to a friend ID. For a snsType in getSNSService() the name
		// is returned unchanged, and an unlisted snsType gives null. Each gateway type appends its
		// own fixed escaped suffix, and multifon.im also adds a prefix. For facebook.im a leading
		// "-" is added only when missing, so "123" and "-123" give the same ID.
		String eFrientUserId = null;
		if(SNSManager.getInstence().getSNSService().contains(snsType)){
			eFrientUserId=fileName;
		}else if("googletalk".equals(snsType)){
			eFrientUserId = fileName + "\\40gmail.com@google.im-connector.com";
		}else if("odnoklassniki.im".equals(snsType)){
			eFrientUserId = fileName + "\\40odnoklassniki.ru@odnoklassniki.im-connector.com";
		}else if("vkontakte.im".equals(snsType)){
			eFrientUserId = fileName + "\\40vk.com@vkontakte.im-connector.com";
		}else if("mail.ru.im".equals(snsType)){
			eFrientUserId = fileName + "\\40mail.ru@mrim.im-connector.com";
		}else if("multifon.im".equals(snsType)){
			eFrientUserId = "sip\\3a" + fileName + "\\40multifon.ru@multifon.im-connector.com" ;
		}else if("facebook.im".equals(snsType)){
			if(fileName.startsWith("-")){
				eFrientUserId = fileName + "\\40chat.facebook.com@facebook.im-connector.com";
			}else{
				eFrientUserId = "-" + fileName + "\\40chat.facebook.com@facebook.im-connector.com";
			}
		}
		return eFrientUserId;
	}

	
	
}
