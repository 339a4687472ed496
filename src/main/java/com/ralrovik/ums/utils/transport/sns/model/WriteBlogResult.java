package com.ralrovik.ums.utils.transport.sns.model;

public class WriteBlogResult {

	private long resultCode;// 结果代码 非空 int 0 正常
	// 1 获取数据错误 -2 未获取client_id
	// 3 未获取client_name
	// 4 网络链接错误
	// 5 失败
	// 6 secret_key不存在
	// 7 未获取access_token
	// 8 refresh_token错误
	private Activity activity;// 发送的动态 可空 Activity

	/**
	 * This code list has no -1 timeout entry, unlike the sibling results.
	 */
	public long getResultCode() {
		return resultCode;
	}

	public void setResultCode(long resultCode) {
		this.resultCode = resultCode;
	}

	/**
	 * The posted activity, documented nullable.
	 */
	public Activity getActivity() {
		return activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

}
