/*
 * Holds the state of one contact sync run in a single lazily created instance, and drives the run
 * through startSync. startSync picks the server type and a mode string, then runs a new
 * SyncManager with the caller's callback. It then clears the PIM data and the temporary data held
 * here. Between those steps, other sync classes read and write the shared state through the many
 * getters and setters, so every run sees the same object. Lists are cleared in place rather than
 * replaced, and several getters create their object on first access.
 */
package com.ralrovik.ums.utils.transport.syncml.pim;

import android.content.Context;

import com.ralrovik.ums.utils.HttpUtil;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;
import com.ralrovik.ums.utils.impl.ActionHandlerListener.ActionTypes;
import com.ralrovik.ums.utils.transport.syncml.logic.SyncContactManager;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.CRCInfo;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.ContactBean;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.ContactsInfo;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.FastVcardInfo;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.IDMapModel;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.OperationInfo;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.RegisterResultInfo;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.ServerAddDataInfo;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.ServerCmdInfo;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.ServerDeleteDataInfo;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.ServerHeaderInfo;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.ServerReplaceDataInfo;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.ServerStatusInfo;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.SyncHeader;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.SysOptionModel;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.VcardInfo;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.VersionInfo;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * 同步全局静态算法控制类
 */
public final class PisaController {
	/**
	 * Both test switches are compile-time constants set to false, so any branch guarded by them
	 * elsewhere is compiled out.
	 */
	public static final boolean B_TEST_PHONE = false;
	public static final boolean B_TEST_MODEL = false;
	/**
	 * Only getInstance assigns this field, and the constructor is private, so any instance that
	 * exists is this one.
	 */
	private static PisaController controller = null;

	/**
	 * Replaced by a new SyncManager on every startSync call and kept after the run returns, so it
	 * refers to the most recent run.
	 */
	private SyncManager sm;

	/**
	 * True only between the start and the normal end of startSync; isBusy exposes it so callers
	 * can tell a run is in progress.
	 */
	private boolean busy = false;

	private PisaController() {
	}

	/**
	 * Synchronized so that two threads calling it at once cannot both see null and create two
	 * controllers; the fields themselves are read and written without locking.
	 */
	public static synchronized PisaController getInstance() {
		if (controller == null)
			controller = new PisaController();
		return controller;
	}

	/**
	 * Holds SYNC_SERVER_TYPE_MEMBANK or SYNC_SERVER_TYPE_CAB when set by startSync, and keys the
	 * last-sync-time lookup for the automatic mode choice.
	 */
	private int serverType;

