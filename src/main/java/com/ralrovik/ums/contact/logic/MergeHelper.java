/*
 * Turns grouped contacts into a flat list of MergeContactBean rows for a merge screen, and reads
 * the user's choices back out. adapteAutoDate and adapteHandMergeData flatten the groups, tagging
 * each row with its group index, group size and first/last position. The hand-merge variant also
 * marks equal names and highlights phone numbers shared within a group. getSelectedContactId and
 * getNoSelectedContactId split a flattened list using a group-id-to-Boolean selection map.
 * getSelecedHandMerge picks contacts out of one group by people id. Each list or map passed in is
 * locked while it is read.
 */
package com.ralrovik.ums.contact.logic;

import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.contact.model.HandMergeBean;
import com.ralrovik.ums.contact.model.MergeContactBean;
import com.ralrovik.ums.utils.CountryCodeUtil;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.ContactBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MergeHelper {
	
	/**
	 * The group id is the index in the outer list, so a null inner list still uses up an index.
	 * For example, [[a,b,c], null, [d,e]] puts a, b and c in group 0 and d, e in group 2. a and d
	 * get UP_LINE, c and e get DOWN_LINE, and b keeps the type toMergeBean gave it.
	 */
	public static List<MergeContactBean> adapteAutoDate(List<List<ContactBean>> contactCIDList) {
		if (contactCIDList == null) {
			return null;
		}

		List<MergeContactBean> listData = new ArrayList<MergeContactBean>();
		
		synchronized(contactCIDList) {
			MergeContactBean bean;
			ContactBean contactBean;
			int groupSize = contactCIDList.size();
			
			for (int i = 0; i < groupSize; i++) {
				List<ContactBean> contactList = contactCIDList.get(i);
				if (contactList == null) {
					continue;
				}
				
				// groupSize is the inner list size, and it counts null entries even though they
				// produce no row.
				int childSize = contactList.size();
				for (int j=0; j < childSize; j++) {
					contactBean = contactList.get(j);
					if (contactBean == null) {
						continue;
					}
					
					// ADAPTER BEAN
					bean = contactBean.toMergeBean();
					
					bean.setGroupSize(childSize);
					bean.setGroupId(i);
					
					// In a one-contact group both conditions hold, but the else means only UP_LINE
					// is set.
					if(j == 0) {
						bean.setType(MergeContactBean.MergeLineType.UP_LINE);
					}
					else if (j == childSize - 1) {
						bean.setType(MergeContactBean.MergeLineType.DOWN_LINE);
					}
					
					// ADD
					listData.add(bean);
				}
			}
		}
		
		return listData;
	}
	
	/**
	 * Get selected contact cids by user
	 * @return <GROUP_ID, <CONTACT_CID_1, CONTACE_CID_2, CONTACT_CID_3, ....>>
	 */
	public static HashMap<Integer, List<String>> getSelectedContactId(List<MergeContactBean> autoMergeData, HashMap<Integer, Boolean> selectedGroupIds) {
		// Only groups flagged true are returned. For example, {0:true, 1:false, 2:true} yields
		// {0:[ids of group 0], 2:[ids of group 2]}. When every entry is true, including when the
		// map is empty, the AASManager duplicate flag is cleared as a side effect.
		if (autoMergeData == null || selectedGroupIds == null) {
			return null;
		}
		List<Integer> groupId = new ArrayList<Integer>();
		int totalGroupSize = 0;
		// 得到选择
		synchronized (selectedGroupIds) {
			Iterator<Map.Entry<Integer, Boolean>> iterator = selectedGroupIds.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<Integer, Boolean> entry = iterator.next();
				
				if (entry.getValue()) {
					groupId.add(entry.getKey());
				}
				// 得到总数
				totalGroupSize ++;
			}
		}
		// 全选 取消自动合并
		if (groupId.size() == totalGroupSize) {
			AASManager.getInstence().hasDuplicatedContacts = false;
		}
		
		List<String> contactId = new ArrayList<String>();
		HashMap<Integer, List<String>> groupCIDCheck = new HashMap<Integer, List<String>>();
		
		// group the contact ids of the selected groups
		synchronized (autoMergeData) {
			for (MergeContactBean bean : autoMergeData) {
				if (groupId.contains(bean.getGroupId())) {
					// Ids are appended in the order of autoMergeData, so each group's list keeps
					// the row order of the flattened list.
					if (groupCIDCheck.get(bean.getGroupId()) != null) {
						
						groupCIDCheck.get(bean.getGroupId()).add(bean.getContactId());
					} else {
						List<String> cidList = new ArrayList<String>();
						cidList.add(bean.getContactId());
						groupCIDCheck.put(bean.getGroupId(), cidList);
					}
					contactId.add(bean.getContactId());
				}
			}
		}
		
		return groupCIDCheck;
	}
	
	/**
	 * get not selected cid
	 */
	public static List<String> getNoSelectedContactId(List<MergeContactBean> autoMergeData, HashMap<Integer, Boolean> groupFilterList, boolean needCheck) {
		// With needCheck false, every row's contact id is returned and the map is ignored. With
		// needCheck true, the result holds ids of rows whose group is missing from the map or
		// mapped to false, and a null map returns null.
		if (autoMergeData == null) {
			return null;
		}
		List<String> noCheckIdList = new ArrayList<String>();
		
		if (!needCheck) {
			synchronized (autoMergeData) {
				for (MergeContactBean bean : autoMergeData) {
					noCheckIdList.add(bean.getContactId());
				}
			}
			
			return noCheckIdList;
		} else {
			if (groupFilterList == null) {
				return null;
			}
			
			List<Integer> groupId = new ArrayList<Integer>();
			
			// 得到选择
			synchronized (groupFilterList) {
				Iterator<Map.Entry<Integer, Boolean>> iterator = groupFilterList.entrySet().iterator();
				while (iterator.hasNext()) {
					Map.Entry<Integer, Boolean> entry = iterator.next();
					
					if (entry.getValue()) {
						groupId.add(entry.getKey());
					}
				}
			}
			
			// 获取未合并的名称
			synchronized (autoMergeData) {
				for (MergeContactBean bean : autoMergeData) {
					if (!groupId.contains(bean.getGroupId())) {
						noCheckIdList.add(bean.getContactId());
					}
				}
			}
			return noCheckIdList;
		}
	}
	
	// Hand Merge
	public static List<MergeContactBean> adapteHandMergeData(List<HandMergeBean> handMergeList) {
		
		if (handMergeList == null) {
			return null;
		}
		
		List<MergeContactBean> listData = new ArrayList<MergeContactBean>();
		
		synchronized(handMergeList) {
			MergeContactBean bean;
			ContactBean contactBean;
			int groupSize = handMergeList.size();
			
			for (int i = 0; i < groupSize; i++) {
				
				HandMergeBean handMergeBean = handMergeList.get(i);
				
				if (handMergeBean == null) {
					continue;
				}
				
				List<ContactBean> contactBeans = handMergeBean.getDataList();
				
				if (contactBeans == null) {
					continue;
				}
				
				// 同名 同号处理
				boolean isLightName = ContactMergeLogic.isNameAllEqual(contactBeans);
				List<String> samePhoneList = ContactMergeLogic.getSamePhoneNum(contactBeans);
				
				int childSize = contactBeans.size();
				for (int j=0; j < childSize; j++) {
					contactBean = contactBeans.get(j);
					if (contactBean == null) {
						continue;
					}
					
					// ADAPTER BEAN
					bean = contactBean.toMergeBean();
					
					// The group id is the index in handMergeList, so skipped null beans or null
					// data lists leave gaps in the ids.
					bean.setGroupId(i);
					bean.setGroupSize(childSize);
					
					if(j == 0) {
						bean.setType(MergeContactBean.MergeLineType.UP_LINE);
					}
					else if (j == childSize - 1) {
						bean.setType(MergeContactBean.MergeLineType.DOWN_LINE);
					}
					
					bean.setLightType(isLightName);
					
					// ADD PHONE ACTION
					if (samePhoneList != null && 
							samePhoneList.size() > 0 &&
							bean.getPhoneList() != null &&
							bean.getPhoneList().size() > 0) {
						
						// 号码 比较
						List<ContactBean.ContactMethod> phones = bean.getPhoneList();
						for (ContactBean.ContactMethod phone : phones) {
							
							// Each phone is normalised by CountryCodeUtil and then compared with
							// every shared number. Any match sets isLightShow, and nothing here
							// ever resets it to false.
							String standardNum = CountryCodeUtil.getStrandNumber(phone.data);
							for (String num : samePhoneList) {
								if (ContactMergeLogic.comparePhoneNumber(standardNum, num)) {
									phone.isLightShow = true;
								}
							}
						}
					}
					
					
					listData.add(bean);
				}
			}
		}
		
		return listData;

	}
	
	/**
	 * get selected
	 */
	public static HandMergeBean getSelecedHandMerge(HandMergeBean list, HashMap<String, Boolean> seleceMap) {
		
		HandMergeBean newList = null;
		
		if (list == null || seleceMap == null) {
			return null;
		}
		
		// Results follow the iteration order of seleceMap, not the order of contactBeans. Each
		// true key adds at most one contact: the first one whose people id, as a string, equals
		// the key. Keys that match no contact add nothing.
		Iterator<Map.Entry<String, Boolean>> iterator = seleceMap.entrySet().iterator();
		
		List<ContactBean> contactBeans = list.getDataList();
		newList = new HandMergeBean(-1, new ArrayList<ContactBean>());
		
		while (iterator.hasNext()) {
			Map.Entry<String, Boolean> entry = iterator.next();
			
			if (entry.getValue()) {
				
				for (ContactBean bean : contactBeans) {
					
					// id equals
					if (String.valueOf(bean.getPeopleId()).equals(entry.getKey())) {
						newList.getDataList().add(bean);
						break;
					}
				}
			}
		}
		
		return newList;
	}
}
