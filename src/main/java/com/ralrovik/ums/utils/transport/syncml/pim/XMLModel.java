/*
 * Builds the SyncML XML fragments for a reply message: Status elements that acknowledge the
 * server's Sync, Alert, Add, Replace and Delete commands, and a Map element that pairs ids. The
 * constructor copies the header, the command counts and the Add/Replace/Delete lists from the
 * PisaController singleton, so an instance reflects the controller state at construction time.
 * Each Status element takes the controller's current command id and stores it back incremented, so
 * ids stay consecutive across calls. The database path is "./con" for the membank server type and
 * "./contact" otherwise.
 */
package com.ralrovik.ums.utils.transport.syncml.pim;

import com.ralrovik.ums.utils.transport.syncml.pim.bean.IDMapModel;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.ServerAddDataInfo;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.ServerCmdInfo;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.ServerDeleteDataInfo;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.ServerReplaceDataInfo;
import com.ralrovik.ums.utils.transport.syncml.logic.SyncContactManager;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.SyncHeader;

import java.util.ArrayList;
import java.util.List;

public class XMLModel {
	private SyncHeader syncHeader = null;
	private ServerCmdInfo serverCmd = null;
	private List<ServerAddDataInfo> vAdd = null;
	private List<ServerReplaceDataInfo> vReplace;
	private List<ServerDeleteDataInfo> vDelete;

	public XMLModel() {
		syncHeader = PisaController.getInstance().getSyncHeader();
		serverCmd = PisaController.getInstance().getServerCmd();
		// The cast requires the controller to hold an ArrayList here; any other List
		// implementation throws ClassCastException when the object is constructed.
		vAdd = (ArrayList<ServerAddDataInfo>) PisaController.getInstance().getVAddData();
		vReplace = PisaController.getInstance().getVReplaceData();
		vDelete = PisaController.getInstance().getVDeleteData();
	}