	/**
	 * Runs one sync on the calling thread and returns only when it ends, so it should not be
	 * called on a thread that must stay responsive. It returns true unless the cancel flag from
	 * setBIsCancal is set when sync finishes, and it never resets that flag itself.
	 */
	public boolean startSync(ActionTypes action, Context context, ActionHandlerListener syncResultCallBack, int syncType, int iServerType) {
		// Set before any other step, so isBusy already reports true while the mode is being
		// chosen.
		busy = true;
		// Any server type other than MEMBANK is treated as CAB; for example, an unknown value 7
		// still syncs against the CAB server.
		if (iServerType == SyncContactManager.SYNC_SERVER_TYPE_MEMBANK) {
			controller.setServerType(SyncContactManager.SYNC_SERVER_TYPE_MEMBANK);
		} else {
			controller.setServerType(SyncContactManager.SYNC_SERVER_TYPE_CAB);
		}
		// For these three actions the caller's alert code picks the mode. For example,
		// ALERT_CODE_REFRESH_FROM_CLIENT gives "backUp". A code matching none of the four branches
		// leaves strFunc at whatever value an earlier run or setter left.
		if (action == ActionTypes.CAB_SYNC || action == ActionTypes.BACKUP_CONTACT
				|| action == ActionTypes.RESTORE_CONTACT) {
			if (syncType == SyncContactManager.ALERT_CODE_FAST) {
				controller.setStrFunc("fast");
			} else if (syncType == SyncContactManager.ALERT_CODE_SLOW) {
				controller.setStrFunc("renew");
			} else if (syncType == SyncContactManager.ALERT_CODE_REFRESH_FROM_CLIENT) {
				controller.setStrFunc("backUp");
			} else if (syncType == SyncContactManager.ALERT_CODE_ONE_WAY_FROM_SERVER) {
				controller.setStrFunc("restore");
			}
		} else {
			// For other actions the mode comes from stored history: a last sync time for this
			// server type other than DEFAULT_LASTTIME means an earlier sync finished, so "fast" is
			// chosen; otherwise a full "renew" runs. This must follow setServerType, because
			// getServerType selects which stored time is read.
			if (!DataStore.getInstance().readLastTime(controller.getServerType()).equals(ConstValue.DEFAULT_LASTTIME)) {
				controller.setStrFunc("fast");
			} else {
				controller.setStrFunc("renew");
			}
		}
		// The SyncManager is built only after strFunc and serverType are set, so any read of them
		// during the run sees this run's values.
		sm = new SyncManager(context, action);
		// 开始同步
		sm.sync(syncResultCallBack);
		// Clears data only after sync has returned, so nothing the run still needs is removed
		// early. If sync throws, this and the later steps are skipped, busy stays true and the
		// temporary lists keep their contents.
		sm.clearPimData();
		// 同步完成 ，清空控制器中的临时数据
		controller.clearAllTempData();
		// Reset only on the normal path, after both clean-up calls, so isBusy stays true until the
		// clean-up is done.
		busy = false;
		// The return reflects cancellation, not whether the server accepted the data.
		return !bIsCancal;
	}

	/**
	 * SyncManager类控制算法的临时类 (系统设置临时类)
	 */
	private SysOptionModel model = null;

	/**
	 * SyncManager类控制算法的临时类 (联系人同步临时类)
	 */
	private ContactsInfo contactInfo = null;
	/**
	 * SyncManager类控制算法的临时类 (同步头信息临时类)
	 */
	private SyncHeader syncHeader = null;
	/**
	 * SyncManager类控制算法的临时类 (同步头版本信息)
	 */

	private VersionInfo versionInfo = null;
	/**
	 * SyncManager类控制算法的临时类 (操作的版本)
	 */
	private OperationInfo operationInfo = null;
	/**
	 * SyncManager类控制算法的临时类 (激活返回结果信息)
	 */
	private RegisterResultInfo reResultInfo = null;
	/**
	 * SyncManager类控制算法的临时类 (服务端头信息)
	 */
	private ServerHeaderInfo serverHeader = null;
	/**
	 * SyncManager类控制算法的临时类 (服务端返回指令信息)
	 */
	private ServerCmdInfo serverCmd = null;
	/**
	 * SyncManager类控制算法的临时类 (通讯录的信息)
	 */
	private List<VcardInfo> vContactsInfo = null;
	/**
	 * SyncManager类控制算法的临时类 (联系人)
	 */
	private List<ContactBean> vContactList = null;
	/**
	 * SyncManager类控制算法的临时类 (最后的SYNC交换的内容)
	 */
	private int strContent = 0;
	/**
	 * SyncManager类控制算法的临时类 (状态信息)
	 */
	private List<ServerStatusInfo> vStatusInfo = null;

	/**
	 * SyncManager类控制算法的临时类 (需要进行修改操作的临时内容)
	 */

	private List<ServerReplaceDataInfo> vReplaceData = null;
	/**
	 * SyncManager类控制算法的临时类 (需要添加操作的临时内容)
	 */

	private List<ServerAddDataInfo> vAddData = null;

