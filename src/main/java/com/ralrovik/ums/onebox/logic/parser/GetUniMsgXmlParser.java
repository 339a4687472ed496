/*
 * Runs a fresh GetUniMsgContentHandler over the XML reply and returns the UniMsg list it built.
 */
package com.ralrovik.ums.onebox.logic.parser;

import com.ralrovik.ums.onebox.model.UniMsg;

import java.util.List;

public class GetUniMsgXmlParser extends BaseParser {

    public List<UniMsg> parse(String result) throws Exception {
        GetUniMsgContentHandler handler = new GetUniMsgContentHandler();
        GetUniMsgContentHandler targetHandler = (GetUniMsgContentHandler) readerXml(handler, result);
        return targetHandler.getUniMsgList();
    }

}
