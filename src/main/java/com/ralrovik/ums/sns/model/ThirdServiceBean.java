/*
 * Mutable container of four collections that callers fill and read back through getters; unlike
 * its sibling models it is not Serializable.
 */
package com.ralrovik.ums.sns.model;

import java.util.List;
import java.util.Map;

public class ThirdServiceBean {
	/**
	 * Fields are package-private, so code in this package can bypass the accessors.
	 */
	Map<String, Object> attachedInfo;

	Map<String, String> message;

	Map<String, Integer> linkedSNS;

	/**
	 * SnsMainActivity turns each name in this list into one popup entry, so it must be non-null
	 * when the popup opens.
	 */
	List<String> linkedSNSName;

	public Map<String, String> getMessage() {
		return message;
	}

	public Map<String, Object> getAttachedInfo() {
		return attachedInfo;
	}

	public void setAttachedInfo(Map<String, Object> attachedInfo) {
		this.attachedInfo = attachedInfo;
	}

	public void setMessage(Map<String, String> message) {
		this.message = message;
	}

	public Map<String, Integer> getLinkedSNS() {
		return linkedSNS;
	}

	public void setLinkedSNS(Map<String, Integer> linkedSNS) {
		this.linkedSNS = linkedSNS;
	}

	public List<String> getLinkedSNSName() {
		return linkedSNSName;
	}

	public void setLinkedSNSName(List<String> linkedSNSName) {
		this.linkedSNSName = linkedSNSName;
	}

}