	/**
	 * Holds the server's delete commands for the current run; clearAllTempData empties it in
	 * place, so it stays non-null once set.
	 */
	private List<ServerDeleteDataInfo> vDeleteData = null;
	/**
	 * SyncManager类控制算法的临时类 (状态信息URI)
	 */
	private String strRespURI = null;
	/**
	 * SyncManager类控制算法的临时类 (保存回应的信息)
	 */
	private String strSyncStatus = null;
	/**
	 * SyncManager类控制算法的临时类 (类型选择)
	 */
	private String strFunc = null;
	/**
	 * SyncManager类控制算法的临时类 (成功的计数器)
	 */
	private int iSuccCount = 0;
	/**
	 * SyncManager类控制算法的临时类 (计数器)
	 */
	private int iContactIndex = 0;

	/**
	 * Starts as true, unlike most flags here, which start false.
	 */
	private boolean bSyncData = true;

	private boolean bGetData = false;

	private int iCmdID = 0;
	private int iCount = 0;
	private int iCountSucc = 0;
	
	/**
	 * The fast-sync counters and the contact add, delete and replace counters are plain ints that
	 * nothing in this class resets, so a value from one run stays until a caller sets it again.
	 */
	private int iFastAdd = 0;
	private int iFastDelete = 0;
	private int iFastReplace = 0;

	private int iAddContact = 0;
	private int iDelContact = 0;
	private int iRepContact = 0;

	public int getIFastAdd() {
		return iFastAdd;
	}

	public void setIFastAdd(int fastAdd) {
		iFastAdd = fastAdd;
	}

	public int getIFastDelete() {
		return iFastDelete;
	}

	public void setIFastDelete(int fastDelete) {
		iFastDelete = fastDelete;
	}

	public int getIFastReplace() {
		return iFastReplace;
	}

	public void setIFastReplace(int fastReplace) {
		iFastReplace = fastReplace;
	}

	public int getIDelContact() {
		return iDelContact;
	}

	public void setIDelContact(int delContact) {
		iDelContact = delContact;
	}

	public int getIRepContact() {
		return iRepContact;
	}

	public void setIRepContact(int repContact) {
		iRepContact = repContact;
	}

	private String strHelp = null;

	/**
	 * clearAllTempData empties this list after each run, but the list object itself is kept.
	 */
	private List<IDMapModel> vMapID = null;
	private boolean bFinal = false;
	/**
	 * Copies HttpUtil.isGZIP once, when the singleton is created; isBXmlTrans does not read this
	 * field.
	 */
	private boolean bXmlTrans = HttpUtil.isGZIP;
	private boolean bBackInfo = false;
	/**
	 * Checked by startSync for its return value; it is changed only through setBIsCancal.
	 */
	private boolean bIsCancal = false;
	private boolean bGetInfoCancal = false;
	private boolean bGetInfoThread = false;
	private String strPhoneNum = "";
	private int strInfoUp = 0;
	private boolean bRenewed = false;
	private boolean bRenewInfo = false;
	private boolean bWarnImage = false;
	private boolean bPreRequestRun = false;
	private boolean bPop = false;
	private boolean bNumChange = false;
	/**
	 * Kept as a string starting at "0" rather than an int, so callers must parse it to use it in
	 * arithmetic.
	 */
	private String strNumberOfChanges = "0";
	private boolean bBackRenew = false;
	private boolean bMainView = false;
	private boolean bNoUpdateGo = false;
	private String strPreUp = "";
	private String strPreDown = "";
	private boolean bUpdataRetrun = false;
	private boolean bMainThread = false;
	private boolean bSyncInit = false;
	private int iWaitingCount = 0;
	/**
	 * The only collection created at construction, so getHashtable returns non-null unless
	 * setHashtable has stored null.
	 */
	private Hashtable<String, VcardInfo> hashtable = new Hashtable<String, VcardInfo>();
	private List<CRCInfo> voldCRCInfo = null;
	private List<CRCInfo> vnewCRCInfo = null;
	private List<Long> vContactIdInfo = null;
	private boolean bOneMainView = false;
	private List<FastVcardInfo> vFastData = null;
	private String strCurTime = "";
	private List<String> delContactIds = null;
	private List<String> addContactIds = null;
	private boolean bWait = false;
	private boolean bFast = false;
	private int iHeight = 0;
	private int iWidth = 0;
	/**
	 * Starts as true, like bSyncData and bNeedLocalAnalysis below; every other flag in this block
	 * starts false.
	 */
	private boolean bPasswordThread = true;
	private boolean cancel = false;
	private String strFellowState = "";
	private String strFellowInfo = "";
	private String strHost = "";
	private String password = "";
	private boolean isBSendDataMap = false;
	/**
	 * Defaults to true, so before setBNeedAnalysis is called isNeedAnalysis reports that local
	 * analysis is needed.
	 */
	private boolean bNeedLocalAnalysis = true;

