/*
 * Runs a fresh GetSpecUniMsgInfoByIDHandler over the XML reply and returns the read message IDs it
 * kept.
 */
package com.ralrovik.ums.onebox.logic.parser;

import com.ralrovik.ums.onebox.model.MsgIdItem;

import java.util.List;

public class GetSpecUniMsgInfoByIDXlParser extends BaseParser {

    public List<MsgIdItem> parse(String result) throws Exception {
        GetSpecUniMsgInfoByIDHandler handler = new GetSpecUniMsgInfoByIDHandler();
        GetSpecUniMsgInfoByIDHandler targetHandler = (GetSpecUniMsgInfoByIDHandler) readerXml(handler, result);
        return targetHandler.getMsgIdItemList();
    }

}
