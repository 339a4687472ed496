/*
 * Pulls fields out of server SyncML messages, given as UTF-8 byte arrays, and hands the results to
 * the PisaController singleton. Each public method re-reads the whole message from its start with
 * an XmlPullParser and picks out one kind of element: header, Alert, Status, Add, Replace, Delete,
 * Sync or a command tally. Most methods stop at a closing tag chosen for that kind. The methods
 * share the parser field, and the Add and Replace parsers share mLODownHolder, so a large object
 * split over several messages is joined across calls. Every IOException or XmlPullParserException
 * is logged and sets the controller's cancel flag instead of being thrown.
 */
package com.ralrovik.ums.utils.transport.syncml.pim;

import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.ServerAddDataInfo;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.ServerCmdInfo;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.ServerDeleteDataInfo;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.ServerHeaderInfo;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.ServerReplaceDataInfo;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.ServerStatusInfo;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Instances keep state between calls through the parser and chunk-holder fields. Calls on one
 * instance therefore should not overlap, and all chunks of one item must reach the same instance
 * to be joined.
 */
public class XMLParser {

    private static final String TAG = "XMLParser";

    /**
     * Created by each parse method when null. The header, init and status parsers null it in their
     * finally blocks, so the next call builds a fresh one. The other methods leave it set, and the
     * next call reuses it through setInput.
     */
    private XmlPullParser parser = null;
    /**
     * Holds a large object that arrives in chunks. It lives in a field, not a local, so one item
     * can be spread over several messages and several calls to the Add or Replace parser, which
     * share it. It is cleared only after a complete item has been assembled, and replaced when the
     * first chunk of another item arrives.
     */
    private LODownHolder mLODownHolder = null;

    /**
     * Reads the SyncHdr of a message into a new ServerHeaderInfo and stores it on the controller.
     * The stored value is null if no SyncHdr start tag is met before the loop ends.
     */
    public void parserSyncHeader(byte[] chr) {
        try {
            if (parser == null)
                parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(new ByteArrayInputStream(chr), "utf-8");
            int eventCode = parser.getEventType();
            boolean more = true;
            ServerHeaderInfo serverHeader = null;
            // name of the previous start tag, tells whether a LocURI belongs to Target or Source
            String lastStartTag = null;
            // Stops at end of document or once a closing SyncHdr, Final or SyncML tag clears more,
            // so anything after the header is left unread.
            while (eventCode != XmlPullParser.END_DOCUMENT && more) {
                if (eventCode == XmlPullParser.START_TAG) {
                    if ("SyncHdr".equals(parser.getName()))
                        serverHeader = new ServerHeaderInfo();
                    else if (serverHeader != null && parser.getEventType() == XmlPullParser.START_TAG) {
                        // Tags are handled only after SyncHdr has opened, because serverHeader is
                        // null until then.
                        String name = parser.getName();
                        if ("RespURI".equals(name))
                            serverHeader.setStrRespURI(parser.nextText());
                        else if ("LocURI".equals(name)) {
                            // For Target then LocURI "a", the Target start tag sets lastStartTag
                            // to "Target", so "a" becomes the target URI. After nextText,
                            // lastStartTag becomes "LocURI", then Source sets it to "Source" and
                            // the next LocURI becomes the source URI. A LocURI under any other
                            // parent is skipped.
                            if ("Target".equals(lastStartTag))
                                serverHeader.setStrTargetURI(parser.nextText());
                            else if ("Source".equals(lastStartTag))
                                serverHeader.setStrSourceURI(parser.nextText());
                        }
                        // After nextText the current event is the matching end tag, whose name
                        // equals the start tag's. Either way this records the element just
                        // handled.
                        lastStartTag = parser.getName();
                    }
                }
                // Reads parser.getEventType() rather than eventCode, because nextText may already
                // have moved the parser onto an end tag that eventCode, taken before the move,
                // does not show.
                if (parser.getEventType() == XmlPullParser.END_TAG &&
                        ("SyncHdr".equals(parser.getName()) || "Final".equals(parser.getName())
                                || "SyncML".equals(parser.getName())))
                    more = false;
                eventCode = parser.next();
            }
            // Reached only when parsing ends without an exception. On failure the controller's
            // header is left as it was and only the cancel flag is set.
            PisaController.getInstance().setServerHeader(serverHeader);
        }
        catch (IOException e) {
            LogUtil.d("SyncML", TAG + ": line:329 IOException:" + e.toString());
            // Errors reach callers only through the controller's cancel flag; this method itself
            // returns normally.
            PisaController.getInstance().setBIsCancal(true);
        }
        catch (XmlPullParserException e) {
            e.printStackTrace();
            LogUtil.d("SyncML", TAG + ": line:347 XmlPullParserException:" + e.toString());
            PisaController.getInstance().setBIsCancal(true);
        }
        finally {
            // Runs on success and on failure alike, so the next call always creates a new parser
            // through the factory.
            parser = null;
        }
    }