	/**
	 * The progress, stop and empty-name values below are also left alone by clearAllTempData and
	 * persist across runs.
	 */
	private int mStopSyncNum = 0;
	private boolean bStopCompareContacts = false;

	private int progressValue = 0;

	private int emptyNameCount = 0;

	public int getmStopSyncNum() {
		return mStopSyncNum;
	}

	public void setmStopSyncNum(int mStopSyncNum) {
		this.mStopSyncNum = mStopSyncNum;
	}

	public int getEmptyNameCount() {
		return emptyNameCount;
	}

	public void setEmptyNameCount(int emptyNameCount) {
		this.emptyNameCount = emptyNameCount;
	}

	/**
	 * Creates an empty SysOptionModel on first call, so it never returns null, even after
	 * setModel(null); the next call simply builds a new one. The getters for contact info, sync
	 * header, operation, version, server header, register result and server command use the same
	 * rule.
	 */
	public SysOptionModel getModel() {
		if (model == null)
			model = new SysOptionModel();
		return model;
	}

	public void setModel(SysOptionModel model) {
		this.model = model;
	}

	public ContactsInfo getContactInfo() {
		if (contactInfo == null)
			contactInfo = new ContactsInfo();
		return contactInfo;
	}

	public void setContactInfo(ContactsInfo contactModel) {
		this.contactInfo = contactModel;
	}

	public SyncHeader getSyncHeader() {
		if (syncHeader == null)
			syncHeader = new SyncHeader();
		return syncHeader;
	}

	public void setSyncHeader(SyncHeader syncHeader) {
		this.syncHeader = syncHeader;
	}

	public OperationInfo getOperationInfo() {
		if (operationInfo == null)
			operationInfo = new OperationInfo();
		return operationInfo;
	}

	public void setOperationInfo(OperationInfo operationInfo) {
		this.operationInfo = operationInfo;
	}

	public VersionInfo getVersionInfo() {
		if (versionInfo == null)
			versionInfo = new VersionInfo();
		return versionInfo;
	}

	public void setVersionInfo(VersionInfo versionInfo) {
		this.versionInfo = versionInfo;
	}

	public ServerHeaderInfo getServerHeader() {
		if (serverHeader == null)
			serverHeader = new ServerHeaderInfo();
		return serverHeader;
	}

	public void setServerHeader(ServerHeaderInfo serverHeader) {
		this.serverHeader = serverHeader;
	}

	public RegisterResultInfo getReResultInfo() {
		if (reResultInfo == null)
			reResultInfo = new RegisterResultInfo();
		return reResultInfo;
	}

	public void setReResultInfo(RegisterResultInfo reResultInfo) {
		this.reResultInfo = reResultInfo;
	}

	public ServerCmdInfo getServerCmd() {
		if (serverCmd == null)
			serverCmd = new ServerCmdInfo();
		return serverCmd;
	}

	public void setServerCmd(ServerCmdInfo serverCmd) {
		this.serverCmd = serverCmd;
	}

	/**
	 * Unlike the object getters above, this and most list getters return the stored reference as
	 * is, so they return null until a setter has given them a list.
	 */
	public List<VcardInfo> getVContactsInfo() {
		return vContactsInfo;
	}

	public void setVContactsInfo(List<VcardInfo> contactsInfo) {
		vContactsInfo = contactsInfo;
	}

	public List<ContactBean> getVContactList() {
		return vContactList;
	}

