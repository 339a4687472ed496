/*
 * Picks read message IDs out of a SAX-parsed reply whose item elements carry msgId and rdFlg as
 * tag-shaped text in their content. When an item closes, its text is cut by string positions into
 * the two values. Only items whose rdFlg is 1 are added to the list.
 */
package com.ralrovik.ums.onebox.logic.parser;

import com.ralrovik.ums.onebox.model.MsgIdItem;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GetSpecUniMsgInfoByIDHandler extends DefaultHandler {

    private static final String TAG = GetSpecUniMsgInfoByIDHandler.class.getSimpleName();

    private static final String ITEM = "item";

    private StringBuffer buf;
    private List<MsgIdItem> msgIdItemList;

    private MsgIdItem msgIdItem;
    // 临时记录的上一次的标志
    private String preTag;

    @Override
    public void startDocument() throws SAXException {
        msgIdItemList = new ArrayList<MsgIdItem>();

    }

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
        preTag = localName;
        buf = new StringBuffer();
    }

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        buf.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        // When a container closes, preTag is already null, so parseData skips it.
        parseData(buf.toString());
        preTag = null;
    }

    private void parseData(String data) {
        if (!StringUtil.isNullOrEmpty(preTag)) {

            if (preTag.equals(ITEM) && !StringUtil.isNullOrEmpty(data)) {

                LogUtil.e(TAG,"----ITEM:" + data);
                msgIdItem =  new MsgIdItem();
                // The offsets assume one character on each side of the tag name. For
                // <msgId>42</msgId>, indexOf("msgId") is 1, so +6 gives 7; indexOf("/msgId") is
                // 10, so -1 gives 9; substring(7, 9) is "42". A missing tag makes substring throw,
                // and a non-numeric rdFlg throws NumberFormatException; either one ends the parse.
                int startMsgIdIndex = data.indexOf("msgId") + 6;
                int endMsgIdIndex  = data.indexOf("/msgId") -1;

                String msgId = data.substring(startMsgIdIndex, endMsgIdIndex);

                int startRdFlgIndex = data.indexOf("rdFlg") + 6;
                int endRdFlgIndex = data.indexOf("/rdFlg") - 1;

                String rdFlg = data.substring(startRdFlgIndex,endRdFlgIndex);

                if(Integer.parseInt(rdFlg) == 1){
                    msgIdItem.setMsgId(msgId);
                    msgIdItem.setRdFlg(Integer.parseInt(rdFlg));
                    msgIdItemList.add(msgIdItem);
                }
            }

        }
    }

    public List<MsgIdItem> getMsgIdItemList() {
        return msgIdItemList;
    }

}