    /**
     * Reads the first Alert of a message into a ServerCmdInfo with its CmdID, Data and Next values
     * and stores it on the controller. The loop ends at the first closing Alert, so later Alerts
     * are ignored. Null is stored when no Alert opens before a closing Final or SyncML tag.
     */
    public void parserSyncInit(byte[] chr) {
        try {
            if (parser == null)
                parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(new ByteArrayInputStream(chr), "utf-8");
            int eventCode = parser.getEventType();
            boolean more = true;
            ServerCmdInfo serverCmd = null;
            while (eventCode != XmlPullParser.END_DOCUMENT && more) {
                if (eventCode == XmlPullParser.START_TAG) {
                    if ("Alert".equals(parser.getName()))
                        serverCmd = new ServerCmdInfo();
                    else if (serverCmd != null && parser.getEventType() == XmlPullParser.START_TAG) {
                        String name = parser.getName();
                        // serverCmd stays null until an Alert opens, so CmdID, Data or Next tags
                        // earlier in the message are skipped. Inside the Alert, a later tag of the
                        // same name overwrites an earlier one.
                        if ("CmdID".equals(name))
                            serverCmd.setStrAlertCmdID(parser.nextText());
                        else if ("Data".equals(name))
                            serverCmd.setStrData(parser.nextText());
                        else if ("Next".equals(name))
                            serverCmd.setStrNext(parser.nextText());
                    }
                }
                if (parser.getEventType() == XmlPullParser.END_TAG && ("Alert".equals(parser.getName())
                        || "Final".equals(parser.getName()) || "SyncML".equals(parser.getName()))) {
                    more = false;
                }
                eventCode = parser.next();
            }
            PisaController.getInstance().setServerCmd(serverCmd);
        }
        catch (IOException e) {
            LogUtil.d("SyncML", TAG + ": line:389 IOException:" + e.toString());
            PisaController.getInstance().setBIsCancal(true);
        }
        catch (XmlPullParserException e) {
            e.printStackTrace();
            LogUtil.d("SyncML", TAG + ": line:465 XmlPullParserException:" + e.toString());
            PisaController.getInstance().setBIsCancal(true);
        }
        finally {
            parser = null;
        }
    }

    /**
     * Collects one ServerStatusInfo per Status element, in document order, and stores the list on
     * the controller. An empty list is stored when the message has no Status.
     */
    public void parserSyncStatus(byte[] chr) {
        List<ServerStatusInfo> vServerStatus = new ArrayList<ServerStatusInfo>();
        ServerStatusInfo serverStatus = null;
        try {
            if (parser == null)
                parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(new ByteArrayInputStream(chr), "utf-8");
            int eventCode = parser.getEventType();
            boolean more = true;
            // Ends at the closing SyncBody, Final or SyncML tag, so every Status in the body is
            // read, not only the first.
            while (eventCode != XmlPullParser.END_DOCUMENT && more) {
                if (eventCode == XmlPullParser.START_TAG) {
                    if ("Status".equals(parser.getName()))
                        serverStatus = new ServerStatusInfo();
                    else if (serverStatus != null && parser.getEventType() == XmlPullParser.START_TAG) {
                        String name = parser.getName();
                        // A later Cmd inside the same Status overwrites an earlier one. Data,
                        // below, is taken only while the stored value is null or blank, so the
                        // first non-blank Data wins: with Data "200" followed by a nested Data
                        // "x", the status keeps "200".
                        if ("Cmd".equals(name))
                            serverStatus.setStrCmd(parser.nextText());
                        else if ("Data".equals(name)
                                && (serverStatus.getStrData() == null || serverStatus
                                        .getStrData().trim().length() < 1))
                            serverStatus.setStrData(parser.nextText());
                    }
                }
                else if (eventCode == XmlPullParser.END_TAG
                        && "Status".equals(parser.getName())
                        && serverStatus != null) {
                    // A status is listed only when its closing tag is seen, so a Status still open
                    // when the loop stops is never added.
                    vServerStatus.add(serverStatus);
                }
                if (parser.getEventType() == XmlPullParser.END_TAG
                        && ("SyncBody".equals(parser.getName())
                                || "Final".equals(parser.getName()) || "SyncML"
                                    .equals(parser.getName())))
                    more = false;
                eventCode = parser.next();
            }
            PisaController.getInstance().setVStatusInfo(vServerStatus);
        }
        catch (IOException e) {
            LogUtil.d("SyncML", TAG + ": line:453 IOException:" + e.toString());
            PisaController.getInstance().setBIsCancal(true);
        }
        catch (XmlPullParserException e) {
            e.printStackTrace();
            LogUtil.d("SyncML",TAG + ": line:593 XmlPullParserException:" + e.toString());
            PisaController.getInstance().setBIsCancal(true);
        }
        finally {
            parser = null;
        }
    }