	public void setVContactList(List<ContactBean> vContactList) {

		this.vContactList = vContactList;
	}

	/**
	 * Empties the list in place instead of replacing it, so any holder of the same reference sees
	 * it empty; a null or already-empty list is left as it is.
	 */
	public void clearVContactsInfo() {
		if (vContactsInfo != null) {
			if (vContactsInfo.size() > 0) {
				vContactsInfo.clear();
			}
		}
	}

	public List<ServerStatusInfo> getVStatusInfo() {
		return vStatusInfo;
	}

	public void setVStatusInfo(List<ServerStatusInfo> statusInfo) {
		vStatusInfo = statusInfo;
	}

	public List<ServerAddDataInfo> getVAddData() {
		return vAddData;
	}

	public void setVAddData(List<ServerAddDataInfo> addData) {
		vAddData = addData;
	}

	public List<ServerReplaceDataInfo> getVReplaceData() {
		return vReplaceData;
	}

	public void setVReplaceData(List<ServerReplaceDataInfo> replaceData) {
		vReplaceData = replaceData;
	}

	/**
	 * Despite the str prefix this is an int, starting at 0.
	 */
	public int getStrContent() {
		return strContent;
	}

	public void setStrContent(int content) {
		this.strContent = content;
	}

	public String getStrRespURI() {
		return strRespURI;
	}

	public void setStrRespURI(String respURI) {
		this.strRespURI = respURI;
	}

	public String getStrSyncStatus() {
		return strSyncStatus;
	}

	public void setStrSyncStatus(String syncStatus) {
		this.strSyncStatus = syncStatus;
	}

	/**
	 * Returns one of "fast", "renew", "backUp" or "restore" after startSync has chosen a mode, or
	 * null if it was never set.
	 */
	public String getStrFunc() {
		return strFunc;
	}

	public void setStrFunc(String func) {
		this.strFunc = func;
	}

	public int getISuccCount() {
		return iSuccCount;
	}

	public void setISuccCount(int succCount) {
		this.iSuccCount = succCount;
	}

	public int getIContactIndex() {
		return iContactIndex;
	}

	public void setIContactIndex(int contactIndex) {
		this.iContactIndex = contactIndex;
	}

	public boolean isBSyncData() {
		return bSyncData;
	}

	public void setBSyncData(boolean syncData) {
		this.bSyncData = syncData;
	}

	public int getICmdID() {
		return iCmdID;
	}

	public void setICmdID(int cmdID) {
		this.iCmdID = cmdID;
	}

	public boolean isBGetData() {
		return bGetData;
	}

	public void setBGetData(boolean getData) {
		this.bGetData = getData;
	}

	public int getICount() {
		return iCount;
	}

	public void setICount(int count) {
		this.iCount = count;
	}

	public String getStrHelp() {
		return strHelp;
	}

	public void setStrHelp(String help) {
		this.strHelp = help;
	}

	public List<IDMapModel> getVMapID() {
		return vMapID;
	}

	public void setVMapID(List<IDMapModel> mapID) {
		vMapID = mapID;
	}

	public boolean isBFinal() {
		return bFinal;
	}

	public void setBFinal(boolean final1) {
		bFinal = final1;
	}

	/**
	 * The result is recomputed on each call from the current HttpUtil.isGZIP and negated; for
	 * example, isGZIP true gives false, whatever setBXmlTrans stored.
	 */
	public boolean isBXmlTrans() {
		return !(HttpUtil.isGZIP);
	}

	public void setBXmlTrans(boolean xmlTrans) {
		bXmlTrans = xmlTrans;
	}

	/**
	 * Read by startSync after the run to decide its return value.
	 */
	public boolean isBIsCancal() {
		return bIsCancal;
	}

	public void setBIsCancal(boolean isCancal) {
		this.bIsCancal = isCancal;
	}

	public boolean isBWarnImage() {
		return bWarnImage;
	}

	public void setBWarnImage(boolean warnImage) {
		this.bWarnImage = warnImage;
	}

	public boolean isBRenewed() {
		return bRenewed;
	}

