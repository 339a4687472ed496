/*
 * SAX handler that fills one EmailProperty from an email settings document. startElement creates
 * the property and its two lists at a property element and records the current tag. characters
 * routes text to setters by that tag. endElement decodes the gathered signature and reply text.
 * endDocument attaches the filter and notifier lists. A single preTag, the currentTag mode and the
 * two multi-line flags are shared across these callbacks, so each instance serves one parse.
 */
package com.ralrovik.ums.more.setting.logic.parser;

import com.ralrovik.ums.more.setting.model.EmailProperty;
import com.ralrovik.ums.more.setting.utils.QPCodeUtil;
import com.ralrovik.ums.utils.Base64Util;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.TimeZoneUtil;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class EmailPropertyParse extends DefaultHandler {

	private static final String HEAD = "Content-Type:text/plain;charset=\"utf-8\"\n Content-Transfer-Encoding: base64 \n\n";
	private static final String QPHEAD = "Content-Type:text/plain;charset=\"utf-8\" Content-Transfer-Encoding: quoted-printable ";
	private static final int SIGN_TAG = 0;
	private static final int REPLY_TAG = 1;	
	private static final int NOTIFY_TAG = 2;
	/**
	 * True between a ctn start and end tag; while set, every text chunk is appended to signature.
	 */
	private boolean orMoreLine = false;
	/**
	 * True between a replyinfo start and end tag; while set, every text chunk is appended to
	 * replyInfo.
	 */
	private boolean moreReply = false;
	private String preTag = "";
	private EmailProperty property = null;	
	private List<String> filter = null;
	private List<String> notifier = null;
	private String signature = "";
	private String replyInfo = "";
	private int currentTag = -1;//标示currentTag == 1是自动回复状态，== 0 是signature状态, == -1是通知规则状态
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		// Multi-line text is collected first, before the single-field routing below clears preTag.
		String data = new String(ch, start, length);
		if(orMoreLine){
			signature += data;			
		}
		if(moreReply){
			replyInfo += data;
		}
		if("email_alias".equals(preTag)){
			property.setEmailAlias(data);
		}else if("display_name".equals(preTag)){
			property.setDisplay(data);
		}else if("filter_email".equals(preTag)){
			filter.add(data);
		}else if("notifier_email".equals(preTag)){
			notifier.add(data);
		}else if("starttime".equals(preTag)){
			property.setStartTime(TimeZoneUtil.utcToLocalTime(data));
		}else if("endtime".equals(preTag)){
			property.setEndTime(TimeZoneUtil.utcToLocalTime(data));
		}else if("clipper".equals(preTag)){
			property.setClipper(data);
		}else if ("default_addrid".equals(preTag)) {
			property.setDefaultAddrid(data);
		}else if (currentTag == REPLY_TAG && "active".equals(preTag)){
			currentTag = -1;
			property.setActive(data);
		}else if (currentTag == SIGN_TAG && "active".equals(preTag)){
			currentTag = -1;
			property.setStatus(data);
		}else if (currentTag == -1 && "active".equals(preTag)){
			property.setActiveNotify(data);
		}
		// Only the first chunk after a start tag reaches a setter; later text, such as whitespace
		// before the next tag, finds preTag empty and falls through.
		preTag = "";
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
		property.setFilterEmail(filter);
		property.setNotifyerEmail(notifier);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {		
		if("ctn".equals(qName)){
			orMoreLine = false;
			// An empty ctn leaves the signature unset and also skips the superclass call.
			if(StringUtil.isNullOrEmpty(signature))	return;
			// The text before the first blank line is read as a MIME-style header that selects the
			// decoding. The rest, which still begins with that blank line, is the encoded body. If
			// the header names neither quoted-printable nor base64, no signature is set.
			if(signature.contains("\n\n")){
				String str = signature.split("\n\n")[0];
				signature = signature.substring(str.length(), signature.length());
				if(!StringUtil.isNullOrEmpty(signature)){
					if(str.contains("Content-Transfer-Encoding: quoted-printable")){
						property.setSignature(QPCodeUtil.qpDecoding(signature));
					}else if(str.contains("Content-Transfer-Encoding: base64")){
						property.setSignature(new String(Base64Util.decode(signature), Charset.forName("UTF-8")));
					}
				}
			}else{
				property.setSignature(signature);
			}
            
		}
		if("replyinfo".equals(qName)){
			moreReply = false;
			property.setReplyInfo(replyInfo);
		}
		super.endElement(uri, localName, qName);
	}
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		if("property".equals(qName)){
			property = new EmailProperty();
			// The first attribute of property is taken as its name; the filter and notifier lists
			// start empty for this property.
			property.setName(attributes.getValue(0));
			filter = new ArrayList<String>();
			notifier = new ArrayList<String>();
		}
		preTag = qName;
		if("signature".equals(preTag)){
			currentTag = SIGN_TAG;
		}else if ("autoreply".equals(preTag)){
			currentTag = REPLY_TAG;
		}
		if("ctn".equals(preTag)){
			orMoreLine = true;
		}
		
		if("replyinfo".equals(preTag)){
			moreReply = true;
		}

	}

	public EmailProperty getProperty() {
		return property;
	}
	
}