    /**
     * Collects Add commands into a list for the controller, joining items split by MoreData
     * through the chunks kept in mLODownHolder. Unlike the header, init and status parsers, this
     * method keeps the parser set afterwards.
     */
    public void parserSyncAddData(byte[] chr) {
        List<ServerAddDataInfo> vServerAdd = new ArrayList<ServerAddDataInfo>();
        ServerAddDataInfo serverAddData = null;
        try {
            if (parser == null)
                parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(new ByteArrayInputStream(chr), "utf-8");
            int eventCode = parser.getEventType();
            boolean more = true;
            // Not reset between commands, so an Add without its own Size passes the last Size read
            // in this call to a new holder.
            int iSize = 0;
            // Set when the current Add carries a MoreData tag, meaning its Data is one chunk of a
            // larger item. Cleared at each closing Add.
            boolean isMoreData = false;
            // Walks to the closing SyncBody, Final or SyncML tag, so every Add in the message is
            // seen.
            while (eventCode != XmlPullParser.END_DOCUMENT && more) {
                if (eventCode == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    // A Final start tag sets the controller's final flag as soon as it is seen,
                    // even if the message holds no Add.
                    if(name.equals("Final")){
                        PisaController.getInstance().setBFinal(true);
                    }
                    if ("Add".equals(name))
                        serverAddData = new ServerAddDataInfo();
                    else if (serverAddData != null && parser.getEventType() == XmlPullParser.START_TAG) {
                        if ("CmdID".equals(name))
                            serverAddData.setStrCmdID(parser.nextText());
                        else if ("Size".equals(name))
                            iSize = Integer.parseInt(parser.nextText());
                        else if ("LocURI".equals(name))
                            serverAddData.setStrURI(parser.nextText());
                        else if ("Data".equals(name))
                            serverAddData.setStrAddData(parser.nextText());
                        else if ("MoreData".equals(name))
                            isMoreData = true;
                    }
                }
                else if (eventCode == XmlPullParser.END_TAG && "Add".equals(parser.getName())) {
                    // Take Size 10 and chunks "abcd" and "efgh", each with MoreData, then "ij"
                    // without it, all with the same URI. The first closing Add builds a holder
                    // with "abcd" and the second appends "efgh". The third appends "ij", the
                    // joined length matches 10, and one Add carrying all the data is listed before
                    // the holder is cleared.
                    if (isMoreData) {
                        // serverAddData is non-null here because, in well-formed XML, a closing
                        // Add follows the opening Add that created it.
                        if (mLODownHolder == null || !mLODownHolder.isSameSyncItem(serverAddData.getStrURI())) {
                            mLODownHolder = new LODownHolder(
                                    serverAddData.getStrCmdID(),
                                    serverAddData.getStrAddData(),
                                    serverAddData.getStrURI(),iSize);
                        } else {
                            // Intermediate chunks are not listed; they only grow the holder.
                            mLODownHolder.appendChunkData(serverAddData.getStrAddData());
                        }
                    } else {
                        // A closing Add without MoreData is either the last chunk of the held item
                        // or a whole item of its own.
                        if (mLODownHolder != null) {
                            if (mLODownHolder.isSameSyncItem(serverAddData.getStrURI())) {
                                mLODownHolder.appendChunkData(serverAddData.getStrAddData());
                            } else {
                                vServerAdd.add(serverAddData);
                            }
                            // A chunk of the held item is listed only once the joined length
                            // matches Size; until then the holder stays for later chunks.
                            if (mLODownHolder.isSizeMatch()) {
                                serverAddData.setStrAddData(mLODownHolder.getAllChunkData());
                                vServerAdd.add(serverAddData);
                                mLODownHolder = null;
                            }
                        } else if(serverAddData != null) {
                            // With no holder, a plain Add is listed exactly as parsed.
                            vServerAdd.add(serverAddData);
                        }
                    }
                    isMoreData = false;
                }
                if (parser.getEventType() == XmlPullParser.END_TAG
                        && ("SyncBody".equals(parser.getName())
                                || "Final".equals(parser.getName()) || "SyncML"
                                    .equals(parser.getName())))
                    more = false;
                eventCode = parser.next();
            }
            // Stored only after a full walk. If an exception cuts the walk short, the controller
            // keeps its earlier list, while mLODownHolder may already hold chunks from this
            // message.
            PisaController.getInstance().setVAddData(vServerAdd);
        }
        catch (IOException e) {
            LogUtil.d("SyncML", TAG + ": line:530 IOException:" + e.toString());
            PisaController.getInstance().setBIsCancal(true);
        }
        catch (XmlPullParserException e) {
            e.printStackTrace();
            LogUtil.d("SyncML", TAG +": line:776 XmlPullParserException:" + e.toString());
            PisaController.getInstance().setBIsCancal(true);
        }
    }