	public void setBRenewed(boolean renewed) {
		this.bRenewed = renewed;
	}

	public boolean isBRenewInfo() {
		return bRenewInfo;
	}

	public void setBRenewInfo(boolean renewInfo) {
		this.bRenewInfo = renewInfo;
	}

	public int getStrInfoUp() {
		return strInfoUp;
	}

	public void setStrInfoUp(int infoUp) {
		this.strInfoUp = infoUp;
	}

	public boolean isBBackRenew() {
		return bBackRenew;
	}

	public void setBBackRenew(boolean pop) {
		this.bBackRenew = pop;
	}

	public boolean isBMainView() {
		return bMainView;
	}

	public void setBMainView(boolean byCodeInfo) {
		this.bMainView = byCodeInfo;
	}

	public boolean isBNumChange() {
		return bNumChange;
	}

	public void setBNumChange(boolean numChange) {
		this.bNumChange = numChange;
	}

	public boolean isBPop() {
		return bPop;
	}

	public void setBPop(boolean pop) {
		this.bPop = pop;
	}

	public int getIAddContact() {
		return iAddContact;
	}

	public void setIAddContact(int addContact) {
		this.iAddContact = addContact;
	}

	public int getICountSucc() {
		return iCountSucc;
	}

	public void setICountSucc(int countSucc) {
		this.iCountSucc = countSucc;
	}

	public String getStrNumberOfChanges() {
		return strNumberOfChanges;
	}

	public void setStrNumberOfChanges(String strNumberOfChanges) {

		this.strNumberOfChanges = strNumberOfChanges;
	}

	public boolean isBGetInfoThread() {
		return bGetInfoThread;
	}

	public void setBGetInfoThread(boolean getInfoThread) {
		this.bGetInfoThread = getInfoThread;
	}

	public boolean isBGetInfoCancal() {
		return bGetInfoCancal;
	}

	public void setBGetInfoCancal(boolean getInfoCancal) {
		this.bGetInfoCancal = getInfoCancal;
	}

	public boolean isBNoUpdateGo() {
		return bNoUpdateGo;
	}

	public void setBNoUpdateGo(boolean noUpdateGo) {
		this.bNoUpdateGo = noUpdateGo;
	}

	public boolean isBPreRequestRun() {
		return bPreRequestRun;
	}

	public void setBPreRequestRun(boolean preRequestRun) {
		this.bPreRequestRun = preRequestRun;
	}

	public String getStrPreDown() {
		return strPreDown;
	}

	public void setStrPreDown(String preDown) {
		this.strPreDown = preDown;
	}

	public String getStrPreUp() {
		return strPreUp;
	}

	public void setStrPreUp(String preUp) {
		this.strPreUp = preUp;
	}

	public boolean isBBackInfo() {
		return bBackInfo;
	}

	public void setBBackInfo(boolean backInfo) {
		this.bBackInfo = backInfo;
	}

	public boolean isBUpdataRetrun() {
		return bUpdataRetrun;
	}

	public void setBUpdataRetrun(boolean updataRetrun) {
		this.bUpdataRetrun = updataRetrun;
	}

	public boolean isBMainThread() {
		return bMainThread;
	}

	public void setBMainThread(boolean mainThread) {
		this.bMainThread = mainThread;
	}

	public boolean isBSyncInit() {
		return bSyncInit;
	}

	public void setBSyncInit(boolean syncInit) {
		this.bSyncInit = syncInit;
	}

	public int getIWaitingCount() {
		return iWaitingCount;
	}

	public void setIWaitingCount(int waitingCount) {
		iWaitingCount = waitingCount;
	}

	public boolean isBOneMainView() {
		return bOneMainView;
	}

	public void setBOneMainView(boolean oneMainView) {
		this.bOneMainView = oneMainView;
	}

	public String getStrPhoneNum() {
		return strPhoneNum;
	}

	public void setStrPhoneNum(String strPhoneNum) {
		this.strPhoneNum = strPhoneNum;
	}

