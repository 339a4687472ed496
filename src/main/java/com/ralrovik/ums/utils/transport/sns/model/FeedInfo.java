/*
 * Pairs a numeric result code with one Activity; callers check that the code is 0 before relying
 * on the activity.
 */
package com.ralrovik.ums.utils.transport.sns.model;

public class FeedInfo {
	private long resultCode;// 结果代码 非空 int 0 正常
	private Activity activity;// 活动对象 非空 Activity
	
	public long getResultCode() {
		return resultCode;
	}
	public void setResultCode(long resultCode) {
		this.resultCode = resultCode;
	}
	public Activity getActivity() {
		return activity;
	}
	public void setActivity(Activity activity) {
		this.activity = activity;
	}
}