    /**
     * Parses Replace commands the same way parserSyncAddData parses Add, and stores the list as
     * the controller's replace data. It shares mLODownHolder with that method, so a chunk held by
     * one can be continued or completed by the other when the holder reports the same sync item
     * for the URI.
     */
    public void parserSyncReplaceData(byte[] chr) {
        List<ServerReplaceDataInfo> vServerReplace = new ArrayList<ServerReplaceDataInfo>();
        ServerReplaceDataInfo serverReplaceData = null;
        try {
            if (parser == null)
                parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(new ByteArrayInputStream(chr), "utf-8");
            int eventCode = parser.getEventType();
            boolean more = true;
            int iSize = 0;
            boolean isMoreData = false;
            while (eventCode != XmlPullParser.END_DOCUMENT && more) {
                if (eventCode == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    // As in the Add parser, a Final start tag raises the controller's final flag
                    // as soon as it is met.
                    if(name.equals("Final")){
                        PisaController.getInstance().setBFinal(true);
                    }
                    if ("Replace".equals(name))
                        serverReplaceData = new ServerReplaceDataInfo();
                    else if (serverReplaceData != null && parser.getEventType() == XmlPullParser.START_TAG) {
                        if ("CmdID".equals(name))
                            serverReplaceData.setStrCmdID(parser.nextText());
                        else if ("Size".equals(name))
                            iSize = Integer.parseInt(parser.nextText());
                        else if ("LocURI".equals(name))
                            serverReplaceData.setStrURI(parser.nextText());
                        else if ("Data".equals(name))
                            serverReplaceData.setStrReplaceData(parser.nextText());
                        else if ("MoreData".equals(name))
                            isMoreData = true;
                    }
                }
                else if (eventCode == XmlPullParser.END_TAG && "Replace".equals(parser.getName())) {
                    if (isMoreData) {
                        if (mLODownHolder == null || !mLODownHolder.isSameSyncItem(serverReplaceData.getStrURI())) {
                            mLODownHolder = new LODownHolder(
                                    serverReplaceData.getStrCmdID(),
                                    serverReplaceData.getStrReplaceData(),
                                    serverReplaceData.getStrURI(),iSize);
                        } else {
                            // A middle chunk only grows the holder; no Replace is listed for it.
                            mLODownHolder.appendChunkData(serverReplaceData.getStrReplaceData());
                        }
                    } else {
                        if (mLODownHolder != null) {
                            if (mLODownHolder.isSameSyncItem(serverReplaceData.getStrURI())) {
                                mLODownHolder.appendChunkData(serverReplaceData.getStrReplaceData());
                            } else {
                                vServerReplace.add(serverReplaceData);
                            }
                            if (mLODownHolder.isSizeMatch()) {
                                serverReplaceData.setStrReplaceData(mLODownHolder.getAllChunkData());
                                vServerReplace.add(serverReplaceData);
                                mLODownHolder = null;
                            }
                        } else if (serverReplaceData != null) {
                            vServerReplace.add(serverReplaceData);
                        }
                    }
                    // Cleared so that the next Replace starts without a MoreData marker from this
                    // one.
                    isMoreData = false;
                }
                if (parser.getEventType() == XmlPullParser.END_TAG
                        && ("SyncBody".equals(parser.getName())
                                || "Final".equals(parser.getName()) || "SyncML"
                                    .equals(parser.getName())))
                    more = false;
                eventCode = parser.next();
            }
            PisaController.getInstance().setVReplaceData(vServerReplace);
        }
        catch (IOException e) {
            LogUtil.d("SyncML", TAG + ": line:609 IOException:" + e.toString());
            PisaController.getInstance().setBIsCancal(true);
        }
        catch (XmlPullParserException e) {
            e.printStackTrace();
            LogUtil.d("SyncML", TAG + ": line:1002 XmlPullParserException:" + e.toString());
            PisaController.getInstance().setBIsCancal(true);
        }
    }

