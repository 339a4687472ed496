/*
 * Single parameterless callback that notifies an implementer of a profile event.
 */
package com.ralrovik.ums.utils.impl;

public interface GetMyProflePhotoListener {
	void onGetMyProfileEvent();
}