	/**
	 * Returns the live table, not a copy, so changes made by the caller are seen by every other
	 * user of the controller.
	 */
	public Hashtable<String, VcardInfo> getHashtable() {
		return hashtable;
	}

	public void setHashtable(Hashtable<String, VcardInfo> hashtable) {
		this.hashtable = hashtable;
	}

	/**
	 * Clears in place and skips null, like clearVContactsInfo; clearAllTempData runs the same
	 * step.
	 */
	public void clearHashTable() {
		if (hashtable != null) {
			if (hashtable.size() > 0) {
				hashtable.clear();
			}
		}
	}

	public List<CRCInfo> getVoldCRCInfo() {
		return voldCRCInfo;
	}

	public void setVoldCRCInfo(List<CRCInfo> voldCRCInfo) {
		this.voldCRCInfo = voldCRCInfo;
	}

	/**
	 * Creates an empty ArrayList on first call, so callers can append without a null check;
	 * getDelContactIds, getAddContactIds and getVnewCRCInfo follow the same pattern.
	 */
	public List<FastVcardInfo> getVFastData() {
		if (vFastData == null) {
			vFastData = new ArrayList<FastVcardInfo>();
		}
		return vFastData;
	}

	public void setVFastData(List<FastVcardInfo> fastData) {
		vFastData = fastData;
	}

	public void clearVFastData() {
		if (vFastData != null)
			if (vFastData.size() > 0)
				vFastData.clear();
	}

	public List<String> getDelContactIds() {
		if (delContactIds == null) {
			delContactIds = new ArrayList<String>();
		}
		return delContactIds;
	}

	public void setDelContactIds(List<String> delContactIds) {
		this.delContactIds = delContactIds;
	}

	public List<String> getAddContactIds() {
		if (addContactIds == null) {
			addContactIds = new ArrayList<String>();
		}
		return addContactIds;
	}

	public void setAddContactIds(List<String> addContactIds) {
		this.addContactIds = addContactIds;
	}

	public String getStrCurTime() {
		return strCurTime;
	}

	public void setStrCurTime(String strCurTime) {
		this.strCurTime = strCurTime;
	}

	public List<ServerDeleteDataInfo> getVDeleteData() {
		return vDeleteData;
	}

	public void setVDeleteData(List<ServerDeleteDataInfo> deleteData) {
		vDeleteData = deleteData;
	}

	public List<CRCInfo> getVnewCRCInfo() {
		if (vnewCRCInfo == null) {
			vnewCRCInfo = new ArrayList<CRCInfo>();
		}
		return vnewCRCInfo;
	}

	public void setVnewCRCInfo(List<CRCInfo> vnewCRCInfo) {
		this.vnewCRCInfo = vnewCRCInfo;
	}

	/**
	 * Returns null until set, and clearAllTempData leaves this list untouched, as it does
	 * vContactList.
	 */
	public List<Long> getVContactIdInfo() {
		return vContactIdInfo;
	}

	public void setVContactIdInfo(List<Long> voldCRCIDInfo) {
		this.vContactIdInfo = voldCRCIDInfo;
	}

	public boolean isBWait() {
		return bWait;
	}

	public void setBWait(boolean isInitCheck) {
		this.bWait = isInitCheck;
	}

	public boolean isBFast() {
		return bFast;
	}

	public void setBFast(boolean bFast) {
		this.bFast = bFast;
	}

	public boolean isBPasswordThread() {
		return bPasswordThread;
	}

	public void setBPasswordThread(boolean isPasswordThread) {
		this.bPasswordThread = isPasswordThread;
	}

	public int getIHeight() {
		return iHeight;
	}

	public void setIHeight(int height) {
		this.iHeight = height;
	}

	public int getIWidth() {
		return iWidth;
	}

	public void setIWidth(int width) {
		this.iWidth = width;
	}

