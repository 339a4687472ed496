/*
 * Builds the XML request strings that the settings code sends to the server, with one static
 * method per request type. Every request method reads the current user's id from AASManager and
 * writes it as strSCCUserName, or as MSISDN in the called-policy request. Seven of the nine wrap a
 * second, complete XML document with its own declaration inside a CDATA section of xmlServiceInfo;
 * that inner document holds services/serviceItem with svcId, action and usually a property
 * element. Values are concatenated straight into a StringBuffer, so only text passed through
 * filterToken or StringUtil.encodeString is escaped. The filter-rule request also passes local
 * time windows and weekday dates through transferToUTC before writing them.
 */
package com.ralrovik.ums.more.setting.logic.action;

import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.aas.model.UserInfoModel;
import com.ralrovik.ums.more.setting.model.ModifyMsgServiceStatusXML;
import com.ralrovik.ums.more.setting.model.ReplyProperty;
import com.ralrovik.ums.more.setting.model.RuleProperty;
import com.ralrovik.ums.more.setting.model.ServiceInfoXML;
import com.ralrovik.ums.more.setting.model.SetReplyService;
import com.ralrovik.ums.more.setting.model.SetSMSFilterRule;
import com.ralrovik.ums.more.setting.utils.Constant;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.TimeZoneUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class RMCXMLBuilder
{

	/**
	 * Smallest request: a root element holding only the user id, with no xmlServiceInfo section.
	 */
	public static String sendQueryMsgServiceStatus()
	{
		StringBuffer sendStr = new StringBuffer(1024);
		UserInfoModel user = AASManager.getInstence().getUserInfo();
		sendStr.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sendStr.append("<root>");
		sendStr.append("<strSCCUserName>");
		sendStr.append(user.getUserid());
		sendStr.append("</strSCCUserName>");
		sendStr.append("</root>");
		return sendStr.toString();
	}

	/**
	 * Generic service request. The property element's attributes and children are emitted only
	 * when present, so one builder covers several actions and property types.
	 */
	public static String sendServiceInfo(ServiceInfoXML model)
	{
		StringBuffer sendStr = new StringBuffer(1024);
		UserInfoModel user = AASManager.getInstence().getUserInfo();
		sendStr.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sendStr.append("<root>");
		sendStr.append("<strSCCUserName>");
		sendStr.append(user.getUserid());
		sendStr.append("</strSCCUserName>");
		sendStr.append("<xmlServiceInfo><![CDATA[");

		sendStr.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sendStr.append("<services>");
		
		sendStr.append("<serviceItem>");
		sendStr.append("<svcId>");
		sendStr.append(model.getSvcId());
		sendStr.append("</svcId>");

		sendStr.append("<action>");
		sendStr.append(model.getAction());
		sendStr.append("</action>");

		// With no property the name falls back to "info". With a property whose name is null it
		// stays "", which yields name="".
		String name = "";

		if (model.getProperty() == null)
		{
			name = "info";
		}
		else
		{
			if (model.getProperty().getName() != null)
			{
				name = model.getProperty().getName();
			}
		}

		sendStr.append("<property " + "name=\"" + name + "\"");
		if (model.getProperty() != null)
		{

			LogUtil.d("log", "!!!" + model.getProperty().toString());
			LogUtil.d("log", "RetCode:" + model.getProperty().getRetcode());

			// retcode and id become attributes only when non-empty. An absent value therefore
			// leaves the attribute out entirely rather than writing an empty one.
			if (!StringUtil.isNullOrEmpty(model.getProperty().getRetcode()))
			{
				sendStr.append(" retcode=\"");
				sendStr.append(model.getProperty().getRetcode());
				sendStr.append("\"");
			}

			if (!StringUtil.isNullOrEmpty(model.getProperty().getId()))
			{
				sendStr.append(" id=\"");
				sendStr.append(model.getProperty().getId());
				sendStr.append("\"");
			}
		}
		sendStr.append(">");
		// The children are tested with equals(""), not isNullOrEmpty. Once a property exists,
		// boxtype, saveblacklist, uicallparty, dcs and content must all be non-null, or the call
		// throws NullPointerException.
		if (model.getProperty() != null)
		{
			if (!model.getProperty().getBoxtype().equals(""))
			{
				sendStr.append("<boxtype>");
				sendStr.append(model.getProperty().getBoxtype());
				sendStr.append("</boxtype>");
			}
			if (!model.getProperty().getSaveblacklist().equals(""))
			{
				sendStr.append("<saveblacklist>");
				sendStr.append(model.getProperty().getSaveblacklist());
				sendStr.append("</saveblacklist>");
			}
			if (!model.getProperty().getUicallparty().equals(""))
			{
				sendStr.append("<uicallparty>");
				sendStr.append(model.getProperty().getUicallparty());
				sendStr.append("</uicallparty>");
			}
			if (!model.getProperty().getDcs().equals(""))
			{
				sendStr.append("<dcs>");
				sendStr.append(model.getProperty().getDcs());
				sendStr.append("</dcs>");
			}
			// Only content is escaped with filterToken. Every other child is written raw into the
			// inner document.
			if (!model.getProperty().getContent().equals(""))
			{
				sendStr.append("<content>");
				sendStr.append(filterToken(model.getProperty().getContent()));
				sendStr.append("</content>");
			}
		}

		sendStr.append("</property>");


		sendStr.append("</serviceItem>");
		sendStr.append("</services>");
		sendStr.append("]]></xmlServiceInfo>");
		sendStr.append("</root>");

		return sendStr.toString();
	}

	/**
	 * Unlike the other wrapped requests, this one writes xmlUserInfo outside the CDATA section,
	 * exactly as supplied. It also puts action before svcId inside serviceItem.
	 */
	public static String sendModifyMsgServiceStatus(ModifyMsgServiceStatusXML model)
	{
		StringBuffer sendStr = new StringBuffer(1024);
		UserInfoModel user = AASManager.getInstence().getUserInfo();
		sendStr.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sendStr.append("<root>");
		sendStr.append("<strSCCUserName>");
		sendStr.append(user.getUserid());
		sendStr.append("</strSCCUserName>");
		// getXmlUserInfo() is appended unescaped, so its text becomes part of the outer document's
		// markup.
		sendStr.append("<xmlUserInfo>");
		sendStr.append(model.getXmlUserInfo());
		sendStr.append("</xmlUserInfo>");
		sendStr.append("<xmlServiceInfo><![CDATA[<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sendStr.append("<services>");
		sendStr.append("<serviceItem>");
		sendStr.append("<action>");
		sendStr.append(model.getAction());
		sendStr.append("</action>");
		sendStr.append("<svcId>");
		sendStr.append(model.getSvcId());
		sendStr.append("</svcId>");
		sendStr.append("<svcStatus>");
		sendStr.append(model.getSvcStatus());
		sendStr.append("</svcStatus>");
		sendStr.append("</serviceItem>");
		sendStr.append("</services>]]></xmlServiceInfo>");
		sendStr.append("</root>");

		return sendStr.toString();
	}

	
	
	/**
	 * Always sends action "add" for the given service id, with an empty xmlUserInfo and a fixed
	 * svcpackage property.
	 */
	public static String addMsgService(String serviceId)
	{
		StringBuffer sendStr = new StringBuffer(1024);
		UserInfoModel user = AASManager.getInstence().getUserInfo();
		sendStr.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sendStr.append("<root>");
		sendStr.append("<strSCCUserName>");
		sendStr.append(user.getUserid());
		sendStr.append("</strSCCUserName>");
		sendStr.append("<xmlUserInfo>");
		sendStr.append("");
		sendStr.append("</xmlUserInfo>");
		sendStr.append("<xmlServiceInfo><![CDATA[<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sendStr.append("<services>");
		sendStr.append("<serviceItem>");
		sendStr.append("<action>");
		sendStr.append("add");
		sendStr.append("</action>");
		sendStr.append("<svcId>" + serviceId + "</svcId>");
		sendStr.append("<property name=\"svcpackage\">");
		sendStr.append("<pkgid>12345</pkgid>");
		sendStr.append("</property>");
		sendStr.append("</serviceItem>");
		sendStr.append("</services>]]></xmlServiceInfo>");
		sendStr.append("</root>");

		return sendStr.toString();
	}

	/**
	 * Uses a setCalledPolicy root instead of root/xmlServiceInfo. authType is fixed to "2",
	 * authInfo is left empty, and routeType is written unescaped as calledPolicy.
	 */
	public static String sendModifyVibration(String routeType)
	{
		StringBuffer sendStr = new StringBuffer(1024);
		UserInfoModel user = AASManager.getInstence().getUserInfo();
		sendStr.append("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\" ?>");
		sendStr.append("<setCalledPolicy>");
		sendStr.append("<MSISDN>");
		sendStr.append(user.getUserid());
		sendStr.append("</MSISDN>");
		sendStr.append("<authType>");
		sendStr.append("2");
		sendStr.append("</authType>");
		sendStr.append("<authInfo>");
		sendStr.append("</authInfo>");
		sendStr.append("<calledPolicy>");
		sendStr.append(routeType);
		sendStr.append("</calledPolicy>");
		sendStr.append("</setCalledPolicy>");
		return sendStr.toString();
	}


	/**
	 * This request and the remaining builders start directly with root and carry no outer XML
	 * declaration; the declaration appears only inside the CDATA.
	 */
	public static String sendSetFilterRule(SetSMSFilterRule rule)
	{
		StringBuffer sendStr = new StringBuffer(1024);
		List<RuleProperty> propertys = rule.getProperty();
		UserInfoModel user = AASManager.getInstence().getUserInfo();
		sendStr.append("<root>");
		sendStr.append("<strSCCUserName>");
		sendStr.append(user.getUserid());
		sendStr.append("</strSCCUserName>");
		sendStr.append("<xmlServiceInfo><![CDATA[");
		sendStr.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sendStr.append("<services>");
		// Emits one serviceItem per rule property and repeats the rule's svcId and action in each.
		// An empty list produces an empty services element.
		for (RuleProperty property : propertys)
		{

			sendStr.append("<serviceItem>");

			sendStr.append("<svcId>");
			sendStr.append(rule.getSvcId());
			sendStr.append("</svcId>");

			sendStr.append("<action>");
			sendStr.append(rule.getAction());
			sendStr.append("</action>");

			sendStr.append("<property ");
			sendStr.append("name=");
			sendStr.append("\"info\"");

			if (!StringUtil.isNullOrEmpty(property.getServerId()))
			{
				sendStr.append(" id=\"" + property.getServerId() + "\"");
			}
			sendStr.append(">");
			// Only "add" sends localid. For "delete", everything between the property tags is
			// skipped, so the item carries just name and, if set, the server id.
			if (rule.getAction().equals("add"))
			{
				sendStr.append("<localid>");
				sendStr.append(property.getLocalId());
				sendStr.append("</localid>");
			}

			if (!rule.getAction().equals("delete"))
			{
				sendStr.append("<status>");
				sendStr.append(property.getState());
				sendStr.append("</status>");

				sendStr.append("<datemode>");
				sendStr.append(property.getDateMode());
				sendStr.append("</datemode>");
				// The time must contain "-" (for example "08:00-12:00"). Without it, cTime[1]
				// throws ArrayIndexOutOfBoundsException.
				String[] cTime = property.getTime().split("-");
				// When start equals end, date and time are sent unchanged. Only a real window goes
				// through the UTC conversion.
				if (cTime[0].equals(cTime[1]))
				{
					sendStr.append("<date>");
					sendStr.append(property.getDate());
					sendStr.append("</date>");

					sendStr.append("<time>");
					sendStr.append(property.getTime());
					sendStr.append("</time>");
				}
				else
				{
					// transferToUTC returns "dates#HH:mm-HH:mm". For an empty date it still
					// computes a placeholder value, which is why the date part below is written
					// only when the property actually has a date.
					String utcDateTime = transferToUTC(property.getDate(), property.getTime());

					sendStr.append("<date>");
					if (!StringUtil.isNullOrEmpty(property.getDate()))
					{
						sendStr.append(utcDateTime.split("#")[0]);
					}
					sendStr.append("</date>");

					sendStr.append("<time>");
					sendStr.append(utcDateTime.split("#")[1]);
					sendStr.append("</time>");
				}

				sendStr.append("<fromnumbers>");

				String requestStr = property.getNumbers();
				// A list holding XML special characters is rewritten entry by
				// entry through StringUtil.encodeString; the ";" separators stay unencoded.
				if (!StringUtil.isNullOrEmpty(requestStr) && (requestStr.contains("&") || requestStr.contains("<") || requestStr.contains(">")
						|| requestStr.contains("\'") || requestStr.contains("\"")))
				{
					String numbers[] = property.getNumbers().split(";");
					StringBuffer encodedNumbers = new StringBuffer();
					boolean flag = false;
					for (int i = 0; i < numbers.length; i++)
					{
						if (flag)
						{
							encodedNumbers.append(";");
						}
						flag = true;
						encodedNumbers.append(StringUtil.encodeString(numbers[i]));
					}
					requestStr = encodedNumbers.toString();
				}

				sendStr.append(requestStr);
				sendStr.append("</fromnumbers>");

				// oprType becomes the element name itself, so it must be a valid XML name.
				// oprValue is written unescaped.
				sendStr.append("<" + property.getOprType() + ">");
				sendStr.append(property.getOprValue());
				sendStr.append("</" + property.getOprType() + ">");

				sendStr.append("<uicallparty>");
				if (!StringUtil.isNullOrEmpty(property.getUiCallParty()))
				{
					sendStr.append(StringUtil.encodeString(property.getUiCallParty()));
				}
				sendStr.append("</uicallparty>");

				// 转发邮箱地址
				sendStr.append("<origmailaddress>");
				if (!StringUtil.isNullOrEmpty(property.getForward()))
				{
					sendStr.append(property.getForward());
				}
				sendStr.append("</origmailaddress>");
			}

			sendStr.append("</property>");

			sendStr.append("</serviceItem>");
		}

		sendStr.append("</services>");
		sendStr.append("]]></xmlServiceInfo>");
		sendStr.append("</root>");

		return sendStr.toString();
	}

	public static String sendRuleData()
	{
		StringBuffer sendStr = new StringBuffer(1024);
		UserInfoModel user = AASManager.getInstence().getUserInfo();
		sendStr.append("<root>");
		sendStr.append("<strSCCUserName>");
		sendStr.append(user.getUserid());
		sendStr.append("</strSCCUserName>");
		sendStr.append("<xmlServiceInfo><![CDATA[");
		sendStr.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sendStr.append("<services>");
		sendStr.append("<serviceItem>");
		sendStr.append("<svcId>");
		sendStr.append(Constant.FIREWALL_SERVICE);
		sendStr.append("</svcId>");
		sendStr.append("<action>");
		sendStr.append("query");
		sendStr.append("</action>");
		sendStr.append("<property name=\"filter_rule\">");
		sendStr.append("</property>");
		sendStr.append("</serviceItem>");
		sendStr.append("</services>]]>");
		sendStr.append("</xmlServiceInfo>");
		sendStr.append("</root>");
		return sendStr.toString();
	}

	/**
	 * Only the first reply property is used. An empty list makes get(0) throw
	 * IndexOutOfBoundsException.
	 */
	public static String setReplyXml(SetReplyService service)
	{
		StringBuffer sendStr = new StringBuffer(1024);
		ReplyProperty property = service.getPropertys().get(0);

		sendStr.append("<root>");
		sendStr.append("<strSCCUserName>");
		sendStr.append(AASManager.getInstence().getUserInfo().getUserid());
		sendStr.append("</strSCCUserName>");
		sendStr.append("<xmlServiceInfo><![CDATA[");
		sendStr.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sendStr.append("<services>");
		sendStr.append("<serviceItem>");
		sendStr.append("<svcId>");
		sendStr.append(service.getSvcId());
		sendStr.append("</svcId>");
		sendStr.append("<action>");
		sendStr.append(service.getAction());
		sendStr.append("</action>");
		sendStr.append("<property name=\"info\"");
		// The same property id serves as the id attribute for every action and also as localid for
		// "add".
		sendStr.append(" id=\"" + property.getId() + "\">");
		if ("add".equals(service.getAction()))
		{
			sendStr.append("<localid>");
			sendStr.append(property.getId());
			sendStr.append("</localid>");
		}
		if (!"delete".equals(service.getAction()))
		{
			sendStr.append("<groupid>");
			sendStr.append(property.getGroupId());
			sendStr.append("</groupid>");
			// groupname is sent only when groupId is not "0". groupname and content are escaped;
			// groupid and dcs are not.
			if (!"0".equals(property.getGroupId()))
			{
				sendStr.append("<groupname>");
				sendStr.append(filterToken(property.getGroupName()));
				sendStr.append("</groupname>");
			}
			sendStr.append("<dcs>");
			sendStr.append(property.getDcs());
			sendStr.append("</dcs>");
			sendStr.append("<content>");
			sendStr.append(filterToken(property.getReplyInfo()));
			sendStr.append("</content>");
		}
		sendStr.append("</property>");
		sendStr.append("</serviceItem>");
		sendStr.append("</services>]]>");
		sendStr.append("</xmlServiceInfo>");
		sendStr.append("</root>");

		return sendStr.toString();
	}

	/**
	 * Escapes the five XML special characters and returns null or empty input as-is. "&" must be
	 * replaced first; otherwise the "&" inside the entities added later would be escaped again.
	 * For example, "a<b&c" becomes "a&lt;b&amp;c", and "&lt;" becomes "&amp;lt;".
	 */
	private static String filterToken(String source)
	{
		if (!StringUtil.isNullOrEmpty(source))
		{
			if (source.contains("&"))
			{
				source = source.replace("&", "&amp;");
			}
			if (source.contains(">"))
			{
				source = source.replace(">", "&gt;");
			}

			if (source.contains("<"))
			{
				source = source.replace("<", "&lt;");
			}

			if (source.contains("\'"))
			{
				source = source.replace("\'", "&apos;");
			}

			if (source.contains("\""))
			{
				source = source.replace("\"", "&quot;");
			}
		}

		return source;
	}

	/**
	 * Converts a local daily window and its weekday entries to GMT. The weekday is taken from the
	 * last character of each date entry, such as "0000-00-03", and the window from "HH:mm-HH:mm".
	 */
	private static String transferToUTC(String date, String time)
	{

		String datexx = date;
		// A missing date is replaced with a placeholder, so the split and substring steps below
		// still have something to parse.
		if (StringUtil.isNullOrEmpty(date))
		{
			datexx = "0000-00-00";
		}

		String[] dates = datexx.split(";");
		String[] times = time.split("-");
		// Colons are removed and seconds appended to fit the yyyyMMddHHmmss pattern: "08:30-17:45"
		// gives "083000" and "174500".
		times[0] = times[0].replace(":", "");
		String startTime = times[0] + "00";
		times[1] = times[1].replace(":", "");
		String endTime = times[1] + "00";
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < dates.length; i++)
		{
			int length = dates[i].length();
			// Integer.valueOf throws NumberFormatException if the last character is not a digit.
			int setDate = Integer.valueOf(dates[i].substring(length - 1, length));
			Date now = new Date();
			// The window is anchored to today's local date. The time-zone shift, and with it any
			// day rollover, is measured on the current date.
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
			String nowStr = format.format(now);
			String beginStr = nowStr.substring(0, 8).concat(startTime);
			String endStr = nowStr.substring(0, 8).concat(endTime);
			String beginUtcDate = TimeZoneUtil.timeZoneTransform(beginStr, TimeZoneUtil.getLocalTimeZone(),
					TimeZoneUtil.gmt0TimeZone);
			String endUtcDate = TimeZoneUtil.timeZoneTransform(endStr, TimeZoneUtil.getLocalTimeZone(),
					TimeZoneUtil.gmt0TimeZone);

			// sign tells whether the UTC start falls on the previous or next day (yyyyMMdd compare handles month ends)
			int beginDay = beginStr.substring(0, 8).compareTo(beginUtcDate.substring(0, 8));
			String beginUtcTime = beginUtcDate.substring(8, 10) + ":" + beginUtcDate.substring(10, 12);
			String endUtcTime = endUtcDate.substring(8, 10) + ":" + endUtcDate.substring(10, 12);

			// The weekday shift follows only the start time. For example, if local 06:00 on
			// weekday 1 converts to 22:00 of the previous day, beginDay is positive and setDate
			// goes 1 → 0, which wraps to 7. A next-day result moves 7 → 8, which wraps to 1.
			if (beginDay > 0)
			{
				setDate--;
				if (setDate < 1)
				{
					setDate = 7;
				}
			}
			else if (beginDay < 0)
			{
				setDate++;
				if (setDate > 7)
				{
					setDate = 1;
				}
			}
			// Works only for single-digit weekdays, since the prefix already supplies the leading
			// zero.
			buffer.append("0000-00-0").append(setDate).append(";");
			// The time parameter is overwritten with the GMT window. Every iteration yields the
			// same value, so the time after the loop is what gets returned.
			time = beginUtcTime + "-" + endUtcTime;
			LogUtil.d("log", "before time : " + time);
		}

		// Drops the trailing ";" and joins the dates and time with "#", e.g.
		// "0000-00-07;0000-00-02#22:00-01:00". The caller splits this on "#".
		return buffer.substring(0, buffer.length() - 1) + "#" + time;
	}

	/**
	 * Always targets the fixed service id "100005" with a policies property, whatever svcId the
	 * model carries.
	 */
	public static String setMsgReceivePolicy(ServiceInfoXML model)
	{
		StringBuffer sendStr = new StringBuffer(1024);
		UserInfoModel user = AASManager.getInstence().getUserInfo();
		sendStr.append("<root>");
		sendStr.append("<strSCCUserName>");
		sendStr.append(user.getUserid());
		sendStr.append("</strSCCUserName>");
		sendStr.append("<xmlServiceInfo><![CDATA[");
		sendStr.append("<?xml version= \"1.0\" encoding=\"utf-8\"?>");
		sendStr.append("<services>");
		sendStr.append("<serviceItem>");
		sendStr.append("<svcId>");
		sendStr.append("100005");
		sendStr.append("</svcId>");
		sendStr.append("<action>");
		sendStr.append(model.getAction());
		sendStr.append("</action>");
		sendStr.append("<property name=\"policies\">");
		// The receiving policy is included only for "modify" with a non-null property. Any other
		// action sends an empty policies property.
		if ("modify".equals(model.getAction()))
		{
			if (model.getProperty() != null)
			{
				sendStr.append("<pc_receiving_policy>");
				sendStr.append(model.getProperty().getReceivepolicy());
				sendStr.append("</pc_receiving_policy>");
			}
		}
		sendStr.append("</property>");
		sendStr.append("</serviceItem>");
		sendStr.append("</services>]]>");
		sendStr.append("</xmlServiceInfo>");
		sendStr.append("</root>");
		return sendStr.toString();
	}

}
