/*
 * Runs a fresh GetMsgContactsContentHandler over the XML reply through the base reader and returns
 * the contact models it collected.
 */
package com.ralrovik.ums.onebox.logic.parser;

import com.ralrovik.ums.onebox.model.OneboxItemModel;

import java.util.List;

public class GetMsgContactsXmlParser extends BaseParser {

    public List<OneboxItemModel> parse(String result) throws Exception {
        GetMsgContactsContentHandler handler = new GetMsgContactsContentHandler();
        GetMsgContactsContentHandler targetHandler = (GetMsgContactsContentHandler) readerXml(
                handler, result);
        return targetHandler.getMsgContactsList();
    }

}