	public boolean isCancel() {
		return cancel;
	}

	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}

	public String getStrFellowState() {
		return strFellowState;
	}

	public void setStrFellowState(String strFellowState) {
		this.strFellowState = strFellowState;
	}

	public String getStrFellowInfo() {
		return strFellowInfo;
	}

	public void setStrFellowInfo(String strFellowInfo) {
		this.strFellowInfo = strFellowInfo;
	}

	public String getStrHost() {
		return strHost;
	}

	public void setStrHost(String host) {
		this.strHost = host;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * There is no setter; only startSync changes this flag.
	 */
	public boolean isBusy() {
		return busy;
	}

	public boolean isBSendDataMap() {
		return isBSendDataMap;
	}

	public void setBSendDataMap(boolean bSendDataMap) {
		isBSendDataMap = bSendDataMap;
	}

	public int getServerType() {
		return serverType;
	}

	/**
	 * startSync overwrites this at the start of every run, so a value set here beforehand affects
	 * only code that reads it before that point.
	 */
	public void setServerType(int serverType) {
		this.serverType = serverType;
	}

	/**
	 * 记录主视图是否批量修改联系人
	 */
	public void setBNeedAnalysis(boolean needAnalysis) {
		// Stores the flag that isNeedAnalysis returns; nothing in this class resets it, so it
		// holds across runs.
		this.bNeedLocalAnalysis = needAnalysis;
	}

	/**
	 * 判断主视图是否批量修改联系人
	 */
	public boolean isNeedAnalysis() {
		return bNeedLocalAnalysis;
	}

	/**
	 * 记录用户对联系人备份的停止/暂停
	 */
	public void setBStopCompare(boolean bStop) {
		// Only stores the flag; this class never reads it, so stopping depends on callers checking
		// isBStopCompare.
		this.bStopCompareContacts = bStop;
	}

	/**
	 * 判断用户对联系人备份是否点击了停止/暂停按钮
	 */
	public boolean isBStopCompare() {
		return bStopCompareContacts;
	}

	/**
	 * A plain stored int with no range check; whatever scale it uses is set by the caller.
	 */
	public int getProgressValue() {
		return progressValue;
	}

	public void setProgressValue(int progressValue) {
		this.progressValue = progressValue;
	}

	// 清除控制器中的临时存储数据
	public void clearAllTempData() {

		// Each list is emptied in place and null lists are skipped, so list references held
		// elsewhere stay valid but empty. vContactList, vContactIdInfo, the bean objects, counters
		// and flags are not touched here and carry over into the next run.
		if (vAddData != null) {
			if (vAddData.size() > 0)
				vAddData.clear();
		}
		if (vDeleteData != null) {
			if (vDeleteData.size() > 0)
				vDeleteData.clear();
		}
		if (vReplaceData != null) {
			if (vReplaceData.size() > 0)
				vReplaceData.clear();
		}
		if (vStatusInfo != null) {
			if (vStatusInfo.size() > 0)
				vStatusInfo.clear();
		}
		if (vContactsInfo != null) {
			if (vContactsInfo.size() > 0)
				vContactsInfo.clear();
		}
		if (vMapID != null) {
			if (vMapID.size() > 0)
				vMapID.clear();
		}
		// The hashtable is cleared along with the lists so entries from one run cannot be found in
		// the next.
		if (hashtable != null) {
			if (hashtable.size() > 0) {
				hashtable.clear();
			}
		}
		if (voldCRCInfo != null) {
			if (voldCRCInfo.size() > 0) {
				voldCRCInfo.clear();
			}
		}
		if (vnewCRCInfo != null) {
			if (vnewCRCInfo.size() > 0) {
				vnewCRCInfo.clear();
			}
		}
		if (vFastData != null) {
			if (vFastData.size() > 0) {
				vFastData.clear();
			}
		}

		// These two lists were created by their lazy getters during the run; after clearing, the
		// same empty lists are reused next time.
		if (delContactIds != null) {
			if (delContactIds.size() > 0) {
				delContactIds.clear();
			}
		}
		if (addContactIds != null) {
			if (addContactIds.size() > 0) {
				addContactIds.clear();
			}
		}

	}

}
