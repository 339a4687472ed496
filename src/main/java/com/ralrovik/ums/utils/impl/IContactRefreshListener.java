/*
 * Receives refreshed contacts as lists of SimpleContactBean grouped by action type.
 */
package com.ralrovik.ums.utils.impl;

import com.ralrovik.ums.utils.transport.syncml.pim.bean.SimpleContactBean;

import java.util.List;
import java.util.Map;

public interface IContactRefreshListener {
    void invokeRefresh(Map<ActionHandlerListener.ActionTypes, List<SimpleContactBean>> map);
}
