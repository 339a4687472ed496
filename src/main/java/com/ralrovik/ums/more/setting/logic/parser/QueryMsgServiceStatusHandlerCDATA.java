/*
 * SAX handler that creates a new ServiceItem at each serviceItem start tag and adds it to the list
 * right away. As svcId and svcStatus elements end, their trimmed text fills the current item. The
 * list lives as long as the handler, so a second document parsed with the same handler adds to it.
 */
package com.ralrovik.ums.more.setting.logic.parser;

import com.ralrovik.ums.onebox.model.ServiceItem;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses the user info document carried in userInfo:
 * {@code <services><serviceItem><svcId>..</svcId><svcStatus>..</svcStatus></serviceItem>...</services>}.
 */
public class QueryMsgServiceStatusHandlerCDATA extends DefaultHandler {

	private List<ServiceItem> items = new ArrayList<ServiceItem>();
	private ServiceItem item = null;
	private String preTag = "";
	private StringBuffer text = new StringBuffer();

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		preTag = localName;
		text.setLength(0);
		if ("serviceItem".equals(localName)) {
			item = new ServiceItem();
			items.add(item);
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// svcId and svcStatus seen before the first serviceItem are ignored. After that they go to
		// the latest item.
		if (item != null) {
			if ("svcId".equals(localName)) {
				item.setSvcId(text.toString().trim());
			} else if ("svcStatus".equals(localName)) {
				item.setSvcStatus(text.toString().trim());
			}
		}
		text.setLength(0);
		preTag = "";
	}

	public List<ServiceItem> getItems() {
		return items;
	}
}
