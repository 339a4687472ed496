/*
 * Collects contact summaries from a message-contacts XML document through SAX callbacks. Each
 * msgContact start element creates a new OneboxItemModel and appends it to the list. The text of a
 * leaf element is buffered and, when that element closes, stored by tag on the newest model. The
 * list exists only after startDocument, so getMsgContactsList returns null until a parse has
 * begun.
 */
package com.ralrovik.ums.onebox.logic.parser;

import com.ralrovik.ums.onebox.model.OneboxItemModel;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GetMsgContactsContentHandler extends DefaultHandler {

    private static final String PRE_TAG = GetMsgContactsContentHandler.class
            .getSimpleName();

    private static final String MSG_CONTACT = "msgContact";
    private static final String MSISDN = "MSISDN";
    private static final String MAX_TIME = "maxTime";
    private static final String MSG_NUM = "msgNum";
    private static final String UNREAD_MSG_NUM = "unReadMsgNum";
    private static final String MSG_TYPE = "msgType";
    private static final String MSG_CTNT = "msgCtnt";

    private List<OneboxItemModel> oneboxItemModelList;

    /**
     * Model that receives values: the most recently opened msgContact.
     */
    private OneboxItemModel oneboxItemModel;
    // 临时记录的上一次的标志
    private String preTag;

    private final StringBuilder textBuffer = new StringBuilder();

    @Override
    public void startDocument() throws SAXException {
        oneboxItemModelList = new ArrayList<OneboxItemModel>();

    }

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
        LogUtil.i(PRE_TAG,
                "GetMsgContactsContentHandler.startElement.Creating element:"
                        + localName);
        // Text is matched against the most recently opened element only. endElement resets
        // this tag.
        preTag = localName;
        // Clearing here drops whitespace between tags, so only the element's own text is
        // collected.
        textBuffer.setLength(0);
        initData();
    }

    private void initData() {

        // Only msgContact creates a model; other tags just set preTag.
        if (preTag.equals(MSG_CONTACT)) {
            oneboxItemModel = new OneboxItemModel();
            oneboxItemModelList.add(oneboxItemModel);
        }
    }

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {

        textBuffer.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        // preTag is nulled after each close, so a container such as msgContact closes with no
        // match and its text is ignored. Only a leaf element is stored, e.g. <msgNum>3</msgNum>
        // stores 3.
        if (localName.equals(preTag) && textBuffer.length() > 0) {
            loadUniMsgData(textBuffer.toString());
        }
        preTag = null;
        textBuffer.setLength(0);
    }

    private void loadUniMsgData(String data) {
        if (!StringUtil.isNullOrEmpty(preTag)) {
            // Values that appear before the first msgContact are dropped.
            if (oneboxItemModel == null) {
                return;
            }
            if (preTag.equals(MSISDN)) {

                oneboxItemModel.setDisplayName(data);

            } else if (preTag.equals(MSG_NUM)) {

                // Non-numeric text such as "3 " throws NumberFormatException, which ends the
                // parse.
                oneboxItemModel.setAllCount(Integer.parseInt(data));

            } else if (preTag.equals(MAX_TIME)) {

                oneboxItemModel.setT(data);

            } else if (preTag.equals(MSG_CTNT)) {

                oneboxItemModel.setTxt(data);

            } else if (preTag.equals(MSG_TYPE)) {

                oneboxItemModel.setmType(data);

            } else if (preTag.equals(UNREAD_MSG_NUM)) {

                oneboxItemModel.setUnreadCount(Integer.parseInt(data));
            }

        }
    }

    public List<OneboxItemModel> getMsgContactsList() {
        return oneboxItemModelList;
    }

}
