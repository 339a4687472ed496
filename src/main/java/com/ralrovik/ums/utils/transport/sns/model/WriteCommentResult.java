package com.ralrovik.ums.utils.transport.sns.model;

/**
 * 发表评论成功响应
 */

public class WriteCommentResult {

	private long resultCode;// 结果代码 非空 int 0 正常
	// 1 获取数据错误 -2:未获取client_id
	// 3 未获取client_name
	// 4 网络链接错误
	// 5 失败
	// 6 secret_key不存在
	// 7 未获取access_token
	// 8 refresh_token错误
	// -1 timeout
	// 31 麦芽没有此用户缓存信息，初始化过程中失败
	private Comment comment;// 评论 可空 Comment

	public long getResultCode() {
		return resultCode;
	}

	public void setResultCode(long resultCode) {
		this.resultCode = resultCode;
	}

	/**
	 * The created comment. It is documented nullable, so check it before use even after a 0
	 * resultCode.
	 */
	public Comment getComment() {
		return comment;
	}

	public void setComment(Comment comment) {
		this.comment = comment;
	}
}
