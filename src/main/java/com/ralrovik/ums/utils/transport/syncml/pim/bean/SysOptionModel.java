package com.ralrovik.ums.utils.transport.syncml.pim.bean;

/**
 * 系统同步选项
 *
 */
public class SysOptionModel {
	/**
	 * All values start at 0, and the setters store any int, negatives included, without checks.
	 */
	private int iPreviewPage = 0;// 前一页
	
	private int iNextPage = 0;// 下一页
	
	/**
	 * This id is an int, while contact ids in SimpleContactBean are long.
	 */
	private int iId = 0;// 联系人id
	
	/**
	 * 从SysOptionModel中返回iId
	 * @return iId
	 */
	public int getIId() {
		return iId;
	}
	/**
	 * 设置iId
	 * @param id iId
	 */
	public void setIId(int id) {
		iId = id;
	}
	/**
	 * 从SysOptionModel中返回iPreviewPage
	 * @return iPreviewPage
	 */
	public int getIPreviewPage() {
		return iPreviewPage;
	}
	/**
	 * 设置iPreviewPage
	 * @param previewPage iPreviewPage
	 */
	public void setIPreviewPage(int previewPage) {
		iPreviewPage = previewPage;
	}
	/**
	 * 从SysOptionModel中返回iNextPage
	 * @return iNextPage
	 */
	public int getINextPage() {
		return iNextPage;
	}
	/**
	 * 设置iNextPage
	 * @param nextPage iNextPage
	 */
	public void setINextPage(int nextPage) {
		iNextPage = nextPage;
	}
}
