/*
 * Implements UmsEventDao by handing every call straight to the UmsEventDbHelper singleton.
 * Inserts, queries, deletions and read-status updates for UMS events all run through that one
 * helper, and its results are returned as they are.
 */
package com.ralrovik.ums.onebox.logic.dao.impl;

import com.ralrovik.ums.onebox.logic.dao.UmsEventDao;
import com.ralrovik.ums.onebox.model.Conversation;
import com.ralrovik.ums.onebox.model.UmsEvent;
import com.ralrovik.ums.utils.db.UmsEventDbHelper;

import java.util.List;

public class UmsEventDaoImpl implements UmsEventDao {
	
	/**
	 * Fetched once per DAO instance from UmsEventDbHelper.getInstance(); this class keeps no other
	 * state.
	 */
	private UmsEventDbHelper umsEventDbHelper = UmsEventDbHelper.getInstance();
	
	@Override
	public long insertDataByUmsEventObj(UmsEvent umsEvent) {
		return umsEventDbHelper.insertDataByUmsEventObj(umsEvent);
	}

	@Override
	public List<UmsEvent> queryAllUmsEvent() {
		return umsEventDbHelper.queryAllUmsEvent();
	}

	@Override
	public boolean queryUmsEventHasPresence(String from) {
		return umsEventDbHelper.queryUmsEventHasPresence(from);
	}

	@Override
	public Conversation queryUmsEventConvData() {
		return umsEventDbHelper.queryUmsEventConvData();
	}

	@Override
	public int deleteUmsEventByMsgId(String msgId) {
		return umsEventDbHelper.deleteUmsEventByMsgId(msgId);
	}

	/**
	 * Takes no argument, so which events are affected is left entirely to the helper.
	 */
	@Override
	public int updateUnReadStatus() {
		return umsEventDbHelper.updateUnReadStatus();
	}

	@Override
	public int queryUnReadCount() {
		return umsEventDbHelper.queryUnReadCount();
	}
}
