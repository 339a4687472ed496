/*
 * Keeps SMS rules in step between the server and the local rule database, like the copy manager,
 * but takes the service id with each query. A query for the copy service reports QUERY_COPY_INFO,
 * and one for any other id reports QUERY_SHIFT_INFO. Edits send the rule to the server and change
 * the local database only when the reply code is "0", using the rule's own service id. Its static
 * query flag is separate from the copy manager's.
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

public class ForwardViewManager extends BaseAction {

	/**
	 * One flag covers every service id, so a query for any service is dropped while another is in
	 * flight.
	 */
	private static boolean isRequest = false;

	private ActionHandlerListener.ActionTypes actionType;

	/**
	 * Unlike the copy version, an empty date list becomes "0000-00-00", weekday 0, which only
	 * turns into 7 or 1 on a day change. Example with a zone five hours behind: "0000-00-01" and
	 * "02:00-04:00" become "0000-00-07#21:00-23:00".
	 */
	private static String transferToLocal(String originalDate, String originalTime) {
		if(StringUtil.isNullOrEmpty(originalDate)){
			originalDate = "0000-00-00";
		}
		String[] originalDateTmp = originalDate.split(";");

		String[] originalTimeTmp = originalTime.split("-");

		// "08:30" becomes "083000" for the yyyyMMddHHmmss stamp.
		String startTime = originalTimeTmp[0].replace(":", "") + "00";
		String endTime = originalTimeTmp[1].replace(":", "") + "00";

		StringBuffer localDate = new StringBuffer();

		for (int i = 0; i < originalDateTmp.length; i++) {
			int length = originalDateTmp[i].length();
			// The last character is the weekday, so "0000-00-05" gives 5.
			int date = Integer.valueOf(originalDateTmp[i].substring(length - 1, length));

			Date d = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			String today = sdf.format(d);
			// Today's date is only an anchor for detecting the day change.
			String beginTimeSource = today.substring(0, 8).concat(startTime);
			String endTimeSource = today.substring(0, 8).concat(endTime);

			String beginTimeTarget = TimeZoneUtil.timeZoneTransform(beginTimeSource, TimeZoneUtil.gmt0TimeZone,
					TimeZoneUtil.getLocalTimeZone());
			String endTimeTarget = TimeZoneUtil.timeZoneTransform(endTimeSource, TimeZoneUtil.gmt0TimeZone,
					TimeZoneUtil.getLocalTimeZone());

			// Compares the date of the start time before and after conversion; a
			// difference moves the weekday by one, wrapping between 1 and 7.
			int diff = beginTimeTarget.substring(0, 8).compareTo(beginTimeSource.substring(0, 8));

			// Characters 8 to 12 of the converted stamp hold HHmm.
			String startTime2 = beginTimeTarget.substring(8, 10) + ":" + beginTimeTarget.substring(10, 12);
			String endTime2 = endTimeTarget.substring(8, 10) + ":" + endTimeTarget.substring(10, 12);
			if (diff < 0) {
				date = date - 1;
				if (date < 1) {
					date = 7;
				}
			} else if (diff > 0) {
				date = date + 1;
				if (date > 7) {
					date = 1;
				}
			}
			// Each entry is rebuilt as "0000-00-0" plus the shifted weekday.
			localDate = localDate.append("0000-00-0").append(date).append(";");
			originalTime = startTime2 + "-" + endTime2;
		}

		// Drops the trailing ";" before the "#" separator.
		return localDate.substring(0, localDate.length() - 1) + "#" + originalTime;
	}

	/**
	 * Unlike queryCopy, the listener and action type are set only when a query actually starts.
	 */
	public void queryForward(ActionHandlerListener listener, String svcId) {
		if (!isRequest) {
			isRequest = true;
			this.listener = listener;
			if (svcId.equals(Constant.SMS_COPY_SERVICE)) {
				this.actionType = ActionHandlerListener.ActionTypes.QUERY_COPY_INFO;
			} else {
				this.actionType = ActionHandlerListener.ActionTypes.QUERY_SHIFT_INFO;
			}

			ServiceInfoXML model = createServiceInfoSend(svcId);
			new QueryRuleThread(model, svcId).start();
		}
	}

	/**
	 * Keeps the queried service id so the results are stored under that service.
	 */
	class QueryRuleThread extends Thread {

		private ServiceInfoXML model;

		private String svcId;

		public QueryRuleThread(ServiceInfoXML model, String svcId) {
			this.model = model;
			this.svcId = svcId;
		}

		@Override
		public void run() {
			try {

				SetSMSFilterRule receive = MessageConfigConnect.getInstance().queryInfo(model);
				isRequest = false;

				// A null reply reports failure; a null return code throws and goes through the
				// catch block.
				if (receive != null && receive.getRetCode().equals("0")) {
					processSuccess(receive, svcId);
					handleActionSuccess(actionType, null);
				} else {
					handleActionFailure(actionType, null, null);
				}

			} catch (Exception e) {
				isRequest = false;
				LogUtil.e("QueryRuleThread", "QueryRuleThread : ", e);
				catchException(actionType, e);
			}
		}

	}

	/**
	 * Clears the service's stored rules first, then stores the reply's rules as Rule1, Rule2 and
	 * so on, with "" for null numbers and getSMSEmail "1" when forward is set.
	 */
	private void processSuccess(SetSMSFilterRule receive, String svcId) {
		RuleDbHelper db = RuleDbHelper.getInstance();
		db.deleteAll(svcId);
		if (receive.getProperty() != null) {
			receive.setSvcId(svcId);
			List<RuleProperty> propertys = receive.getProperty();
			int index = 1;
			for (RuleProperty property : propertys) {
				property.setName("Rule" + index++);
				if (property.getNumbers() == null) {
					property.setNumbers("");
				}
				if (!StringUtil.isNullOrEmpty(property.getForward())) {
					property.setGetSMSEmail("1");
				}

				String[] str = property.getTime().split("-");
				if (!(str[0].equals(str[1]))) {
					String tmpDate = transferToLocal(property.getDate(), property.getTime());
					// An empty stored date stays as it is, so the "0000-00-00" placeholder never
					// reaches the database, while the time is still converted.
					if (!StringUtil.isNullOrEmpty(property.getDate())) {
						property.setDate(tmpDate.split("#")[0]);
					}

					property.setTime(tmpDate.split("#")[1]);
				}

				db.insertRule(property, svcId);
			}
		}
	}

	/**
	 * The rule's action field chooses the local step; this method only chooses the action type
	 * reported.
	 */
	public void addForward(ActionHandlerListener listener, SetSMSFilterRule rule) {
		this.listener = listener;
		this.actionType = ActionHandlerListener.ActionTypes.ADD_NEW_RULE;
		new SetRuleThread(rule).start();
	}

	public void modityForward(ActionHandlerListener listener, SetSMSFilterRule rule) {
		this.listener = listener;
		this.actionType = ActionHandlerListener.ActionTypes.MODIFY_RULE;
		new SetRuleThread(rule).start();
	}

	public void deleteForward(ActionHandlerListener listener, SetSMSFilterRule rule) {
		this.listener = listener;
		this.actionType = ActionHandlerListener.ActionTypes.DELETE_RULE;
		new SetRuleThread(rule).start();
	}

	class SetRuleThread extends Thread {

		private SetSMSFilterRule rule;

		public SetRuleThread(SetSMSFilterRule rule) {
			this.rule = rule;
		}

		@Override
		public void run() {
			try {

				SetSMSFilterRule receive = MessageConfigConnect.getInstance().setFilterRule(rule);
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
				handleActionFailure(actionType, ActionHandlerListener.ErrorTypes.ERROR_UNKNOW, null);
				LogUtil.e("SetRuleThread", "SetRuleThread : ", e);
				catchException(actionType, e);
			}
		}

	}

	/**
	 * Removes each property in the request under the request's service id.
	 */
	private void doDelete(SetSMSFilterRule rule) {
		for (RuleProperty property : rule.getProperty()) {
			RuleDbHelper.getInstance().deleteRule(property, rule.getSvcId());
			LogUtil.d("service", " delete success");
		}
	}

	private void doAdd(SetSMSFilterRule rule, SetSMSFilterRule receive) {
		// A request with no properties stores nothing; otherwise only the first is stored, with
		// the server id from the reply's first property.
		if (rule.getProperty().size() > 0) {
			rule.getProperty().get(0).setServerId(receive.getProperty().get(0).getServerId());
			RuleDbHelper.getInstance().insertRule(rule.getProperty().get(0), rule.getSvcId());
		}
	}

	private void doUpdate(SetSMSFilterRule rule) {
		// The result is only logged.
		long modifyFail = RuleDbHelper.getInstance().modifyRule(rule.getProperty().get(0), rule.getSvcId());
		LogUtil.d("service", " modify success : " + modifyFail);
	}

	/**
	 * Builds a new query model for the given service id on each call.
	 */
	public synchronized ServiceInfoXML createServiceInfoSend(String svcId) {

		ServiceInfoXML model = new ServiceInfoXML();
		Property property = new Property();
		property.setName("info");
		model.setProperty(property);

		model.setSvcId(svcId);

		model.setAction("query");
		return model;
	}

}