    /**
     * Collects each Delete's CmdID and LocURI into a list for the controller; deletes carry no
     * data, so no chunk handling is needed. Like the Add and Replace parsers, it sets the final
     * flag on a Final start tag and keeps the parser afterwards.
     */
    public void parserSyncDeleteData(byte[] chr) {
        List<ServerDeleteDataInfo> vServerDelete = new ArrayList<ServerDeleteDataInfo>();
        ServerDeleteDataInfo serverDeleteData = null;
        try {
            if (parser == null)
                parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(new ByteArrayInputStream(chr), "utf-8");
            int eventCode = parser.getEventType();
            boolean more = true;
            while (eventCode != XmlPullParser.END_DOCUMENT && more) {
                if (eventCode == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    if(name.equals("Final")){
                        PisaController.getInstance().setBFinal(true);
                    }
                    if ("Delete".equals(name))
                        serverDeleteData = new ServerDeleteDataInfo();
                    else if (serverDeleteData != null && parser.getEventType() == XmlPullParser.START_TAG) {
                        // A later CmdID or LocURI inside the same Delete overwrites the earlier
                        // one, so a Delete with several items keeps only the last URI.
                        if ("CmdID".equals(name))
                            serverDeleteData.setStrCmdID(parser.nextText());
                        else if ("LocURI".equals(name))
                            serverDeleteData.setStrURI(parser.nextText());
                    }
                }
                else if (eventCode == XmlPullParser.END_TAG && "Delete".equals(parser.getName())
                        && serverDeleteData != null)
                    vServerDelete.add(serverDeleteData);
                if (parser.getEventType() == XmlPullParser.END_TAG
                        && ("SyncBody".equals(parser.getName())
                                || "Final".equals(parser.getName()) || "SyncML"
                                    .equals(parser.getName())))
                    more = false;
                eventCode = parser.next();
            }
            PisaController.getInstance().setVDeleteData(vServerDelete);
        }
        catch (IOException e) {
            LogUtil.d("SyncML", TAG + ": line:680 IOException:" + e.toString());
            PisaController.getInstance().setBIsCancal(true);
        }
        catch (XmlPullParserException e) {
            e.printStackTrace();
            LogUtil.d("SyncML", TAG + ": line:1186 XmlPullParserException:" + e.toString());
            PisaController.getInstance().setBIsCancal(true);
        }
    }

    /**
     * Writes the NumberOfChanges found inside a Sync element to the controller, and stops at the
     * first closing Sync, Final or SyncML tag.
     */
    public void parserSyncInfo(byte[] chr) {
        ServerCmdInfo serverCmd = null;
        try {
            if (parser == null)
                parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(new ByteArrayInputStream(chr), "utf-8");
            int eventCode = parser.getEventType();
            boolean more = true;
            while (eventCode != XmlPullParser.END_DOCUMENT && more) {
                if (eventCode == XmlPullParser.START_TAG) {
                    if ("Sync".equals(parser.getName()))
                        serverCmd = new ServerCmdInfo();
                    else if (serverCmd != null && parser.getEventType() == XmlPullParser.START_TAG) {
                        String name = parser.getName();
                        if ("CmdID".equals(name))
                            serverCmd.setStrSyncCmdID(parser.nextText());
                        else if ("NumberOfChanges".equals(name))
                            PisaController.getInstance().setStrNumberOfChanges(parser.nextText());
                    }
                }
                if (parser.getEventType() == XmlPullParser.END_TAG
                        && ("Sync".equals(parser.getName())
                                || "Final".equals(parser.getName()) || "SyncML"
                                    .equals(parser.getName())))
                    more = false;
                eventCode = parser.next();
            }
        }
        catch (IOException e) {
            LogUtil.d("SyncML", TAG + ": line:729 IOException:" + e.toString());
            PisaController.getInstance().setBIsCancal(true);
        }
        catch (XmlPullParserException e) {
            e.printStackTrace();
            LogUtil.d("SyncML", TAG + ": line:1317 XmlPullParserException:" + e.toString());
            PisaController.getInstance().setBIsCancal(true);
        }
    }

