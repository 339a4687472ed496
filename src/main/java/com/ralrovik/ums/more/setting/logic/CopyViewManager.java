/*
 * Keeps the SMS copy rules for one fixed service id in step between the server and the local rule
 * database, running each server call on its own thread and reporting through the inherited
 * listener. A query wipes the stored rules for the service and inserts the server's list in their
 * place, renamed Rule1, Rule2 and so on, with time windows and weekdays moved from GMT to the
 * device's zone. Add, modify and delete send the rule to the server first and change the local
 * database only when the reply code is "0". The public methods set the listener and action type on
 * the instance before starting a thread, and a static flag lets only one query run at a time.
 */
package com.ralrovik.ums.more.setting.logic;

import com.ralrovik.ums.base.BaseAction;
import com.ralrovik.ums.more.setting.model.RuleProperty;
import com.ralrovik.ums.more.setting.model.ServiceInfoXML;
import com.ralrovik.ums.more.setting.model.SetSMSFilterRule;
import com.ralrovik.ums.more.setting.utils.Constant;
import com.ralrovik.ums.onebox.model.Property;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.TimeZoneUtil;
import com.ralrovik.ums.utils.db.RuleDbHelper;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;
import com.ralrovik.ums.utils.transport.syncml.pim.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CopyViewManager extends BaseAction {

	/**
	 * Static, so the single-query limit spans every instance; set when a query thread starts and
	 * cleared once the server call returns or throws.
	 */
	private static boolean isRequest = false;

	/**
	 * Set by each public method just before its thread starts and read when the thread reports, so
	 * it holds whatever the latest call stored.
	 */
	private ActionHandlerListener.ActionTypes actionType;

	private String svcId = Constant.SMS_COPY_SERVICE;

	/**
	 * Takes ";"-separated entries whose last character is a weekday 1 to 7, plus a GMT window
	 * "HH:mm-HH:mm", and returns "weekdays#window" in local time. Example with a zone eight hours
	 * ahead: "0000-00-07" and "20:00-22:00" become "0000-00-01#04:00-06:00", because 20:00 GMT is
	 * 04:00 the next day and weekday 7 wraps to 1.
	 */
	private static String transferToLocal(String originalDate, String originalTime) {
		String[] originalDateTmp = originalDate.split(";");

		String[] originalTimeTmp = originalTime.split("-");

		// Appends seconds, so "08:30" becomes "083000", the HHmmss tail of a yyyyMMddHHmmss stamp.
		String startTime = originalTimeTmp[0].replace(":", "") + "00";
		String endTime = originalTimeTmp[1].replace(":", "") + "00";

		StringBuffer localDate = new StringBuffer();

		for (int i = 0; i < originalDateTmp.length; i++) {
			int length = originalDateTmp[i].length();
			// Only the final character is read as the weekday, so "0000-00-03" gives 3.
			int date = Integer.valueOf(originalDateTmp[i].substring(length - 1, length));

			Date d = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			String today = sdf.format(d);
			// Today's date only anchors the conversion; just the day change between the source and
			// target dates is used.
			String beginTimeSource = today.substring(0, 8).concat(startTime);
			String endTimeSource = today.substring(0, 8).concat(endTime);

			String beginTimeTarget = TimeZoneUtil.timeZoneTransform(beginTimeSource, TimeZoneUtil.gmt0TimeZone,
					TimeZoneUtil.getLocalTimeZone());
			String endTimeTarget = TimeZoneUtil.timeZoneTransform(endTimeSource, TimeZoneUtil.gmt0TimeZone,
					TimeZoneUtil.getLocalTimeZone());

			// yyyyMMdd strings compare in date order, so a negative result means the local start
			// time falls on the previous day. The end time's date does not affect the weekday.
			int diff = beginTimeTarget.substring(0, 8).compareTo(beginTimeSource.substring(0, 8));
			
			String startTime2 = beginTimeTarget.substring(8, 10) + ":" + beginTimeTarget.substring(10, 12);
			String endTime2 = endTimeTarget.substring(8, 10) + ":" + endTimeTarget.substring(10, 12);
			// A shift back turns weekday 1 into 7, and a shift forward turns 7 into 1.
			if(diff < 0){
				date = date -1;
				if(date < 1){
					date = 7;
				}
			}else if(diff > 0){
				date = date +1;
				if(date > 7){
					date = 1;
				}
			}
			// Each entry is rebuilt as "0000-00-0" plus the shifted weekday; anything before its
			// last character is dropped.
			localDate = localDate.append("0000-00-0").append(date).append(";");
			// The same inputs give the same window on every pass, so the returned window is the
			// one from the last entry.
			originalTime = startTime2 + "-" + endTime2;
		}
		
		// Drops the trailing ";" before appending the "#" that processSuccess splits on.
		return localDate.substring(0, localDate.length() - 1) + "#" + originalTime;
	}

	/**
	 * The listener and action type are stored before the flag is checked, so they change even when
	 * no new query starts.
	 */
	public void queryCopy(ActionHandlerListener listener) {
		this.listener = listener;
		this.actionType = ActionHandlerListener.ActionTypes.QUERY_COPY_INFO;
		if (!isRequest) {
			isRequest = true;
			// The request carries the service id, the action "query" and one property named
			// "info".
			ServiceInfoXML model = createServiceInfoSend();
			new QueryRuleThread(model).start();
		}
	}

	class QueryRuleThread extends Thread {

		private ServiceInfoXML model;

		public QueryRuleThread(ServiceInfoXML model) {
			this.model = model;
		}

		@Override
		public void run() {
			try {

				SetSMSFilterRule receive = MessageConfigConnect.getInstance().queryInfo(model);
				// The flag is cleared before the database is rewritten, so another query can start
				// while processSuccess is still writing.
				isRequest = false;
				// Only a return code of exactly "0" counts as success; a null or other code
				// reports failure with no error type. A null reply throws here and goes through
				// the catch block.
				if (receive.getRetCode() != null && receive.getRetCode().equals("0")) {
					processSuccess(receive);
					handleActionSuccess(actionType, null);
				} else {
					handleActionFailure(actionType, null, null);
				}

			} catch (Exception e) {
				isRequest = false;
				LogUtil.e("copyViewManager", "QueryRuleThread : ", e);
				catchException(actionType, e);
			}
		}

	}

	/**
	 * Clears every stored rule for the service first, so a reply with no property list leaves
	 * none. Names follow the reply order, a null number list is stored as "", and a non-empty
	 * forward value sets getSMSEmail to "1".
	 */
	private void processSuccess(SetSMSFilterRule receive) {
		RuleDbHelper db = RuleDbHelper.getInstance();
		db.deleteAll(svcId);

		if (receive.getProperty() != null) {
			receive.setSvcId(svcId);
			List<RuleProperty> propertys = receive.getProperty();

			db.deleteAll(svcId);
			int index = 1;
			for (RuleProperty property : propertys) {
				property.setName("Rule" + index++);
				if (property.getNumbers() == null) {
					property.setNumbers("");
				}
				if (!StringUtil.isNullOrEmpty(property.getForward())) {
					property.setGetSMSEmail("1");
				}

				// A window whose start equals its end, such as "00:00-00:00", keeps its date and
				// time unconverted.
				String[] str = property.getTime().split("-");
				if (!(str[0].equals(str[1]))) {
					String tmpDate = transferToLocal(property.getDate(), property.getTime());
					// Part 0 of the result is the weekday list and part 1 is the window.
					property.setDate(tmpDate.split("#")[0]);

					property.setTime(tmpDate.split("#")[1]);
				}

				db.insertRule(property, svcId);
			}
			
		}
	}

	/**
	 * addCopy, modityCopy and deleteCopy share one thread type. The local step is chosen by the
	 * rule's own action field; the entry point only chooses the action type reported.
	 */
	public void addCopy(ActionHandlerListener listener, SetSMSFilterRule rule) {
		this.listener = listener;
		this.actionType = ActionHandlerListener.ActionTypes.ADD_NEW_RULE;
		new SetRuleThread(rule).start();
	}

	public void modityCopy(ActionHandlerListener listener, SetSMSFilterRule rule) {
		this.listener = listener;
		this.actionType = ActionHandlerListener.ActionTypes.MODIFY_RULE;
		new SetRuleThread(rule).start();
	}

	public void deleteCopy(ActionHandlerListener listener, SetSMSFilterRule rule) {
		this.listener = listener;
		this.actionType = ActionHandlerListener.ActionTypes.DELETE_RULE;
		new SetRuleThread(rule).start();
	}

	/**
	 * Queries block one another, but edits have no such flag, so several can run at once.
	 */
	class SetRuleThread extends Thread {

		private SetSMSFilterRule rule;

		public SetRuleThread(SetSMSFilterRule rule) {
			this.rule = rule;
		}

		@Override
		public void run() {
			try {

				SetSMSFilterRule receive = MessageConfigConnect.getInstance().setFilterRule(rule);

				// A null reply reports ERROR_SERVER_EXCEPTION. A null return code throws and is
				// handled in the catch block.
				if (receive != null && receive.getRetCode().equals("0")) {

					// Any action other than "delete" or "modify" is handled as an add.
					if (rule.getAction().equals("delete")) {
						doDelete(rule);
					} else if (rule.getAction().equals("modify")) {
						doUpdate(rule);
					} else {
						doAdd(rule, receive);
					}

					handleActionSuccess(actionType, null);
				} else {
					handleActionFailure(actionType, ActionHandlerListener.ErrorTypes.ERROR_SERVER_EXCEPTION, null);
				}
			} catch (Exception e) {
				// On an exception both handleActionFailure with ERROR_UNKNOW and catchException
				// run.
				handleActionFailure(actionType, ActionHandlerListener.ErrorTypes.ERROR_UNKNOW, null);
				LogUtil.e("copyViewManager", "SetRuleThread : ", e);
				catchException(actionType, e);
			}
		}

	}

	/**
	 * Removes each property in the request under the request's service id, not the svcId field.
	 */
	private void doDelete(SetSMSFilterRule rule) {
		for (RuleProperty property : rule.getProperty()) {
			RuleDbHelper.getInstance().deleteRule(property, rule.getSvcId());
			LogUtil.d("service", " delete success");
		}
	}

	/**
	 * Stores only the first property, after copying onto it the server id from the reply's first
	 * property.
	 */
	private void doAdd(SetSMSFilterRule rule, SetSMSFilterRule receive) {
		rule.getProperty().get(0).setServerId(receive.getProperty().get(0).getServerId());
		RuleDbHelper.getInstance().insertRule(rule.getProperty().get(0), rule.getSvcId());
	}

	private void doUpdate(SetSMSFilterRule rule) {
		// The returned value is only logged; it does not change the outcome reported.
		long modifyFail = RuleDbHelper.getInstance().modifyRule(rule.getProperty().get(0), rule.getSvcId());
		LogUtil.d("service", " modify success : " + modifyFail);
	}

	/**
	 * Builds a new query model on each call with the fixed service id.
	 */
	public synchronized ServiceInfoXML createServiceInfoSend() {

		ServiceInfoXML model = new ServiceInfoXML();
		Property property = new Property();
		property.setName("info");
		model.setProperty(property);

		model.setSvcId(svcId);

		model.setAction("query");
		return model;
	}

}