	/**
	 * 创建Status命令的xml片段
	 * 
	 */
	public String createStatus() {
		// Appends Status elements in a fixed order: Sync, then Alert, then one element for each
		// Add, Replace and Delete entry, each answering with code 200. Returns an empty string
		// when every count is zero.
		StringBuffer temp = new StringBuffer();

		// Status(Sync)
		if (serverCmd.getSyncCount() != 0) {
			temp.append("<Status>");
			// Reads, uses and writes back the shared counter. With the counter at 5, this element
			// gets CmdID 5 and the next command gets 6.
			int iCmdID = PisaController.getInstance().getICmdID();
			temp.append("<CmdID>" + iCmdID + "</CmdID>");
			iCmdID++;
			PisaController.getInstance().setICmdID(iCmdID);
			// MsgRef is the header message id minus one; for example, a header id of 4 gives
			// MsgRef 3.
			temp.append("<MsgRef>" + (syncHeader.getIMsgID() - 1) + "</MsgRef>");
			// The Sync acknowledgement always refers to command 2, whereas the Alert status takes
			// its CmdRef from the server command.
			temp.append("<CmdRef>" + 2 + "</CmdRef>");
			temp.append("<Cmd>Sync</Cmd>");

			if (PisaController.getInstance().getServerType() == SyncContactManager.SYNC_SERVER_TYPE_MEMBANK) {
				temp.append("<TargetRef>" + "./con"
						+ "</TargetRef>");
				temp.append("<SourceRef>" + "./con"
						+ "</SourceRef>");
			} else {
				temp.append("<TargetRef>" + "./contact"
						+ "</TargetRef>");
				temp.append("<SourceRef>" + "./contact"
						+ "</SourceRef>");
			}
			temp.append("<Data>200</Data>");

			temp.append("</Status>");
		}

		// Status(Alert)
		if (serverCmd.getAlertCount() != 0) {
			temp.append("<Status>");
			int iCmdID = PisaController.getInstance().getICmdID();
			temp.append("<CmdID>" + iCmdID + "</CmdID>");
			iCmdID++;
			PisaController.getInstance().setICmdID(iCmdID);
			temp.append("<MsgRef>" + (syncHeader.getIMsgID() - 1) + "</MsgRef>");
			temp.append("<CmdRef>" + serverCmd.getStrAlertCmdID() + "</CmdRef>");
			temp.append("<Cmd>Alert</Cmd>");
			if (PisaController.getInstance().getServerType() == SyncContactManager.SYNC_SERVER_TYPE_MEMBANK) {
				temp.append("<TargetRef>" + "./con"
						+ "</TargetRef>");
				temp.append("<SourceRef>" + "./con"
						+ "</SourceRef>");
			} else {
				temp.append("<TargetRef>" + "./contact"
						+ "</TargetRef>");
				temp.append("<SourceRef>" + "./contact"
						+ "</SourceRef>");
			}
			temp.append("<Data>200</Data>");
			// The Alert acknowledgement echoes the server's Next anchor inside an Item.
			temp.append("<Item><Data>");
			temp.append("<Anchor>");
			temp.append("<Next>" + serverCmd.getStrNext() + "</Next>");
			temp.append("</Anchor></Data></Item>");

			temp.append("</Status>");
		}

		// Status(Add)
		if (!(serverCmd.getAddCount() == 0 || vAdd == null)) {
			for (int i = 0; i < vAdd.size(); i++) {
				ServerAddDataInfo add = vAdd.get(i);
				temp.append("<Status>");
				int iCmdID = PisaController.getInstance().getICmdID();
				temp.append("<CmdID>" + iCmdID + "</CmdID>");
				iCmdID++;
				PisaController.getInstance().setICmdID(iCmdID);
				temp.append("<MsgRef>" + (syncHeader.getIMsgID() - 1)
						+ "</MsgRef>");
				temp.append("<CmdRef>" + add.getStrCmdID() + "</CmdRef>");
				temp.append("<Cmd>Add</Cmd>");
				temp.append("<SourceRef>" + add.getStrURI() + "</SourceRef>");
				temp.append("<Data>200</Data>");
				temp.append("</Status>");
			}
		}

		// Status(Replace)
		if (serverCmd.getReplaceCount() != 0) {

			// Only the replace count gates this loop; the number of elements comes from the
			// Replace list's size.
			for (int i = 0; i < vReplace.size(); i++) {
				ServerReplaceDataInfo replace = vReplace.get(i);
				temp.append("<Status>");
				int iCmdID = PisaController.getInstance().getICmdID();
				temp.append("<CmdID>" + iCmdID + "</CmdID>");
				iCmdID++;
				PisaController.getInstance().setICmdID(iCmdID);
				temp.append("<MsgRef>" + (syncHeader.getIMsgID() - 1)
						+ "</MsgRef>");
				temp.append("<CmdRef>" + replace.getStrCmdID() + "</CmdRef>");
				temp.append("<Cmd>Replace</Cmd>");
				temp.append("<SourceRef>" + replace.getStrURI() + "</SourceRef>");
				temp.append("<Data>200</Data>");
				temp.append("</Status>");
			}
		}

		// Status(Delete)
		if (serverCmd.getDeleteCount() != 0) {

			// As with Replace, the count gates the loop and the Delete list's size sets the number
			// of elements.
			for (int i = 0; i < vDelete.size(); i++) {
				ServerDeleteDataInfo replace = vDelete.get(i);
				temp.append("<Status>");
				int iCmdID = PisaController.getInstance().getICmdID();
				temp.append("<CmdID>" + iCmdID + "</CmdID>");
				iCmdID++;
				PisaController.getInstance().setICmdID(iCmdID);
				temp.append("<MsgRef>" + (syncHeader.getIMsgID() - 1)
						+ "</MsgRef>");
				temp.append("<CmdRef>" + replace.getStrCmdID() + "</CmdRef>");
				temp.append("<Cmd>Delete</Cmd>");
				temp.append("<SourceRef>" + replace.getStrURI() + "</SourceRef>");
				temp.append("<Data>200</Data>");
				temp.append("</Status>");
			}
		}

		return temp.toString();
	}

	/**
	 * Emits one Map element. It contains a MapItem for each IDMapModel, with the local URI as
	 * Target and the uid as Source, but only when the server sent adds and the controller holds a
	 * map list. Otherwise it returns a Map that carries only the CmdID and the database URIs.
	 */
	public String createMap() {
		StringBuffer temp = new StringBuffer();
		temp.append("<Map>");
		// The command id is read here but not incremented, unlike in createStatus.
		int iCmdID = PisaController.getInstance().getICmdID();
		temp.append("<CmdID>" + iCmdID + "</CmdID>");
		String strDB = PisaController.getInstance().getServerType() == SyncContactManager.SYNC_SERVER_TYPE_MEMBANK ? "./con" : "./contact";
		temp.append("<Target><LocURI>" + strDB + "</LocURI></Target>");
		temp.append("<Source><LocURI>" + strDB + "</LocURI></Source>");

		if (serverCmd.getAddCount() != 0) {
			// Like the constructor, this cast requires the controller's map list to be an
			// ArrayList.
			ArrayList<IDMapModel> mapID = (ArrayList<IDMapModel>) PisaController
					.getInstance().getVMapID();
			if (mapID != null) {
				for (int i = 0; i < mapID.size(); i++) {
					IDMapModel map = mapID.get(i);
					temp.append("<MapItem>");
					temp.append("<Target><LocURI>" + map.getStrLocURI()
							+ "</LocURI></Target>");
					temp.append("<Source><LocURI>" + map.getStrUid()
							+ "</LocURI></Source>");
					temp.append("</MapItem>");
				}
			}
		}
		temp.append("</Map>");

		return temp.toString();
	}

}