    /**
     * Tallies the command tags of a message on the controller's existing ServerCmdInfo. Each start
     * tag named Alert, Add, Replace, Delete or Sync, at any depth, is appended in order to the
     * command list and raises its counter. For example, an Alert followed by a Sync holding two
     * Adds and a Delete gives the list Alert, Sync, Add, Add, Delete, with alert 1, sync 1, add 2,
     * delete 1 and replace 0.
     */
    public void parseServerSyncCmd(byte[] chr) {
        int iAddCount = 0,iAlertCount = 0,iDeleteCount = 0,iReplaceCount = 0,iSyncCount = 0;
        // getServerCmd must return an object here, as parserSyncInit leaves it after finding an
        // Alert. With null, the first setter throws NullPointerException before the try block.
        ServerCmdInfo serverCmd = PisaController.getInstance().getServerCmd();
        // Counters and the list are reset first, so counts from an earlier message do not carry
        // into this one.
        serverCmd.setAddCount(iAddCount);
        serverCmd.setAlertCount(iAlertCount);
        serverCmd.setSyncCount(iSyncCount);
        serverCmd.setReplaceCount(iReplaceCount);
        serverCmd.setDeleteCount(iDeleteCount);
        serverCmd.getStrCmd().clear();
        try {
            if (parser == null)
                parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(new ByteArrayInputStream(chr), "utf-8");
            int eventCode = parser.getEventType();
            boolean more = true;
            // No stop tag is checked; the loop runs to end of document, so the whole message is
            // counted.
            while (eventCode != XmlPullParser.END_DOCUMENT && more) {
                switch (parser.getEventType()) {
                case XmlPullParser.END_DOCUMENT:
                    more = false;
                    break;
                case XmlPullParser.START_TAG:
                    if (parser.getName() != null) {
                        if (parser.getName().equals("Alert")) {
                            // Each counter is stored right after it is raised, so if an exception
                            // stops the walk, the stored counts still match the partial list.
                            serverCmd.getStrCmd().add("Alert");
                            iAlertCount++;
                            serverCmd.setAlertCount(iAlertCount);
                        }
                        if (parser.getName().equals("Add")) {
                            serverCmd.getStrCmd().add("Add");
                            iAddCount++;
                            serverCmd.setAddCount(iAddCount);
                        }
                        if (parser.getName().equals("Replace")) {
                            serverCmd.getStrCmd().add("Replace");
                            iReplaceCount++;
                            serverCmd.setReplaceCount(iReplaceCount);
                        }
                        if (parser.getName().equals("Delete")) {
                            serverCmd.getStrCmd().add("Delete");
                            iDeleteCount++;
                            serverCmd.setDeleteCount(iDeleteCount);
                        }
                        if (parser.getName().equals("Sync")) {
                            serverCmd.getStrCmd().add("Sync");
                            iSyncCount++;
                            serverCmd.setSyncCount(iSyncCount);
                        }
                    }
                    break;
                }
                eventCode = parser.next();
            }
        }
        catch (XmlPullParserException e) {
            e.printStackTrace();
            LogUtil.d("SyncML", TAG + ": line:1452 XmlPullParserException:" + e.toString());
            PisaController.getInstance().setBIsCancal(true);
        }
        catch (IOException e) {
            // Logged like the parser error above; it also sets the cancel flag and leaves the
            // tally partial.
            e.printStackTrace();
            LogUtil.d("SyncML", TAG + ": line:1457 XmlPullParserException:" + e.toString());
            PisaController.getInstance().setBIsCancal(true);

        }
    }
}
