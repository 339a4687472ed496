package com.ralrovik.ums.more.packageset.model;

import java.util.List;

/**
 * Result of the user's package query: the packages the user has subscribed to.
 */
public class UserPackageServiceXMl {

	private String resultCode;
	private List<ServOrderation> servOrderations;

	public String getResultCode() {
		return resultCode;
	}
	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}
	public List<ServOrderation> getServOrderations() {
		return servOrderations;
	}
	public void setServOrderations(List<ServOrderation> servOrderations) {
		this.servOrderations = servOrderations;
	}
}
