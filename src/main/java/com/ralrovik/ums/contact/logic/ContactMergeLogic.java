/*
 * Finds duplicate local contacts, merges them, and manages which account types supply contacts.
 * getDuplicatedSet loads every local raw contact into allList and groups contacts that share a
 * name or a standardized phone number, joining groups that share a contact. It then passes each
 * group through compareContactAuto, splitting off automatic merge groups, where one contact's data
 * contains another's, and leaving the rest for manual merging. The merge methods delete surplus
 * contacts through PIMManager and keep the onebox table and third-party friend links in step;
 * autoMergeContactNew needs allList loaded first and prunes it afterwards. The account methods
 * list system accounts and change contact sources, importing SIM or account contacts and deleting
 * those of dropped types.
 */
package com.ralrovik.ums.contact.logic;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.R;
import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.contact.model.DuplicatedContactSet;
import com.ralrovik.ums.contact.model.FriendLinkBean;
import com.ralrovik.ums.contact.model.HandMergeBean;
import com.ralrovik.ums.onebox.logic.OneboxController;
import com.ralrovik.ums.utils.Base64Util;
import com.ralrovik.ums.utils.CountryCodeUtil;
import com.ralrovik.ums.utils.HanziToPinyin;
import com.ralrovik.ums.utils.ImageUtil;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.db.ContactDbHelper;
import com.ralrovik.ums.utils.db.ConversationDbHelper;
import com.ralrovik.ums.utils.db.LoginDBHelper;
import com.ralrovik.ums.utils.db.ThirdFriendLinkDbHelper;
import com.ralrovik.ums.utils.transport.syncml.pim.PIMManager;
import com.ralrovik.ums.utils.transport.syncml.pim.PisaController;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.ContactBean;
import com.ralrovik.ums.utils.transport.syncml.pim.db.AddContacts;
import com.ralrovik.ums.utils.transport.syncml.pim.db.PimInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ContactMergeLogic
{
	/**
	 * One bucket per distinct name or standardized phone in getManualDuplicatedContact. cidList
	 * keeps the contact ids that produced the key, in the order they were met. count is the number
	 * of additions after the first, so count >= 1 means the key was seen at least twice.
	 */
	public class SimpleContact
	{
		public String			phone       = "";
		public String			name        = "";
		public String			cid         = "";
		public int				count       = 0;
		public List<String>	cidList		= new ArrayList<String>();
	}

	/**
	 * Snapshot of local raw contacts, replaced on each call to getDuplicatedContact() or
	 * getDuplicatedSet(). getManualDuplicatedContact and autoMergeContactNew read it, and
	 * autoMergeContactNew removes merged contacts from it. It must be loaded before those readers
	 * run.
	 */
	private List<ContactBean>		allList;
	/**
	 * Account list cached by getAllAccounts on its first call and kept until deStroyInstance sets
	 * it to null.
	 */
	private List<Account>				retTypeList;

	/**
	 * Results of compareContactAuto, where left is the first argument. DIFF means not a duplicate,
	 * INCLUDE means the left contact holds all of the right one's data plus more, BEINCLUDE is the
	 * reverse, and EQUAL means the compared data match. compareContact returns the same values
	 * under its own mapping.
	 */
	private static final int		CONTACT_COMPARE_DIFF		= 0;
	private static final int		CONTACT_COMPARE_INCLUDE		= 1;
	private static final int		CONTACT_COMPARE_BEINCLUDE	= 2;
	private static final int		CONTACT_COMPARE_EQUAL		= 3;

	private static final int		CONTACT_EQUAL_NULL			= 0;
	private static final int		CONTACT_EQUAL_NAME			= 1;
	private static final int		CONTACT_EQUAL_PHONE			= 2;
	private static final int		CONTACT_EQUAL_ALL			= 3;

	private static final String	TAG							= "Contact_Merge_Logic";
	private static ContactMergeLogic	instance					= null;

	private ContactMergeLogic()
	{

	}

	/**
	 * Lazily creates the single instance; synchronized so that concurrent first calls build only
	 * one object.
	 */
	static public synchronized ContactMergeLogic getInstance()
	{
		if (instance == null)
		{
			instance = new ContactMergeLogic();
		}
		return instance;
	}

	/**
	 * Clears the account cache and the static reference, so the next getInstance call builds a new
	 * object whose allList is empty until reloaded.
	 */
	public void deStroyInstance()
	{
		retTypeList = null;
		instance = null;
	}

	/**
	 * For each contact in findList, collects every contact in resList that compareContactAuto does
	 * not rate DIFF. Each group holds those matches followed by the find contact itself; finds
	 * without a match add no group. Returns null when either list is null or empty.
	 */
	public static List<List<ContactBean>> getDuplicatedContact(List<ContactBean> findList, List<ContactBean> resList, int type)
	{
		if (findList == null || findList.size() <= 0 || resList == null || resList.size() <= 0)
		{
			return null;
		}

		List<List<ContactBean>> retList = new ArrayList<List<ContactBean>>();

		for (int i = 0; i < findList.size(); i++)
		{
			ContactBean contactLeft = findList.get(i);
			List<ContactBean> foundList = null;

			for (int j = 0; j < resList.size(); j++)
			{
				ContactBean contactRight = resList.get(j);

				// Only type 0 compares anything; for any other type every inner pass is skipped
				// and an empty, non-null list is returned.
				if (type == 0)
				{
					int ret = compareContactAuto(contactLeft, contactRight);
					if (ret == ContactMergeLogic.CONTACT_COMPARE_DIFF)
					{
						continue;
					}

					if (foundList == null)
					{
						foundList = new ArrayList<ContactBean>();					
					}
					// A match whose data contains the find contact's goes to the front, other
					// matches go to the end, and the find contact is appended last. With find A, B
					// rated BEINCLUDE and then C rated INCLUDE, the group reads [B, C, A].
					if (ret == ContactMergeLogic.CONTACT_COMPARE_BEINCLUDE)
					{
						foundList.add(0, contactRight);
					}
					else
					{
						foundList.add(contactRight);
					}
				}
			}

			if (foundList != null)
			{
				foundList.add(contactLeft);
				retList.add(foundList);
			}
		}

		return retList;
	}
	
	/**
	 * Builds manual merge candidates from allList: contacts sharing a full name, or sharing any
	 * standardized phone number, land in one group, and groups that share a contact are joined.
	 * Each resulting group of two or more distinct contacts becomes a HandMergeBean. Returns null
	 * when allList is null or empty.
	 */
	public List<HandMergeBean> getManualDuplicatedContact()
	{
		if (allList == null || allList.size() <= 0)
		{
			return null;
		}
		
		Long start = System.currentTimeMillis();
		Map<String, SimpleContact> phoneMap = new HashMap<String, SimpleContact>();
		Map<String, SimpleContact> nameMap = new HashMap<String, SimpleContact>();
		for (int i = 0; i < allList.size(); i++)
		{
			ContactBean bean = allList.get(i);
			String cid = Long.toString(bean.getPeopleId());
			
			// Concatenates the name parts and strips the text "null" that missing parts produce.
			// For example, prefix null, first "Ivan", middle null, family "Petrov", suffix null
			// gives "nullIvannullPetrovnull" and then "IvanPetrov". Unlike compareContactAuto,
			// this key is case-sensitive.
			String name = (bean.getPrefix() + bean.getFirstName() + bean.getMiddleName() + bean.getFamilyName() + bean.getSuffix()).replaceAll("null", "");
			if (nameMap.get(name) == null)
			{
				SimpleContact simple = new SimpleContact();
				simple.cidList.add(cid);
				simple.name = name;
				nameMap.put(name, simple);
			}
			else
			{
				nameMap.get(name).cidList.add(cid);
				nameMap.get(name).count ++;
			}
			
			if (bean.getmPhoneList() != null && bean.getmPhoneList().size() > 0)
			{
				for (int j = 0; j < bean.getmPhoneList().size(); j++)
				{
					ContactBean.ContactMethod method = bean.getmPhoneList().get(j);
					// Keys on CountryCodeUtil's standardized form, so numbers it maps to the same
					// string fall into one bucket even when written differently.
					String phone = CountryCodeUtil.getStrandNumber(method.data);
					if (phoneMap.get(phone) == null)
					{
						SimpleContact simple = new SimpleContact();
						simple.name = name;
						simple.phone = phone;
						simple.cidList.add(cid);
						phoneMap.put(phone, simple);
					}
					else
					{
						phoneMap.get(phone).cidList.add(cid);
						phoneMap.get(phone).count ++;
					}
				}
			}
		}
		
		List<List<String>> allDuplicatedList = new ArrayList<List<String>>();
		Iterator<Map.Entry<String, SimpleContact>> itName = nameMap.entrySet().iterator();
		while (itName.hasNext())
		{
			Map.Entry<String, SimpleContact> entry = itName.next();
			SimpleContact simple = entry.getValue();
			// count >= 1 means at least two entries, so a key seen once never forms a group; name
			// groups are listed before phone groups.
			if (simple.count >= 1)
			{
				allDuplicatedList.add(simple.cidList);
			}
		}
		
		Iterator<Map.Entry<String, SimpleContact>> itPhone = phoneMap.entrySet().iterator();
		while (itPhone.hasNext())
		{
			Map.Entry<String, SimpleContact> entry = itPhone.next();
			SimpleContact simple = entry.getValue();
			if (simple.count >= 1)
			{
				allDuplicatedList.add(simple.cidList);
			}
		}
		
		// join groups that share a contact id, restarting the scan after each join
		for (int i = 0; i < allDuplicatedList.size(); i++)
		{
			// Groups are joined transitively. After a join, j is set to i so the loop's j++
			// rescans from i+1, because ids just added may link to groups already passed. Example:
			// [[1,2],[3,4],[2,3]] becomes [[1,2,2,3]] after joining [2,3], then [[1,2,2,3,3,4]]
			// after rescanning finds 3 in [3,4].
			List<String> cidListLeft = allDuplicatedList.get(i);
			for (int j = i + 1; j < allDuplicatedList.size(); j++)
			{
				List<String> cidListRight = allDuplicatedList.get(j);
				boolean found = false;
				for (String cidLeft : cidListLeft)
				{
					for (String cidRight : cidListRight)
					{
						if (cidLeft.equals(cidRight) == true)
						{
							found = true;
							break;
						}
					}
					
					if (found == true)
					{
						// The joined list may repeat ids; the sets built below collapse them.
						cidListLeft.addAll(cidListRight);
						allDuplicatedList.remove(j);
						j = i;
						break;
					}
				}
			}
		}
		
		List<Set> setAllCid = new ArrayList<Set>();
		for (List<String> tmpList : allDuplicatedList)
		{
			// The set removes repeated ids. A group left with one distinct id is dropped; this
			// happens, for example, when one contact lists the same number twice.
			Set tmpSet = new HashSet();
			tmpSet.addAll(tmpList);
			if (tmpSet.size() > 1)
			{
				setAllCid.add(tmpSet);
			}
		}
		
		// Maps contact id to bean so that each set of ids can be turned back into ContactBeans;
		// ids with no bean are skipped below.
		Map<String, ContactBean> resMapAllContacts = new HashMap<String, ContactBean>();
		for (int i = 0; i < allList.size(); i++)
		{
			resMapAllContacts.put(Long.toString(allList.get(i).getPeopleId()), allList.get(i));
		}
		
		List<HandMergeBean> retList = new ArrayList<HandMergeBean>();
		for (Set tmpSet : setAllCid)
		{
			List<ContactBean> dataList = new ArrayList<ContactBean>();
			Iterator it = tmpSet.iterator();
			while(it.hasNext())
			{
				String cid = (String) it.next();
				if (resMapAllContacts.get(cid) != null)
				{
					dataList.add(resMapAllContacts.get(cid));
				}
			}
			// Every manual group gets equal type 1, which getDuplicatedSet treats as eligible for
			// its automatic pass.
			HandMergeBean mergeBean = new HandMergeBean(1, dataList);
			
			retList.add(mergeBean);
		}
		
		Long end = System.currentTimeMillis();
		LogUtil.v("jdoe merge", "total time = " + (end - start));
		
		
		return retList;
	}

	/**
	 * Reloads allList and returns automatic merge groups. Contacts are bucketed by the first
	 * letter of their sort key, and only contacts in the same bucket are compared pairwise with
	 * compareContactAuto. Each group starts with the contact the others were folded into. Returns
	 * null when there are no local contacts.
	 */
	public synchronized List<List<ContactBean>> getDuplicatedContact()
	{
		allList = PimInfo.getRawContactsById(null, ContactDbHelper.LOCAL_CONTACTS_FLAG);
		if (allList == null || allList.size() <= 0)
		{
			return null;
		}
		List<List<ContactBean>> retList = new ArrayList<List<ContactBean>>();

		Map<String, List<ContactBean>> resMapList = new HashMap<String, List<ContactBean>>();
		for (ContactBean contact : allList)
		{
			// Contacts with a null sort key all share this placeholder bucket; any other contact
			// is keyed by the uppercased first character, so "anna" and "Anton" share bucket "A".
			String strFirstChar = "^^UnKnow>>";
			if (contact.getSimpleSortKey() != null)
			{
				strFirstChar = contact.getSimpleSortKey().toUpperCase().substring(0, 1);
			}

			if (resMapList.get(strFirstChar) != null)
			{
				resMapList.get(strFirstChar).add(contact);
			}
			else
			{
				List<ContactBean> newSpeList = new ArrayList<ContactBean>();
				newSpeList.add(contact);
				resMapList.put(strFirstChar, newSpeList);
			}
		}

		Iterator<Map.Entry<String, List<ContactBean>>> it = resMapList.entrySet().iterator();
		while (it.hasNext())
		{
			Map.Entry<String, List<ContactBean>> entry = it.next();
			List<ContactBean> resListTmp = entry.getValue();

			// Buckets are fresh lists, so the removals below shrink only the bucket, not allList.
			// Each contact that has been grouped is taken out, so it joins at most one group.
			for (int i = 0; i < resListTmp.size(); i++)
			{
				ContactBean contactLeft = resListTmp.get(i);
				List<ContactBean> foundList = null;

				for (int j = i + 1; j < resListTmp.size(); j++)
				{
					ContactBean contactRight = resListTmp.get(j);

					int ret = compareContactAuto(contactLeft, contactRight);
					if (ret == ContactMergeLogic.CONTACT_COMPARE_DIFF)
					{
						continue;
					}

					if (foundList == null)
					{
						foundList = new ArrayList<ContactBean>();
					}
					// When the right contact contains the left one, the left goes into the group
					// and the right becomes the pivot, so later comparisons run against the fuller
					// contact and it ends up first.
					if (ret == ContactMergeLogic.CONTACT_COMPARE_BEINCLUDE)
					{
						foundList.add(contactLeft);
						contactLeft = contactRight;
					}
					else
					{
						foundList.add(contactRight);
					}

					// The matched index is removed from the bucket, even when it held the new
					// pivot, and j is stepped back so the element shifted into j is not skipped.
					resListTmp.remove(j);
					j--;
				}
				if (foundList != null)
				{
					// The final pivot is placed first. Index i, which still holds the original
					// left contact, is removed, and i is stepped back so the element shifted into
					// i is processed next.
					foundList.add(0, contactLeft);
					resListTmp.remove(i);
					retList.add(foundList);
					i--;
				}

			}
		}
		return retList;
	}

	/**
	 * Removes spaces, parentheses and dashes, rewrites both numbers to a "+79" prefix, then
	 * compares them exactly. "8 (912) 345-67-89", "9123456789" and "+7 912 345 67 89" all become
	 * "+79123456789". A number with none of the known prefixes just gets "+79" put in front. Both
	 * arguments must be non-null, or replace throws NullPointerException.
	 */
	public static boolean comparePhoneNumber(String left, String right)
	{
		boolean ret;
		String leftTrim = left.replace(" ", "").replace("(", "").replace(")", "").replace("-", "");
		String rightTrim = right.replace(" ", "").replace("(", "").replace(")", "").replace("-", "");

		// bring both numbers to the +79 form before comparing
		if (leftTrim.startsWith("89") == true)
		{
			// Order matters: "89" and "81079" must be tested before the shorter "9" would be, and
			// "81079" never starts with "9", so each input takes exactly one branch.
			leftTrim = "+79" + leftTrim.substring(2);
		}
		else if (leftTrim.startsWith("9") == true)
		{
			leftTrim = "+79" + leftTrim.substring(1);
		}
		else if (leftTrim.startsWith("81079") == true)
		{
			leftTrim = "+79" + leftTrim.substring(5);
		}
		else if (leftTrim.startsWith("+79") == false)
		{
			leftTrim = "+79" + leftTrim;
		}

		if (rightTrim.startsWith("89") == true)
		{
			rightTrim = "+79" + rightTrim.substring(2);
		}
		else if (rightTrim.startsWith("9") == true)
		{
			rightTrim = "+79" + rightTrim.substring(1);
		}
		else if (rightTrim.startsWith("81079") == true)
		{
			rightTrim = "+79" + rightTrim.substring(5);
		}
		else if (rightTrim.startsWith("+79") == false)
		{
			rightTrim = "+79" + rightTrim;
		}

		if (leftTrim.compareTo(rightTrim) != 0)
		{
			ret = false;
		}
		else
		{
			ret = true;
		}

		return ret;
	}

	/**
	 * Name match: name parts joined, "null" stripped, compared ignoring case. Phone match: both
	 * lists non-null, same non-zero size, and every left number found in the right list. Returns
	 * EQUAL if both match, INCLUDE if only the name matches, BEINCLUDE if only the phones match,
	 * and DIFF otherwise.
	 */
	public static int compareContact(ContactBean leftBean, ContactBean rightBean)
	{
		boolean retName = false;
		boolean retPhone = true;
		String leftName = leftBean.getPrefix() + leftBean.getFirstName() + leftBean.getMiddleName() + leftBean.getFamilyName()
				+ leftBean.getSuffix();
		String rightName = rightBean.getPrefix() + rightBean.getFirstName() + rightBean.getMiddleName() + rightBean.getFamilyName()
				+ rightBean.getSuffix();

		if (leftName.replaceAll("null", "").compareToIgnoreCase(rightName.replaceAll("null", "")) == 0)
		{
			retName = true;
		}

		// Phones count as unmatched when either list is null, the sizes differ, or both lists are
		// empty.
		if (leftBean.getmPhoneList() == null || rightBean.getmPhoneList() == null
				|| leftBean.getmPhoneList().size() != rightBean.getmPhoneList().size() || leftBean.getmPhoneList().size() <= 0)
		{
			retPhone = false;
		}
		else
		{
			for (ContactBean.ContactMethod leftPhone : leftBean.getmPhoneList())
			{
				boolean retTmp = false;
				for (ContactBean.ContactMethod rightPhone : rightBean.getmPhoneList())
				{
					if (comparePhoneNumber(leftPhone.data, rightPhone.data) == true)
					{
						retTmp = true;
						break;
					}
				}
				if (retTmp == false)
				{
					retPhone = false;
					break;
				}
			}
		}

		if (retName == true && retPhone == true)
		{
			return ContactMergeLogic.CONTACT_COMPARE_EQUAL;
		}
		else if (retName == true && retPhone == false)
		{
			return ContactMergeLogic.CONTACT_COMPARE_INCLUDE;
		}
		else if (retName == false && retPhone == true)
		{
			return ContactMergeLogic.CONTACT_COMPARE_BEINCLUDE;
		}
		else
		{
			return ContactMergeLogic.CONTACT_COMPARE_DIFF;
		}
	}

	/**
	 * Decides whether two contacts are duplicates and which one holds more data. The names must
	 * match, ignoring case, or the result is DIFF. Then each field (phones, emails, addresses, web
	 * pages, organizations, note, birthday) sets or confirms a direction. A field that points the
	 * opposite way from an earlier one makes the result DIFF. If both sides lack a field, that
	 * field has no effect.
	 */
	public static int compareContactAuto(ContactBean leftBean, ContactBean rightBean)
	{
		int ret = 0;

		// name
		String leftName = leftBean.getPrefix() + leftBean.getFirstName() + leftBean.getMiddleName() + leftBean.getFamilyName()
				+ leftBean.getSuffix();
		String rightName = rightBean.getPrefix() + rightBean.getFirstName() + rightBean.getMiddleName() + rightBean.getFamilyName()
				+ rightBean.getSuffix();
		// Names are built as in getManualDuplicatedContact, but compared ignoring case, so
		// "IVANPetrov" matches "ivanpetrov".
		if (leftName.replaceAll("null", "").compareToIgnoreCase(rightName.replaceAll("null", "")) != 0)
		{
			return ContactMergeLogic.CONTACT_COMPARE_DIFF;
		}
		// Starts from EQUAL; when both phone lists are null it stays EQUAL.
		ret = ContactMergeLogic.CONTACT_COMPARE_EQUAL;

		// phone
		if (leftBean.getmPhoneList() != null && rightBean.getmPhoneList() != null)
		{
			// Same count: every left number must match some right number under comparePhoneNumber,
			// else DIFF.
			if (leftBean.getmPhoneList().size() == rightBean.getmPhoneList().size())
			{
				ret = ContactMergeLogic.CONTACT_COMPARE_EQUAL;
				for (ContactBean.ContactMethod leftPhone : leftBean.getmPhoneList())
				{
					boolean retTmp = false;
					for (ContactBean.ContactMethod rightPhone : rightBean.getmPhoneList())
					{
						if (comparePhoneNumber(leftPhone.data, rightPhone.data) == true)
						{
							retTmp = true;
							break;
						}
					}
					if (retTmp == false)
					{
						return ContactMergeLogic.CONTACT_COMPARE_DIFF;
					}
				}
			}
			else if (leftBean.getmPhoneList().size() > rightBean.getmPhoneList().size())
			{
				// Left has more numbers: every right number must be found on the left, and the
				// left then contains the right.
				ret = ContactMergeLogic.CONTACT_COMPARE_INCLUDE;
				for (ContactBean.ContactMethod rightPhone : rightBean.getmPhoneList())
				{
					boolean retTmp = false;
					for (ContactBean.ContactMethod leftPhone : leftBean.getmPhoneList())
					{
						if (comparePhoneNumber(leftPhone.data, rightPhone.data) == true)
						{
							retTmp = true;
							break;
						}
					}
					if (retTmp == false)
					{
						return ContactMergeLogic.CONTACT_COMPARE_DIFF;
					}
				}
			}
			else if (leftBean.getmPhoneList().size() < rightBean.getmPhoneList().size())
			{
				// Right has more numbers: every left number must be found on the right, and the
				// right then contains the left.
				ret = ContactMergeLogic.CONTACT_COMPARE_BEINCLUDE;
				for (ContactBean.ContactMethod leftPhone : leftBean.getmPhoneList())
				{
					boolean retTmp = false;
					for (ContactBean.ContactMethod rightPhone : rightBean.getmPhoneList())
					{
						if (comparePhoneNumber(leftPhone.data, rightPhone.data) == true)
						{
							retTmp = true;
							break;
						}
					}
					if (retTmp == false)
					{
						return ContactMergeLogic.CONTACT_COMPARE_DIFF;
					}
				}
			}
		}
		else if (leftBean.getmPhoneList() != null && rightBean.getmPhoneList() == null)
		{
			// Only the left has a phone list, so it is treated as the fuller contact; the next
			// branch is the mirror case.
			ret = ContactMergeLogic.CONTACT_COMPARE_INCLUDE;
		}
		else if (leftBean.getmPhoneList() == null && rightBean.getmPhoneList() != null)
		{
			ret = ContactMergeLogic.CONTACT_COMPARE_BEINCLUDE;
		}

		// email
		if (leftBean.getmEmailList() != null && rightBean.getmEmailList() != null)
		{
			// Emails are compared as whole strings, ignoring case; an equal-sized set leaves the
			// direction from the phones unchanged.
			if (leftBean.getmEmailList().size() == rightBean.getmEmailList().size())
			{
				for (ContactBean.ContactMethod leftEmail : leftBean.getmEmailList())
				{
					boolean retTmp = false;
					for (ContactBean.ContactMethod rightEmail : rightBean.getmEmailList())
					{
						if (leftEmail.data.compareToIgnoreCase(rightEmail.data) == 0)
						{
							retTmp = true;
							break;
						}
					}
					if (retTmp == false)
					{
						return ContactMergeLogic.CONTACT_COMPARE_DIFF;
					}
				}
				if (ret == ContactMergeLogic.CONTACT_COMPARE_DIFF)
				{
					ret = ContactMergeLogic.CONTACT_COMPARE_EQUAL;
				}
			}
			else if (leftBean.getmEmailList().size() > rightBean.getmEmailList().size())
			{
				for (ContactBean.ContactMethod rightEmail : rightBean.getmEmailList())
				{
					boolean retTmp = false;					
					for (ContactBean.ContactMethod leftEmail : leftBean.getmEmailList())
					{
						if (leftEmail.data.compareToIgnoreCase(rightEmail.data) == 0)
						{
							retTmp = true;
							break;
						}
					}
					if (retTmp == false)
					{
						return ContactMergeLogic.CONTACT_COMPARE_DIFF;
					}
				}
				// Conflicting directions mean DIFF. For example, if the right contact has more
				// phones (BEINCLUDE) but the left has more emails, neither contact contains the
				// other.
				if (ret == ContactMergeLogic.CONTACT_COMPARE_BEINCLUDE)
				{
					return ContactMergeLogic.CONTACT_COMPARE_DIFF;
				}
				
				ret = ContactMergeLogic.CONTACT_COMPARE_INCLUDE;
			}
			else if (leftBean.getmEmailList().size() < rightBean.getmEmailList().size())
			{
				for (ContactBean.ContactMethod leftEmail : leftBean.getmEmailList())
				{
					boolean retTmp = false;
					for (ContactBean.ContactMethod rightEmail : rightBean.getmEmailList())
					{
						if (leftEmail.data.compareToIgnoreCase(rightEmail.data) == 0)
						{
							retTmp = true;
							break;
						}
					}
					if (retTmp == false)
					{
						return ContactMergeLogic.CONTACT_COMPARE_DIFF;
					}
				}
				if (ret == ContactMergeLogic.CONTACT_COMPARE_INCLUDE)
				{
					return ContactMergeLogic.CONTACT_COMPARE_DIFF;
				}
				
				ret = ContactMergeLogic.CONTACT_COMPARE_BEINCLUDE;
			}
		}
		else if (leftBean.getmEmailList() != null && rightBean.getmEmailList() == null)
		{
			// Left alone has emails; this is only acceptable if the phones did not already make
			// the right contact the fuller one.
			if (ret == ContactMergeLogic.CONTACT_COMPARE_BEINCLUDE)
			{
				return ContactMergeLogic.CONTACT_COMPARE_DIFF;
			}
			ret = ContactMergeLogic.CONTACT_COMPARE_INCLUDE;
		}
		else if (leftBean.getmEmailList() == null && rightBean.getmEmailList() != null)
		{
			if (ret == ContactMergeLogic.CONTACT_COMPARE_INCLUDE)
			{
				return ContactMergeLogic.CONTACT_COMPARE_DIFF;
			}
			ret = ContactMergeLogic.CONTACT_COMPARE_BEINCLUDE;
		}

		// address
		if (leftBean.getmAddrList() != null && rightBean.getmAddrList() != null)
		{
			// When both address lists exist but differ in size, addresses do not affect the
			// result. Equal sizes require every left address to find a right address of the same
			// type.
			if (leftBean.getmAddrList().size() == rightBean.getmAddrList().size())
			{
				if (leftBean.getmAddrList().size() > 0)
				{
					for (ContactBean.AddressData leftAdd : leftBean.getmAddrList())
					{
						boolean retAdd = false;
						for (ContactBean.AddressData rightAdd : rightBean.getmAddrList())
						{
							if (leftAdd.type != null && rightAdd.type != null
									&& leftAdd.type.compareToIgnoreCase(rightAdd.type) == 0)
							{
								// Parts are concatenated as text, so a null part becomes "null" on
								// both sides, and two addresses missing the same part still match.
								String strAllAddL = leftAdd.state + leftAdd.city + leftAdd.street + leftAdd.zipCode;
								String strAllAddR = rightAdd.state + rightAdd.city + rightAdd.street + rightAdd.zipCode;
								if (strAllAddL.compareToIgnoreCase(strAllAddR) == 0)
								{
									retAdd = true;
									break;
								}
							}
						}
						if (retAdd == false)
						{
							return ContactMergeLogic.CONTACT_COMPARE_DIFF;
						}
					}
					if (ret == ContactMergeLogic.CONTACT_COMPARE_DIFF)
					{
						ret = ContactMergeLogic.CONTACT_COMPARE_EQUAL;
					}
				}
			}
		}
		else if (leftBean.getmAddrList() != null && rightBean.getmAddrList() == null)
		{
			if (ret == ContactMergeLogic.CONTACT_COMPARE_BEINCLUDE)
			{
				return ContactMergeLogic.CONTACT_COMPARE_DIFF;
			}
			ret = ContactMergeLogic.CONTACT_COMPARE_INCLUDE;
		}
		else if (leftBean.getmAddrList() == null && rightBean.getmAddrList() != null)
		{
			if (ret == ContactMergeLogic.CONTACT_COMPARE_INCLUDE)
			{
				return ContactMergeLogic.CONTACT_COMPARE_DIFF;
			}
			ret = ContactMergeLogic.CONTACT_COMPARE_BEINCLUDE;
		}

		// URL
		if (leftBean.getmWebList() != null && rightBean.getmWebList() != null)
		{
			// Web pages follow the address rule: both lists with the same non-zero count must
			// match one for one, ignoring case; different counts are not checked.
			if (leftBean.getmWebList().size() == rightBean.getmWebList().size())
			{
				if (leftBean.getmWebList().size() > 0)
				{
					for (ContactBean.ContactMethod leftPage : leftBean.getmWebList())
					{
						boolean retPage = false;
						for (ContactBean.ContactMethod rightPage : rightBean.getmWebList())
						{
							if (leftPage.data.compareToIgnoreCase(rightPage.data) == 0)
							{
								retPage = true;
								break;
							}
						}
						if (retPage == false)
						{
							return ContactMergeLogic.CONTACT_COMPARE_DIFF;
						}
					}
					if (ret == ContactMergeLogic.CONTACT_COMPARE_DIFF)
					{
						ret = ContactMergeLogic.CONTACT_COMPARE_EQUAL;
					}
				}
			}
		}
		else if (leftBean.getmWebList() != null && rightBean.getmWebList() == null)
		{
			if (ret == ContactMergeLogic.CONTACT_COMPARE_BEINCLUDE)
			{
				return ContactMergeLogic.CONTACT_COMPARE_DIFF;
			}
			ret = ContactMergeLogic.CONTACT_COMPARE_INCLUDE;
		}
		else if (leftBean.getmWebList() == null && rightBean.getmWebList() != null)
		{
			if (ret == ContactMergeLogic.CONTACT_COMPARE_INCLUDE)
			{
				return ContactMergeLogic.CONTACT_COMPARE_DIFF;
			}
			ret = ContactMergeLogic.CONTACT_COMPARE_BEINCLUDE;
		}

		// organization
		if (leftBean.getmOrgList() != null && rightBean.getmOrgList() != null)
		{
			if (leftBean.getmOrgList().size() == rightBean.getmOrgList().size())
			{
				if (leftBean.getmOrgList().size() > 0)
				{
					for (ContactBean.OrganizationData leftTmp : leftBean.getmOrgList())
					{
						boolean retCompareTmp = false;
						for (ContactBean.OrganizationData rightTmp : rightBean.getmOrgList())
						{
							// An organization entry matches when type, company, department, unit
							// and title, concatenated, are equal ignoring case.
							String strLeft = leftTmp.type + leftTmp.company + leftTmp.department + leftTmp.unit + leftTmp.title;
							String strRight = rightTmp.type + rightTmp.company + rightTmp.department + rightTmp.unit + rightTmp.title;

							if (strLeft.compareToIgnoreCase(strRight) == 0)
							{
								retCompareTmp = true;
								break;
							}
						}

						if (retCompareTmp == false)
						{
							return ContactMergeLogic.CONTACT_COMPARE_DIFF;
						}
					}
					if (ret == ContactMergeLogic.CONTACT_COMPARE_DIFF)
					{
						ret = ContactMergeLogic.CONTACT_COMPARE_EQUAL;
					}
				}
			}
		}
		else if (leftBean.getmOrgList() != null && rightBean.getmOrgList() == null)
		{
			if (ret == ContactMergeLogic.CONTACT_COMPARE_BEINCLUDE)
			{
				return ContactMergeLogic.CONTACT_COMPARE_DIFF;
			}
			ret = ContactMergeLogic.CONTACT_COMPARE_INCLUDE;
		}
		else if (leftBean.getmOrgList() == null && rightBean.getmOrgList() != null)
		{
			if (ret == ContactMergeLogic.CONTACT_COMPARE_INCLUDE)
			{
				return ContactMergeLogic.CONTACT_COMPARE_DIFF;
			}
			ret = ContactMergeLogic.CONTACT_COMPARE_BEINCLUDE;
		}

		// Note
		if (StringUtil.isNullOrEmpty(leftBean.getNote()) == false && StringUtil.isNullOrEmpty(rightBean.getNote()) == false)
		{
			// Notes count as present only when non-empty; two present notes that differ, ignoring
			// case, return DIFF at once.
			if (leftBean.getNote().compareToIgnoreCase(rightBean.getNote()) != 0)
			{
				return ContactMergeLogic.CONTACT_COMPARE_DIFF;
			}
			if (ret == ContactMergeLogic.CONTACT_COMPARE_DIFF)
			{
				ret = ContactMergeLogic.CONTACT_COMPARE_EQUAL;
			}
		}
		else if (StringUtil.isNullOrEmpty(leftBean.getNote()) == false && StringUtil.isNullOrEmpty(rightBean.getNote()) == true)
		{
			if (ret == ContactMergeLogic.CONTACT_COMPARE_BEINCLUDE)
			{
				return ContactMergeLogic.CONTACT_COMPARE_DIFF;
			}
			ret = ContactMergeLogic.CONTACT_COMPARE_INCLUDE;
		}
		else if (StringUtil.isNullOrEmpty(leftBean.getNote()) == true && StringUtil.isNullOrEmpty(rightBean.getNote()) == false)
		{
			if (ret == ContactMergeLogic.CONTACT_COMPARE_INCLUDE)
			{
				return ContactMergeLogic.CONTACT_COMPARE_DIFF;
			}
			ret = ContactMergeLogic.CONTACT_COMPARE_BEINCLUDE;
		}

		// birthday
		if (StringUtil.isNullOrEmpty(leftBean.getBirthday()) == false && StringUtil.isNullOrEmpty(rightBean.getBirthday()) == false)
		{
			// Birthdays are compared exactly, case included. Because this is the last check,
			// setting DIFF here without returning still ends with DIFF.
			if (leftBean.getBirthday().compareTo(rightBean.getBirthday()) != 0)
			{
				ret = ContactMergeLogic.CONTACT_COMPARE_DIFF;
			}
			else
			{
				if (ret == ContactMergeLogic.CONTACT_COMPARE_DIFF)
				{
					ret = ContactMergeLogic.CONTACT_COMPARE_EQUAL;
				}
			}
		}
		else if (StringUtil.isNullOrEmpty(leftBean.getBirthday()) == false && StringUtil.isNullOrEmpty(rightBean.getBirthday()) == true)
		{
			// A birthday only on the left conflicts with an earlier BEINCLUDE; otherwise the left
			// becomes the fuller contact.
			if (ret == ContactMergeLogic.CONTACT_COMPARE_BEINCLUDE)
			{
				ret = ContactMergeLogic.CONTACT_COMPARE_DIFF;
			}
			else
			{
				ret = ContactMergeLogic.CONTACT_COMPARE_INCLUDE;
			}
		}
		else if (StringUtil.isNullOrEmpty(leftBean.getBirthday()) == true && StringUtil.isNullOrEmpty(rightBean.getBirthday()) == false)
		{
			if (ret == ContactMergeLogic.CONTACT_COMPARE_INCLUDE)
			{
				ret = ContactMergeLogic.CONTACT_COMPARE_DIFF;
			}
			else
			{
				ret = ContactMergeLogic.CONTACT_COMPARE_BEINCLUDE;
			}
		}

		return ret;
	}

	/**
	 * Reloads allList, builds the manual groups, then runs the pairwise automatic pass inside each
	 * group. Automatically mergeable contacts are moved out of the manual groups into autoList,
	 * and manual groups left with one or no contact are dropped. The returned set carries both
	 * lists; the manual list is null when there were no contacts or candidates.
	 */
	public synchronized DuplicatedContactSet getDuplicatedSet()
	{
		DuplicatedContactSet set = new DuplicatedContactSet();
		allList = PimInfo.getRawContactsById(null, ContactDbHelper.LOCAL_CONTACTS_FLAG);
		List<HandMergeBean> manualList = getManualDuplicatedContact();
		List<List<ContactBean>> autoList = new ArrayList<List<ContactBean>>();
		
		if (manualList != null && manualList.size() > 0)
		{
			List<HandMergeBean> delList = new ArrayList<HandMergeBean>();
			for (HandMergeBean bean : manualList)
			{				
				// Groups built by getManualDuplicatedContact all carry type 1, so every group goes
				// through this pass.
				if (bean.getEquelType() == 1 || bean.getEquelType() == 3)
				{
					List<ContactBean> resListTmp = bean.getDataList();
					
					for (int i = 0; i < resListTmp.size(); i++)
					{
						ContactBean contactLeft = resListTmp.get(i);
						List<ContactBean> foundList = null;

						for (int j = i + 1; j < resListTmp.size(); j++)
						{
							ContactBean contactRight = resListTmp.get(j);

							// Same pivot and removal rules as getDuplicatedContact(): the fuller
							// contact becomes the pivot and ends up first in its group.
							int ret = compareContactAuto(contactLeft, contactRight);
							if (ret == ContactMergeLogic.CONTACT_COMPARE_DIFF)
							{
								continue;
							}							
							
							if (foundList == null)
							{
								foundList = new ArrayList<ContactBean>();
							}
							if (ret == ContactMergeLogic.CONTACT_COMPARE_BEINCLUDE)
							{
								foundList.add(contactLeft);
								contactLeft = contactRight;
							}
							else
							{
								foundList.add(contactRight);
							}

							resListTmp.remove(j);
							j--;
						}
						
						if (foundList != null)
						{
							foundList.add(0, contactLeft);
							resListTmp.remove(i);
							
							autoList.add(foundList);
							i--;
						}						
					}
				}
				
				// This size check reads the data list again after the removals above, so a group
				// whose contacts all went into autoList, or that has one left, is dropped.
				if (bean.getDataList().size() <= 1)
				{
					delList.add(bean);
				}
			}			
			if (delList.size() > 0)
			{
				// Removal happens after the loop, because removing from manualList while the
				// for-each walks it would throw ConcurrentModificationException.
				manualList.removeAll(delList);
			}
		}

		set.setAutoMergeList(autoList);
		set.setManualMergeList(manualList);

		return set;
	}

	/**
	 * Deletes every contact in idList, clearing its onebox row and third-party friend links, then
	 * adds newContact in their place and relinks the given friend links to the new contact.
	 * Returns false only when no delete reported success, in which case no new contact is added.
	 * Ids must be numeric strings, or Long.parseLong throws NumberFormatException.
	 */
	public static boolean manualMergeContact(List<String> idList, ContactBean newContact, List<FriendLinkBean> linkList)
	{
		boolean ret = false;
		// Analysis is switched off for the duration of the deletes and the add, and switched back
		// on in both branches below.
		PisaController.getInstance().setBNeedAnalysis(false);

		for (String id : idList)
		{
			long idL = Long.parseLong(id);
			if (PIMManager.getInstance().deleteClientContact(idL) > 0)
			{
				ret = true;
			}

			// onebox table
			OneboxController.getInstance().deleteContactUpdateConTableData(id);

			// third-party friend links
			ThirdFriendLinkDbHelper.getInstance(null).unLinkThirdFriendByContactId(id);
		}

		// The onebox and friend-link cleanup above has already run for every id, even when no
		// delete succeeded.
		if (ret == false)
		{
			PisaController.getInstance().setBNeedAnalysis(true);
		}
		else
		{
			String newCID = PIMManager.getInstance().addClientContact(newContact);
			if (StringUtil.isNullOrEmpty(newCID) == false)
			{
				// The new id must parse as a positive number before the onebox row and links are
				// written.
				if (Long.parseLong(newCID) > 0)
				{
					// onebox table
					OneboxController.getInstance().addContactUpdateConTableData(newCID);
					// third-party friend links
					if (linkList != null)
					{
						ThirdFriendLinkDbHelper thirdDb = ThirdFriendLinkDbHelper.getInstance(RalroVikDroid.getContext());
						for (FriendLinkBean linkBean : linkList)
						{
							// The onebox row is bound only for links the database reports as
							// stored (return value > 0).
							if (thirdDb.linkThirdFriend(newCID, linkBean.getFriendID(), linkBean.getServerType()) > 0)
							{
								OneboxController.getInstance().bindThirdFriendUpdateConTableData(linkBean.getFriendID(),
										linkBean.getServerType(), newCID);
							}
						}
						ContactDbHelper.getInstance(null).updateContactLinkInfo(newCID);
					}
				}
			}

			PisaController.getInstance().setBNeedAnalysis(true);
			// Notifies with action 4 and returns true, even when adding the new contact gave no
			// usable id.
			NotifyActionManager.getInstence().changeContactAction(4, true, true);

			ret = true;
		}

		return ret;
	}

	/**
	 * Deletes each contact and clears its onebox row and friend links. Returns true if at least
	 * one delete reported success. Unlike manualMergeContact, it does not toggle analysis or send
	 * a notification.
	 */
	public static boolean autoMergeContact(List<String> idList)
	{
		boolean ret = false;
		for (String id : idList)
		{
			long idL = Long.parseLong(id);
			if (PIMManager.getInstance().deleteClientContact(idL) > 0)
			{
				ret = true;
			}

			// onebox table
			OneboxController.getInstance().deleteContactUpdateConTableData(id);

			// third-party friend links
			ThirdFriendLinkDbHelper.getInstance(null).unLinkThirdFriendByContactId(id);
		}

		return ret;
	}
	
	/**
	 * Merges groups of contact ids keyed by group number. In each group the first id is kept, the
	 * others are deleted, a photo is copied to the kept contact if it has none, and all friend
	 * links are moved to it with at most one per server type. Deleted ids and noCheckIdList ids
	 * are then removed from allList. Returns true if any delete succeeded.
	 */
	public boolean autoMergeContactNew(HashMap<Integer, List<String>> checkIdMap, List<String> noCheckIdList)
	{
		boolean ret = false;
		PisaController.getInstance().setBNeedAnalysis(false);
		
		Map<String, ContactBean> resMapAllContacts = new HashMap<String,ContactBean>();
		// allList must already be loaded by getDuplicatedSet or getDuplicatedContact, because it
		// supplies the beans for the ids.
		for (int i = 0; i < allList.size(); i++)
		{
			resMapAllContacts.put(Long.toString(allList.get(i).getPeopleId()), allList.get(i));
		}
		
		List<String> deleteCidList = new ArrayList<String>();
		if (checkIdMap != null)
		{

			// Every friend link is read once, then filtered per group below.
			List<FriendLinkBean> allLinkList = ThirdFriendLinkDbHelper.getInstance(null).queryAllLinkFriend();
			List<FriendLinkBean> replaceLinkList = new ArrayList<FriendLinkBean>();			

			Iterator<Map.Entry<Integer, List<String>>> iterator = checkIdMap.entrySet().iterator();
			while (iterator.hasNext()) 
			{ 
				Map.Entry<Integer, List<String>> entry = iterator.next();
				List<String> cidList = entry.getValue();
				// A group with fewer than two ids has nothing to merge and is skipped.
				if (cidList.size() < 2)
				{
					continue;
				}
				
				// The list is reused across groups, so it is cleared before each one.
				replaceLinkList.clear();
				ContactBean mainBean = null;
				ContactBean nextBean = null;
				for (int i = 0; i < cidList.size(); i++)
				{
					if (i == 0)
					{
						//main contact
						mainBean = resMapAllContacts.get(cidList.get(i));
					}
					else
					{					
						//delete contact
						deleteCidList.add(cidList.get(i));
					
						//replace icon
						nextBean = resMapAllContacts.get(cidList.get(i));

						// Once a photo is copied, hasPhoto becomes true, so only the first later
						// contact that has a decodable photo supplies it.
						if (mainBean != null && mainBean.getHasPhoto() == false && nextBean != null && nextBean.getHasPhoto() == true)
						{
							Bitmap face = getContactIconByContactId(nextBean.getPeopleId());
							if (face != null)
							{
								mainBean.setPhoto(Base64Util.bitmapToBase64Str(face));
								mainBean.setHasPhoto(true);
								PIMManager.getInstance().updateClientContact(mainBean);
							}
						}
					}
					
					//collect third-party friend links of the contact
					for (FriendLinkBean bean : allLinkList)
					{
						// Links are gathered in id order, so the kept contact's links come first.
						if (bean.getContactID().equals(cidList.get(i)))
						{
							replaceLinkList.add(bean);
						}
					}
					
					// Links are written only after the last id of the group has been gathered.
					if (i == cidList.size() - 1)
					{
						if (replaceLinkList.size() > 0)
						{
							// keep one link per server type
							for (int k = 0; k < replaceLinkList.size(); k++)
							{
								// Keeps the first link of each server type, compared ignoring
								// case. For links [type X (kept contact), type Y, type X (other)],
								// the result is [X from the kept contact, Y].
								FriendLinkBean firstBean = replaceLinkList.get(k);
								for (int j = k + 1; j < replaceLinkList.size(); j++)
								{
									FriendLinkBean nextBean2 = replaceLinkList.get(j);
									if (firstBean.getServerType().compareToIgnoreCase(nextBean2.getServerType()) == 0)
									{
										replaceLinkList.remove(j);
										j--;
									}
								}
							}
							ThirdFriendLinkDbHelper.getInstance(null).updateLinkByMerge(Long.toString(mainBean.getPeopleId()), replaceLinkList);
							ContactDbHelper.getInstance(null).updateContactLinkInfo(Long.toString(mainBean.getPeopleId()));
						}
					}
				}
			}
		}
		
		//delete CIDList
		for (String id : deleteCidList)
		{
			// Deletion runs after all groups are processed, so photos and links are read from
			// contacts that still exist.
			long idL = Long.parseLong(id);
			if (PIMManager.getInstance().deleteClientContact(idL) > 0)
			{
				ret = true;
			}

			// onebox table
			OneboxController.getInstance().deleteContactUpdateConTableData(id);

			// third-party friend links
			ThirdFriendLinkDbHelper.getInstance(null).unLinkThirdFriendByContactId(id);
		}
		
		// Ids in noCheckIdList are not deleted here; they are only dropped from allList along with
		// the deleted ones.
		if (noCheckIdList != null)
		{
			deleteCidList.addAll(noCheckIdList);
		}
		for (String delCid : deleteCidList)
		{
			for (ContactBean bean : allList)
			{
				if (bean.getPeopleId() == Long.parseLong(delCid))
				{
					// Breaking right after the remove avoids a ConcurrentModificationException
					// from the for-each over allList.
					allList.remove(bean);
					break;
				}
			}
		}
		
		// Analysis is switched back on and action 4 is sent even when nothing was deleted.
		PisaController.getInstance().setBNeedAnalysis(true);
		NotifyActionManager.getInstence().changeContactAction(4, true, true);

		return ret;
	}

	private static void updateMergeFlag()
	{

	}

	/**
	 * Reads the stored photo bytes for a contact and decodes them with ImageUtil.DECODE_OPT.
	 * Returns null for a non-positive id, for no stored bytes, or when BitmapFactory cannot decode
	 * them.
	 */
	public Bitmap getContactIconByContactId(long contactId)
	{
		Bitmap bitmap = null;

		if (contactId <= 0)
		{
			return null;
		}

		ContactDbHelper contactHelper = ContactDbHelper.getInstance(RalroVikDroid.getContext());
		byte[] buf = contactHelper.getContactPhotoByte(contactId);
		if (buf != null && buf.length > 0)
		{
			bitmap = BitmapFactory.decodeByteArray(buf, 0, buf.length, ImageUtil.DECODE_OPT);
		}

		return bitmap;
	}
	
	

	public static int getEqualType(List<ContactBean> resList)
	{		
		return 1;
	}

	/**
	 * Returns true only when resList holds two or more contacts whose names (built as in
	 * compareContactAuto) are all non-empty and equal to the first one, ignoring case. Returns
	 * false for a null or single-item list.
	 */
	public static boolean isNameAllEqual(List<ContactBean> resList)
	{
		if (resList == null || resList.size() <= 1)
		{
			return false;
		}
		ContactBean firstBean = resList.get(0);
		String firstName = firstBean.getPrefix() + firstBean.getFirstName() + firstBean.getMiddleName() + firstBean.getFamilyName()
				+ firstBean.getSuffix();
		firstName = firstName.replaceAll("null", "");
		
		for (int i = 1; i < resList.size(); i++)
		{
			ContactBean nextBean = resList.get(i);
			String nextName = nextBean.getPrefix() + nextBean.getFirstName() + nextBean.getMiddleName() + nextBean.getFamilyName()
					+ nextBean.getSuffix();
			nextName = nextName.replaceAll("null", "");
			
			if (StringUtil.isNullOrEmpty(firstName) == true || StringUtil.isNullOrEmpty(nextName) == true
					|| firstName.compareToIgnoreCase(nextName) != 0)
			{
				return false;
			}
		}

		return true;
	}

	/**
	 * Returns the first contact's numbers that match, under comparePhoneNumber, a number in every
	 * other contact. Returns an empty list if resList has one item or fewer, or if any contact has
	 * no phone list. resList must not be null.
	 */
	public static List<String> getSamePhoneNum(List<ContactBean> resList)
	{
		List<String> retList = new ArrayList<String>();
		
		if (resList.size() <= 1)
		{
			return retList;
		}
		
		ContactBean contactLeft = resList.get(0);
		ArrayList<ContactBean.ContactMethod> numListLeft = contactLeft.getmPhoneList();
		if (numListLeft == null)
		{
			return retList;
		}
		
		for (ContactBean.ContactMethod numDataLeft : numListLeft)
		{
			boolean retCompare = true;
			for (int j = 1; j < resList.size(); j++)
			{
				ContactBean contactRight = resList.get(j);
				ArrayList<ContactBean.ContactMethod> numListRight = contactRight.getmPhoneList();
				if (numListRight == null)
				{
					retList.clear();
					return retList;
				}
				
				boolean retTmp = false;
				for (ContactBean.ContactMethod numDataRight : numListRight)
				{
					if (ContactMergeLogic.comparePhoneNumber(numDataLeft.data, numDataRight.data) == true)
					{
						retTmp = true;
						break;
					}
				}
				
				if (retTmp == false)
				{
					retCompare = false;
					break;
				}
			}
			
			if (retCompare == true)
			{
				// The raw stored number is trimmed, not the normalized form: "89123456789" gives
				// "9123456789", "+79123456789" gives "9123456789", and other numbers are kept as
				// stored.
				if (numDataLeft.data.startsWith("8") == true)
				{
					retList.add(numDataLeft.data.substring(1));
				}
				else if (numDataLeft.data.startsWith("+7") == true)
				{
					retList.add(numDataLeft.data.substring(2));
				}
				else
				{
					retList.add(numDataLeft.data);
				}
				
			}
		}

		return retList;
	}

	/**
	 * Returns every authenticator type known to AccountManager, in the order the platform reports
	 * them.
	 */
	static public synchronized List<AuthenticatorDescription> queryAccounts()
	{
		List<AuthenticatorDescription> retList = new ArrayList<AuthenticatorDescription>();

		AccountManager am = AccountManager.get(RalroVikDroid.getContext());
		ContentResolver.getSyncAdapterTypes();
		AuthenticatorDescription[] auths = am.getAuthenticatorTypes();

		for (AuthenticatorDescription auth : auths)
		{
			retList.add(auth);
		}

		return retList;
	}

	public synchronized void resetAllAccount()
	{
	}

	/**
	 * Builds the cached account list on first call. The first entry is always a synthetic
	 * "LocalPhoneBook" account named by R.string.phone. Accounts whose name contains "sim",
	 * ignoring case, are always skipped. If a local phone account exists, accounts of its type are
	 * skipped; otherwise accounts whose name contains "phone" are skipped.
	 */
	public synchronized List<Account> getAllAccounts()
	{
		if (retTypeList == null)
		{
			retTypeList = new ArrayList<Account>();
			AccountManager am = AccountManager.get(RalroVikDroid.getContext());
			Account[] accounts = am.getAccounts();

			String localContacAT = null;
			Account phoneAt = PimInfo.getLocalPhoneAccout();
			if (phoneAt != null)
			{
				retTypeList.add(new Account(RalroVikDroid.getContext().getString(R.string.phone), "LocalPhoneBook"));

				localContacAT = phoneAt.type;
				for (Account account : accounts)
				{
					if (account.type.compareTo(localContacAT) == 0)
					{
						continue;
					}

					if (account.name.toLowerCase().contains("sim"))
					{
						continue;
					}

					retTypeList.add(account);
				}
			}
			else
			{
				retTypeList.add(new Account(RalroVikDroid.getContext().getString(R.string.phone), "LocalPhoneBook"));
				for (Account account : accounts)
				{
					if (account.name.toLowerCase().contains("sim"))
					{
						continue;
					}

					if (account.name.toLowerCase().contains("phone"))
					{
						continue;
					}

					retTypeList.add(account);
				}
			}
		}

		return retTypeList;
	}

	/**
	 * Returns the first authenticator whose type equals accountType; if none matches, it throws
	 * IllegalStateException instead of returning null.
	 */
	protected static AuthenticatorDescription findAuthenticator(AuthenticatorDescription[] auths, String accountType)
	{
		for (AuthenticatorDescription auth : auths)
		{
			if (accountType.equals(auth.type))
			{
				return auth;
			}
		}
		throw new IllegalStateException("Couldn't find authenticator for specific account type");
	}

	/**
	 * Applies a new set of contact source types. Compared with the stored list, ignoring case, new
	 * types are added and dropped types are removed, and the new list is saved. Contacts of
	 * dropped types are deleted locally and on the server. SIM contacts and contacts of other new
	 * types are imported, and listeners are notified when anything changed. When fromLogin is
	 * true, every type counts as new, nothing is deleted, only SIM contacts are imported, and no
	 * notification is sent.
	 */
	public void changeContactsSource(List<String> accountTypeList, boolean fromLogin)
	{
		List<String> oldList = AASManager.getInstence().getAccountList();
		List<String> addTypeList = new ArrayList<String>();
		List<String> delTypeList = new ArrayList<String>();
		boolean found;
		boolean simAdded = false;

		if (fromLogin == false)
		{
			for (String typeNew : accountTypeList)
			{
				found = false;
				for (String typeOld : oldList)
				{
					if (typeNew.compareToIgnoreCase(typeOld) == 0)
					{
						found = true;
						break;
					}
				}
				if (found == false)
				{
					addTypeList.add(typeNew);
				}
			}
			for (String typeOld : oldList)
			{
				found = false;
				for (String typeNew : accountTypeList)
				{
					if (typeOld.compareToIgnoreCase(typeNew) == 0)
					{
						found = true;
						break;
					}
				}
				if (found == false)
				{
					delTypeList.add(typeOld);
				}
			}
		}
		else
		{
			addTypeList.addAll(accountTypeList);
		}

		// The saved form ends with a comma: ["a", "b"] becomes "a,b,".
		String allTypeNew = "";
		for (int i = 0; i < accountTypeList.size(); i++)
		{
			allTypeNew += accountTypeList.get(i);
			allTypeNew += ",";
		}
		LoginDBHelper.getInstance(RalroVikDroid.getContext()).updateAccoutType(AASManager.getInstence().getUserInfo().getUserid(),
				allTypeNew);
		AASManager.getInstence().setAccountList(allTypeNew);

		if (delTypeList.size() > 0)
		{
			// Both id lists are read before any local rows are deleted.
			List<String> delCIDList = ContactDbHelper.getInstance(RalroVikDroid.getContext()).getContactIdByType(delTypeList);
			List<String> delServerIDList = ContactDbHelper.getInstance(null).getServerIdByType(delTypeList);

			// delete contacts in db only
			if (delCIDList != null)
			{
				// Local rows are deleted in two passes, with flag false and then true, and the
				// onebox and friend-link cleanup runs between them.
				ContactDbHelper.getInstance(null).deleteContactDbOnly(delCIDList, false);

				for (String cid : delCIDList)
				{
					// onebox table
					OneboxController.getInstance().deleteContactUpdateConTableData(cid);
					// third-party friend links
					ThirdFriendLinkDbHelper.getInstance(null).unLinkThirdFriendByContactId(cid);
				}
				ContactDbHelper.getInstance(null).deleteContactDbOnly(delCIDList, true);
			}

			// delete contacts in server
			ContactManager.getInstence().deleteContactsToServer(delServerIDList);
		}

		if (addTypeList.size() > 0)
		{
			List<ContactBean> simList = null;

			for (String type : addTypeList)
			{
				if (type.contains("usm_sim") == true)
				{
					// Breaking right after the remove avoids a ConcurrentModificationException
					// from the for-each; only the first type containing "usm_sim" is handled.
					addTypeList.remove(type);

					simList = loadSimContacts();
					break;
				}
			}

			if (simList != null)
			{
				simAdded = true;
				String id = null;
				for (ContactBean contact : simList)
				{
					// Each SIM contact is stored; its onebox row is added only outside the login
					// flow.
					id = AddContacts.getInstence().addContact(contact);
					if (fromLogin == false)
					{
						OneboxController.getInstance().addContactUpdateConTableData(id);
					}
				}
			}

			if (addTypeList.size() > 0)
			{
				// Contacts of other account types are imported only outside the login flow.
				if (fromLogin == false)
				{
					List<ContactBean> loadContactList = PimInfo.getAllContactByType(addTypeList);
					for (ContactBean contact : loadContactList)
					{
						AddContacts.getInstence().addContactToDb(contact);
						// onebox table
						OneboxController.getInstance().addContactUpdateConTableData(contact.getPeopleId() + "");
					}
				}
			}
		}

		// simAdded is needed because removing the SIM type may leave addTypeList empty even though
		// contacts were imported.
		if (delTypeList.size() > 0 || addTypeList.size() > 0 || simAdded)
		{
			if (fromLogin == false)
			{
				OneboxController.getInstance().updateOneboxMainData();
				NotifyActionManager.getInstence().changeContactAction(9, true,
						true);
				ConversationDbHelper.getInstance().onConversationDbChange("Merge Duplitate contacts");
			}
		}
	}

	public List<ContactBean> loadSimContacts()
	{
		Uri uri = Uri.parse("content://icc/adn");
		Cursor cursor = RalroVikDroid.getContext().getContentResolver().query(uri, null, null, null, null);
		if (cursor == null)
		{
			return new ArrayList<ContactBean>();
		}
		Log.d("1023", ">>>>>>" + cursor.getCount());

		String name;
		String phoneNumber;
		List<ContactBean> simList = new ArrayList<ContactBean>();

		// moveToFirst returns false on an empty cursor, so no rows are read and an empty list is
		// returned.
		if (cursor.moveToFirst())
		{
			do
			{
				cursor.getString(cursor.getColumnIndex("_id"));
				name = cursor.getString(cursor.getColumnIndex("name"));
				phoneNumber = cursor.getString(cursor.getColumnIndex("number"));

				ContactBean contact = new ContactBean();
				contact.setDisplayName(name);
				contact.setFirstName(name);
				contact.setSimpleSortKey(HanziToPinyin.getInstance().getSortKey(name));
				contact.setNumberMain(phoneNumber);
				contact.getNumberMobile().add(phoneNumber);
				contact.addPhone(phoneNumber, "1", null, null);
				// The "usm_sim" account name and type match the "usm_sim" check in
				// changeContactsSource.
				contact.setAccountName("usm_sim");
				contact.setAccountType("usm_sim");

				simList.add(contact);

			} while (cursor.moveToNext());
		}

		// The cursor is closed once all rows have been read.
		cursor.close();

		return simList;
	}
}
