/*
 * Keeps one process-wide list of CRC entries, refilled from the contact database and handed to the
 * PisaController. Call readCRC before the controller needs its old CRC info, since that is the
 * only place the list reaches the controller. setVCrc replaces the list without telling the
 * controller.
 */
package com.ralrovik.ums.utils.transport.syncml.pim;

import android.content.Context;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.utils.db.ContactDbHelper;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.CRCInfo;

import java.util.ArrayList;
import java.util.List;

public final class CRCStore {

	private Context context;
	private static CRCStore instance = null;
	private List<CRCInfo> vCrc = null;

	private CRCStore(Context context) {
		vCrc = new ArrayList<CRCInfo>();
		this.context = context;
	}

	/**
	 * Created on first call under the class lock, so concurrent first callers get the same
	 * instance built from the application context.
	 */
	public static synchronized CRCStore getInstance() {
		if (instance == null) {
			instance = new CRCStore(RalroVikDroid.getContext());
		}
		return instance;
	}

	// serverType 1 reads the CRC list, any other value the memory CRC list
	public void readCRC(int serverType) {
		if (serverType == 1) {
			vCrc = ContactDbHelper.getInstance(null).readCrcList();
		} else {
			vCrc = ContactDbHelper.getInstance(null).readMemCrcList();
		}
		// Passes the newly read list to the controller as its old CRC info, so controller and
		// store refer to the list just loaded.
		PisaController.getInstance().setVoldCRCInfo(vCrc);
	}

	public void slowSyncUpdateCRC() {
	}

	/**
	 * @param vCrc
	 *            the vCrc to set
	 */
	public void setVCrc(List<CRCInfo> vCrc) {
		this.vCrc = vCrc;
	}
}
