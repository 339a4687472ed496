/*
 * On its own thread, encodes the profile photo as Base64 and stores it in the profile database
 * under the key "PhotoBase", then reloads the profile into its field. photoUrl is captured when
 * the thread is constructed, so later changes to the profile's URL are not seen.
 */
package com.ralrovik.ums.utils;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.contact.model.MyProfile;
import com.ralrovik.ums.utils.db.MyProfileDbHelper;

import java.util.HashMap;
import java.util.Map;

public class UpdateMyProfileBase64PhotoThread extends Thread {
	private String photoUrl;
	private MyProfile myProfile;

	public UpdateMyProfileBase64PhotoThread(MyProfile myProfile) {
		this.photoUrl = myProfile.getPhotoUrl();
		this.myProfile = myProfile;
	}

	@Override
	public void run() {
		String bBase64 = Base64Util.getBitmapBase64(photoUrl);
		Map<String, String> map = new HashMap<String, String>();
		map.put("PhotoBase", bBase64);
		MyProfileDbHelper.getInstance(RalroVikDroid.getContext()).updateMyProfile(map);
		myProfile = MyProfileDbHelper.getInstance(RalroVikDroid.getContext()).queryMyprofile();

	}

}
