/*
 * Receives an exception together with the ActionHandlerListener action type it belongs to.
 */
package com.ralrovik.ums.utils.impl;

/**
 * 异常接口
 *
 */
public interface ExceptionListener {
	void catchException(ActionHandlerListener.ActionTypes type, Exception e);
}
