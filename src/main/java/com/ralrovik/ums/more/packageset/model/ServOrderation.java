/*
 * Plain holder of one subscription row: sequence id, user, service id, and start and end dates.
 * All values are kept as the strings the reply carried, with no parsing or checks.
 */
package com.ralrovik.ums.more.packageset.model;

/**
 * One package the user has subscribed to.
 */
public class ServOrderation {

	private String seqID;
	private String userId;
	private String serviceID;
	private String startDate;
	private String endDate;

	public String getSeqID() {
		return seqID;
	}
	public void setSeqID(String seqID) {
		this.seqID = seqID;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getServiceID() {
		return serviceID;
	}
	public void setServiceID(String serviceID) {
		this.serviceID = serviceID;
	}
	public String getStartDate() {
		return startDate;
	}
	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}
	public String getEndDate() {
		return endDate;
	}
	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}
}
