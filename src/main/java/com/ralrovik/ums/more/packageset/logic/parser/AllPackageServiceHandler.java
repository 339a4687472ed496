/*
 * Parses the SAX stream of a package-list response into an AllPackageServiceXML: a result code
 * plus a list of service packages, each holding primary services, each of which holds key/value
 * attributes. startElement creates each object and links a list to its parent as soon as its
 * container opens. characters fills whichever object the current tag and the flag field select,
 * and endElement clears the tag. Because tags such as serviceName appear at more than one level,
 * flag tracks which object text belongs to. An instance carries parse state, so use one per
 * document and read getReceive after the parse.
 */
package com.ralrovik.ums.more.packageset.logic.parser;

import com.ralrovik.ums.more.packageset.model.AllPackageServiceXML;
import com.ralrovik.ums.onebox.model.PrmSrvInfo;
import com.ralrovik.ums.onebox.model.SrvAttribute;
import com.ralrovik.ums.onebox.model.SrvPkgInfo;
import com.ralrovik.ums.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Description：业务套餐类报文解析类
 */
public class AllPackageServiceHandler extends DefaultHandler {

	/**
	 * Null until startDocument runs; afterwards it holds the result of the latest parse.
	 */
	public AllPackageServiceXML getReceive() {
		return receive;
	}

	private AllPackageServiceXML receive = null;
	private String preTag = null;

	/*
	 * for serPkgId
	 */
	private SrvPkgInfo srvPkgInfo = null;
	private List<SrvPkgInfo> srvPkgInfos = null;

	/*
	 * for primarySrv
	 */
	private PrmSrvInfo prmSrvInfo = null;
	private List<PrmSrvInfo> prmSrvInfos = null;

	/*
	 * for srvAttribute
	 */
	private SrvAttribute srvAttribute = null;
	private List<SrvAttribute> srvAttributes = null;

	/*
	 * for count
	 */
	private int srvPkgInfoLength = -1;
	/**
	 * Each length holds the count declared in its container's length attribute, and each index is
	 * the zero-based position of the current child; an index equal to length - 1 marks the last
	 * child.
	 */
	private int srvPkgInfoIndex = -1;

	private int prmSrvInfoLength = -1;
	private int prmSrvInfoIndex = -1;

	private int srvAttributeLength = -1;
	private int srvAttributeIndex = -1;

	/**
	 * to express the which object go into
	 */
	private String flag = "";

	/**
	 * text of the current element, which characters() may deliver in several pieces
	 */
	private StringBuffer text = new StringBuffer();

	/**
	 * 描述：开始解析xml文档时创建接收对象
	 */
	@Override
	public void startDocument() throws SAXException {
		receive = new AllPackageServiceXML();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// Tag names are compared on localName, which SAX fills in only when the parser is
		// namespace-aware.
		preTag = localName;
		// Clearing the buffer here makes the new element's text start fresh.
		text.setLength(0);

		if (preTag.equals("result")) {
			receive.setRetCode(attributes
					.getValue("resultCode"));
		} else if (preTag.equals("array")) {
			// A missing or non-numeric length attribute makes parseInt throw NumberFormatException
			// out of startElement.
			srvPkgInfoLength = Integer.parseInt(attributes
					.getValue("length"));
			srvPkgInfos = new ArrayList<SrvPkgInfo>();
			srvPkgInfos.clear();
			// The list is attached to receive before its children arrive and is filled in place
			// afterwards.
			receive.setSrvPkgInfos(srvPkgInfos);
		} else if (preTag.equals("srvPkgInfo")) {
			srvPkgInfo = new SrvPkgInfo();
			srvPkgInfos.add(srvPkgInfo);
			// flag selects the level that receives text; it starts empty, and while it is
			// "srvPkgInfo", serviceName and serviceDesc go to the package.
			flag = "srvPkgInfo";
			srvPkgInfoIndex++;
		} else if (preTag.equals("subServices")) {
			prmSrvInfoLength = Integer.parseInt(attributes
					.getValue("length"));
			prmSrvInfos = new ArrayList<PrmSrvInfo>();
			// Index counters for the nested levels restart with each container, while
			// srvPkgInfoIndex keeps counting across the whole document.
			prmSrvInfoIndex = -1;
			srvPkgInfo.setPrmSrvInfos(prmSrvInfos);
		} else if (preTag.equals("prmSrvInfo")
				&& flag.equals("srvPkgInfo")) {
			// A prmSrvInfo is created only while flag is "srvPkgInfo", that is, after a package
			// has opened and not while attribute text is being read.
			prmSrvInfo = new PrmSrvInfo();
			prmSrvInfos.add(prmSrvInfo);
			prmSrvInfoIndex++;
			flag = "prmSrvInfo";
		} else if (preTag.equals("srvAttributes")) {
			srvAttributeLength = Integer.parseInt(attributes
					.getValue("length"));
			srvAttributes = new ArrayList<SrvAttribute>();
			srvAttributeIndex = -1;
			prmSrvInfo.setSrvAttributes(srvAttributes);
		} else if (preTag.equals("srvAttribute")) {
			srvAttribute = new SrvAttribute();
			srvAttributes.add(srvAttribute);
			srvAttributeIndex++;
			flag = "srvAttribute";
		}
	}

	/**
	 * 将xml文本内容转换为Java类
	 */
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// The buffer gathers every chunk since the element opened, and the setter runs again with
		// the longer text on each call, so the field ends up holding the element's full text.
		String data = text.append(ch, start, length).toString();
		if (preTag.equals("serviceID")
				&& flag.equals("srvPkgInfo")) {
			srvPkgInfo.setServiceID(data);
		} else if (preTag.equals("serviceName")
				&& flag.equals("srvPkgInfo")) {
			srvPkgInfo.setServiceName(data);
		} else if (preTag.equals("serviceDesc")
				&& flag.equals("srvPkgInfo")) {
			srvPkgInfo.setServiceDesc(data);
		} else if (preTag.equals("serviceType")
				&& flag.equals("srvPkgInfo")) {
			srvPkgInfo.setServiceType(data);
		} else if (preTag.equals("prmSrvID")
				&& flag.equals("prmSrvInfo")) {
			prmSrvInfo.setPrmSrvID(data);
		} else if (preTag.equals("srvClassID")
				&& flag.equals("prmSrvInfo")) {
			prmSrvInfo.setSrvClassID(data);
		} else if (preTag.equals("serviceName")
				&& flag.equals("prmSrvInfo")) {
			prmSrvInfo.setServiceName(data);
		} else if (preTag.equals("serviceDesc")
				&& flag.equals("prmSrvInfo")) {
			prmSrvInfo.setServiceDesc(data);
		} else if (preTag.equals("attrKey")
				&& flag.equals("srvAttribute")) {
			srvAttribute.setAttrKey(data);
		} else if (preTag.equals("attrValue")
				&& flag.equals("srvAttribute")) {
			srvAttribute.setAttrValue(data);
			// After the last attribute's value, flag steps back up a level. For example, with
			// srvAttributes length="2", the second attribute has index 1 = 2 - 1, so text returns
			// to the service. If that service is also the last one in subServices, text returns to
			// the package.
			if (srvAttributeIndex == srvAttributeLength - 1) {
				flag = "prmSrvInfo";
				if (prmSrvInfoIndex == prmSrvInfoLength - 1) {
					flag = "srvPkgInfo";
				}
			}
		} else if (preTag.equals("funcStr")) {
			// These package fields are matched by tag alone, without checking flag, and always go
			// to the latest srvPkgInfo.
			srvPkgInfo.setFuncStr(data);
		} else if (preTag.equals("canMultiSub")) {
			srvPkgInfo.setCanMultiSub(data);
		} else if (preTag.equals("status")) {
			srvPkgInfo.setStatus(data);
		} else if (preTag.equals("createTime")) {
			srvPkgInfo.setCreateTime(data);
		} else if (preTag.equals("serviceFee")) {
			LogUtil.i("log", "package parse fee : " + data);
			srvPkgInfo.setServiceFee(data);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// An empty tag makes characters ignore whitespace that falls between elements.
		preTag = "";
		// Closing a primary service always returns text to the package level, whatever the
		// attribute counters say.
		if ("prmSrvInfo".equals(localName)) {
			flag = "srvPkgInfo";
		}
	}

	/**
	 * xml文档结束时调用
	 */
	@Override
	public void endDocument() throws SAXException {
	}

}
