/*
 * Converts vCard text into ContactBean objects and writes ContactStruct data into the Android
 * contacts provider. parse and parseVcard run VCardParser with a VDataBuilder and pass the first
 * resulting VNode to parseVNodeBean. Its isVcard flag chooses between list-style adders and
 * single-value setters on the bean, and the TEL helpers follow the same flag. On the provider
 * side, add and update reset the shared operationList with startBatch, let the insert and update
 * helpers append ContentProviderOperations to it, and send it in one applyBatch call; a helper
 * called outside that sequence only queues work that the next startBatch discards. create goes the
 * other way, turning a ContactStruct into vCard text through VCardComposer.
 */
package com.ralrovik.ums.utils.transport.syncml.pim.vdata.card;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import com.ralrovik.ums.utils.Base64;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.AccountBean;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.ContactBean;
import com.ralrovik.ums.utils.transport.syncml.pim.vcard.ContactStruct;
import com.ralrovik.ums.utils.transport.syncml.pim.vcard.PropertyNode;
import com.ralrovik.ums.utils.transport.syncml.pim.vcard.VCardComposer;
import com.ralrovik.ums.utils.transport.syncml.pim.vcard.VCardException;
import com.ralrovik.ums.utils.transport.syncml.pim.vcard.VCardParser;
import com.ralrovik.ums.utils.transport.syncml.pim.vcard.VDataBuilder;
import com.ralrovik.ums.utils.transport.syncml.pim.vcard.VNode;
import com.ralrovik.ums.utils.transport.syncml.pim.vdata.IVDataProcessor;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Uses ContactBean for parsed vCard data and ContactStruct for provider writes and vCard
 * composition, so callers pick the method family by the model they hold.
 */
public class VCardProcessor implements IVDataProcessor<ContactBean> {

	private static final String TAG = "VCardProcessor";
	/**
	 * Gates the debug log calls in the create methods and in update; with it false those calls are
	 * skipped.
	 */
	private static final boolean isDebug = true;
	private static final String ADDR_TYPE_HOME="1";
	private static final String ADDR_TYPE_WORK="2";
	private static final String ADDR_TYPE_OTHER="3";
	
	/**
	 * Pending provider operations for one add or update. startBatch empties it, addOperation
	 * appends to it and applyBatch sends it, so it is shared by every call on this instance and
	 * holds only the current call's work between those steps.
	 */
	ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
	/**
	 * Base contacts URI; the constructor replaces it with an extended copy, and getDatastoreUri
	 * hands that copy to callers.
	 */
	private Uri uri = Contacts.CONTENT_URI;
	
	public VCardProcessor(){
		// Done once per instance, so every later getDatastoreUri call returns the same URI
		// carrying this query parameter.
		uri = uri.buildUpon().appendQueryParameter("only_contacts_self", "1").build();
	}

	@Override
	public ContactBean parse(String data) {
		
		ContactBean contact = null;

		if (data == null){
			LogUtil.w(TAG, "parse->data is null");
		}else{

			VCardParser parser = new VCardParser();
			VDataBuilder builder = new VDataBuilder();
			try {
				parser.parse(data, builder);
			} catch (VCardException e) {
				LogUtil.e(TAG, e.getMessage() + e.toString());
			} catch (IOException e) {
				LogUtil.e(TAG, e.getMessage() + e.toString());
			}

			if (builder != null && builder.vnodeList != null) {
				Iterator<VNode> itr = builder.vnodeList.iterator();
				// Only the first node is read; further cards in the same input are ignored.
				if (itr.hasNext()) {

					contact =  parseVNodeBean(itr.next(), false);

				} else {
					LogUtil.w(TAG, "after parseVNode->ContactStruct is null");
				}
			} else {
				LogUtil.w(TAG, "after parse->builder or builder.vNodeList is null");
			}

		}
		return contact;
	}
	
	/**
	 * Same flow as parse, but the builder is created with a UTF-8 charset argument and
	 * parseVNodeBean runs with isVcard true, so FN is read and e-mails, organisations and phones
	 * are added to lists instead of single fields.
	 */
	public ContactBean parseVcard(String data) {
		
		ContactBean contact = null;

		if (data == null){
			LogUtil.w(TAG, "parse->data is null");
		}else{

			VCardParser parser = new VCardParser();
			// The two arguments are passed through to VDataBuilder as given; the charset is the
			// only difference from parse's builder.
			VDataBuilder builder = new VDataBuilder("UTF-8",false);
			try {
				parser.parse(data, builder);
			} catch (VCardException e) {
				LogUtil.e(TAG, e.getMessage() + e.toString());
			} catch (IOException e) {
				LogUtil.e(TAG, e.getMessage() + e.toString());
			}

			if (builder != null && builder.vnodeList != null) {
				Iterator<VNode> itr = builder.vnodeList.iterator();
				if (itr.hasNext()) {

					// The isVcard flag set here also turns on the main-number and main-email
					// fallback after the property loop.
					contact =  parseVNodeBean(itr.next(), true);

				} else {
					LogUtil.w(TAG, "after parseVNode->ContactStruct is null");
				}
			} else {
				LogUtil.w(TAG, "after parse->builder or builder.vNodeList is null");
			}

		}
		return contact;
	}

	 
	/**
	 * Maps each property of the node onto a new ContactBean by case-insensitive name match; a
	 * property matching no branch is ignored. Fields filled through setters keep the last
	 * occurrence of their property, while add methods accumulate one entry per property. Returns
	 * null when the node or its property list is null.
	 */
	private static ContactBean parseVNodeBean(VNode vnode, boolean isVcard) {

		// Property names compared with equalsIgnoreCase, so "tel" and "TEL" land in the same
		// branch.
		String VC_FORMATED_NAME = "FN";
		String VC_NAMES = "N";
		String VC_PHOTO = "PHOTO";
		String VC_X_PHOTO = "X-PHOTO";
		String VC_NOTE = "NOTE";
		String VC_URL = "URL";

		String VC_BIRTHDAY = "BDAY";
		String X_VC_GENDER = "X-GENDER";

		String VC_ORGS = "ORG";
		String VC_TITLE = "TITLE";
		String VC_ROLE = "ROLE";

		String VC_PHONES = "TEL";

		String VC_EMAILS = "EMAIL";
		String VC_POSTALS = "ADR";
		String VC_POSTAL = "X-ADR";

		String VC_X_FRIEND_DISPLAY_NAME = "X-NICKNAME";
		String VC_FRIEND_DISPLAY_NAME = "NICKNAME";
		String VC_FRIEND_CHAT_IDS = "X-CHAT-ALT-Multifon";
		String VC_FRIEND_ANDROID_CHAT_IDS = "X-CHAT-ALT-GTALK";
		String VC_FRIEND_OPEN_MOBILE_CHAT_IDS = "X-CHAT-ALT-Mail";
		String VC_FRIEND_ODNOKLASSNIKI_CHAT_IDS = "X-CHAT-ALT-OD";
		String VC_FRIEND_ICQ_CHAT_IDS = "X-CHAT-ALT-ICQ";
		String VC_FRIEND_VKONTAKTE_CHAT_IDS = "X-CHAT-ALT-VK";

		String VC_X_FB = "X-SNS-FACEBOOK";
		String VC_X_ODNOKLASSNIKI = "X-SNS-ALT-OD";
		String VC_X_TWITTER = "X-SNS-ALT-TWITTER";
		String VC_FRIEND_VKONTAKTE_SNS_IDS = "X-SNS-ALT-VK";

		ContactBean contact = null;

		if(vnode==null || vnode.propList == null){
			LogUtil.w(TAG, "parseVNode->vnode or vnode.propList is null");
			return null;
		}

		contact = new ContactBean();
		PropertyNode prop;
		// Properties are handled in the order the builder produced them; that order decides which
		// duplicate wins for setter fields.
		for (int pi = 0; pi < vnode.propList.size(); pi++) {

			prop = vnode.propList.get(pi);

			// Returning here discards everything already mapped from earlier properties; the
			// caller receives null, not a partial bean.
			if (prop == null || prop.propName == null) {
				LogUtil.w(TAG, "parseVNode->prop or prop.propName is null");
				return null;
			}
			
			// ENCODING is read per property; only the value BASE64, in any case, triggers decoding
			// in the branches below.
			String encode = null;
			ContentValues cvs = prop.paramMap;
			if(cvs!=null && cvs.containsKey("ENCODING")){
				encode = cvs.getAsString("ENCODING");
			}

			// The N value is split into family, given, middle, prefix and suffix by the Name
			// helpers.
			if (prop.propName.equalsIgnoreCase(VC_NAMES) && prop.propValue != null) {
				String nValue = prop.propValue;
				// The regex \\; matches a backslash followed by a semicolon and replaces it with a
				// plain semicolon, so an escaped separator inside a component survives. Example:
				// Smith\;Jones becomes Smith;Jones.
				String familyName = Name.getFamilyNameFromName(nValue).replaceAll("\\\\;",";");
				String givenName = Name.getGivenNameFromName(nValue).replaceAll("\\\\;",";");
				String middleName = Name.getMiddleNameFromName(nValue).replaceAll("\\\\;",";");
				String prefix = Name.getPrefixFromName(nValue).replaceAll("\\\\;",";");
				String sufix = Name.getSuffixFromName(nValue).replaceAll("\\\\;",";");

				// Decoding runs after the split and unescape, one component at a time, so each
				// component must be its own Base64 text.
				if(encode!=null && encode.equalsIgnoreCase("BASE64") ){
					familyName = parseBase64Field(familyName);
					givenName = parseBase64Field(givenName);
					middleName = parseBase64Field(middleName);
					prefix = parseBase64Field(prefix);
					sufix = parseBase64Field(sufix);
				}
				
				contact.setFamilyName(familyName);
				contact.setFirstName(givenName);
				contact.setMiddleName(middleName);
				contact.setPrefix(prefix);
				contact.setSuffix(sufix);

			} else if (isVcard && prop.propName.equalsIgnoreCase(VC_FORMATED_NAME)
					&& prop.propValue != null) {
				if(encode!=null && encode.equalsIgnoreCase("BASE64") ){
					contact.setDisplayName(parseBase64Field(prop.propValue));
				} else {
					contact.setDisplayName(prop.propValue);
				}
				
			} else if (prop.propName.equalsIgnoreCase(VC_NOTE) && prop.propValue != null) {
				if(encode!=null && encode.equalsIgnoreCase("BASE64") ){
					contact.setNote(parseBase64Field(prop.propValue));
				} else {
					contact.setNote(prop.propValue);
				}

			} else if (prop.propName.equalsIgnoreCase(VC_ORGS) && prop.propValue != null) {
				// The last semicolon-separated piece becomes the department and everything before
				// the last semicolon the company. Example: A;B;C gives department C and company
				// A;B. Since split drops trailing empty pieces, Acme; gives one piece, so the
				// whole value Acme; becomes the company and the department stays empty.
				String[] subStr = prop.propValue.split(";");
				String orgDepartment = "";
				String orgCompany = "";
				
				if(subStr.length>1){
					orgDepartment = subStr[subStr.length-1];
					orgCompany = prop.propValue.substring(0, prop.propValue.lastIndexOf(";"));
					// Base64 decoding applies to the pieces after splitting, so the separator
					// itself must be outside the encoded text.
					if(encode!=null && encode.equalsIgnoreCase("BASE64") ){
						orgDepartment = parseBase64Field(orgDepartment);
						orgCompany = parseBase64Field(orgCompany);
					} 
				}
				else {
					if(encode!=null && encode.equalsIgnoreCase("BASE64") ){
						orgCompany = parseBase64Field(prop.propValue);
					} 
					else {
						orgCompany = prop.propValue;
					}
				}
				
				// vCard mode appends an organisation entry per ORG property; otherwise the two
				// setters overwrite, so the last ORG wins.
				if(isVcard){
					contact.addOrganization(null, orgCompany, "", orgDepartment, "", "");
				} else {
					contact.setOrgDepartment(orgDepartment);
					contact.setOrgCompany(orgCompany);
				}

			} else if (prop.propName.equalsIgnoreCase(VC_TITLE) && prop.propValue != null) {
				if(encode!=null && encode.equalsIgnoreCase("BASE64") ){
					contact.setOrgTitle(parseBase64Field(prop.propValue));
				} else {
					contact.setOrgTitle(prop.propValue);
				}

			} else if (prop.propName.equalsIgnoreCase(VC_ROLE) && prop.propValue != null) {
				if(encode!=null && encode.equalsIgnoreCase("BASE64") ){
					contact.setOrgDescription(parseBase64Field(prop.propValue));
				} else {
					contact.setOrgDescription(prop.propValue);
				}

			} else if ((prop.propName.equalsIgnoreCase(VC_PHOTO) || prop.propName
					.equalsIgnoreCase(VC_X_PHOTO)) && prop.propValue != null) {
					// Both PHOTO and X-PHOTO are handed whole to Photo.parser, which fills the
					// bean itself; ENCODING is not checked here.
					Photo.parser(prop, contact);
			} else if (prop.propName.equalsIgnoreCase(VC_EMAILS) && prop.propValue != null) {
				String value = prop.propValue;
				
				// The TYPE parameters decide the slot. They are checked in the order HOME, WORK,
				// CELL, X-ALT, so TYPE=HOME,WORK is treated as home.
				Set<String> typeSet = prop.paramMapType;
				if(encode!=null && encode.equalsIgnoreCase("BASE64") ){
					value = parseBase64Field(prop.propValue);
				}
				
				if(typeSet!=null && typeSet.size()>0){
					// The existing other-list is fetched so that several EMAIL properties extend
					// one list instead of replacing it; a new list is made only when the bean has
					// none.
					List<String> emailOtherList = contact.getEmailOther();
					if(emailOtherList==null){
						emailOtherList = new ArrayList<String>();
					}
					
					if(typeSet.contains("HOME")){
						if(isVcard){
							contact.addEmail(value, String.valueOf(Email.TYPE_HOME), null, null);
						} else {
							contact.setEmailHome(value);	
						}
					} else if(typeSet.contains("WORK")){
						if(isVcard){
							contact.addEmail(value, String.valueOf(Email.TYPE_WORK), null, null);
						} else {
							contact.setEmailWork(value);
						}
					} else if(typeSet.contains("CELL")){
						if(isVcard){
							contact.addEmail(value, String.valueOf(Email.TYPE_MOBILE), null, null);
						} else {
							contact.setEmailMain(value);
						}
					} else if(typeSet.contains("X-ALT")){
						if(isVcard){
							contact.addEmail(value, String.valueOf(Email.TYPE_OTHER), null, null);
						} else {
							//из-за того что может быть несколько emailOther
							emailOtherList.add(value);
						}
					} else {
						
						if(isVcard){
							contact.addEmail(value, String.valueOf(Email.TYPE_OTHER), null, null);
						} else {
						//из-за того что может быть несколько emailOther
							emailOtherList.add(value);
						}
					}
					
					// The list is written back only when something was added, so a bean with no
					// extra e-mails keeps whatever other-list value it had.
					if(!isVcard && emailOtherList!=null && emailOtherList.size()>0){
						contact.setEmailOther(emailOtherList);
					}
				} else {
					VCardComposer.getEmailLableByType(String.valueOf(0));
					if(isVcard){
					contact.addEmail(value, String.valueOf(Email.TYPE_OTHER), null, null);
					} else {
						contact.setEmailMain(value);	
					}
				}

			} else if ((prop.propName.equalsIgnoreCase(VC_POSTALS) && prop.propValue != null)
					|| (prop.propName.equalsIgnoreCase(VC_POSTAL) && prop.propValue != null)) {

				// ADR and X-ADR are handled alike. paramMapType must be non-null here, as it is
				// dereferenced without a check. With no types, one address of type other is added.
				if(prop.paramMapType.size()<=0){
					VCardComposer.getAddressLabelByType(String.valueOf(0));
					// parseADRValue splits the structured value into its components; with Base64
					// each component is decoded on its own, and a null component becomes an empty
					// string.
					AddressData adrValue = Address.parseADRValue(prop.propValue);
					if(encode!=null && encode.equalsIgnoreCase("BASE64") ){
						contact.addAddress(parseBase64Field(adrValue.street),
								parseBase64Field(adrValue.pobox),
								parseBase64Field(adrValue.neighborhood), 
								parseBase64Field(adrValue.city), 
								parseBase64Field(adrValue.region), 
								parseBase64Field(adrValue.postCode),parseBase64Field(adrValue.country) , String.valueOf(StructuredPostal.TYPE_OTHER), "");
					} else {
						contact.addAddress(adrValue.street, adrValue.pobox, adrValue.neighborhood, adrValue.city, adrValue.region, adrValue.postCode, adrValue.country, String.valueOf(StructuredPostal.TYPE_OTHER), "");	
					}
				} else {
					// One address is added per TYPE parameter, each with identical fields.
					// Example: TYPE=HOME,WORK yields two addresses that differ only in type.
					for (String type : prop.paramMapType) {
						
						// The label is mapped to a type code through VCardComposer and stored as
						// given, including when the mapping yields 0.
						String mime = VCardComposer.getAddressTypeByLabel(type);
						if(mime.equals(String.valueOf(0))){
						}
						AddressData adrValue = Address.parseADRValue(prop.propValue);
						if(encode!=null && encode.equalsIgnoreCase("BASE64") ){
							contact.addAddress(parseBase64Field(adrValue.street), 
									parseBase64Field(adrValue.pobox), 
									parseBase64Field(adrValue.neighborhood), 
									parseBase64Field(adrValue.city), 
									parseBase64Field(adrValue.region), 
									parseBase64Field(adrValue.postCode),
									parseBase64Field(adrValue.country) , mime, "");
						} else {
							contact.addAddress(adrValue.street, adrValue.pobox, adrValue.neighborhood, adrValue.city, adrValue.region, adrValue.postCode, adrValue.country, mime, "");	
						}
						
					}
				}

			} else if (prop.propName.equalsIgnoreCase(VC_PHONES) && prop.propValue != null) {
				
				// vCard mode builds a typed phone list; the other mode fills per-category number
				// lists on the bean.
				if(isVcard){
					processTELBeanForVcard(prop, contact);
				} else {
					processTELBean(prop, contact);
				}
				 

			}
			else if (prop.propName.equalsIgnoreCase(VC_URL) && prop.propValue != null) {
				// The label stays null and the type is passed as the fixed string shown; every URL
				// property adds one web entry.
				String label = null;
				if(encode!=null && encode.equalsIgnoreCase("BASE64") ){
					contact.addWeb(label, parseBase64Field(prop.propValue), String.valueOf(5), null, null);
				} else {
					contact.addWeb(label, prop.propValue, String.valueOf(5), null, null);
				}

			}
			else if (prop.propName.equalsIgnoreCase(VC_FRIEND_CHAT_IDS) && prop.propValue != null) {
				
				// Every chat and network branch below follows this pattern and shares one account
				// list: the existing list is fetched, created only when a usable value arrives,
				// appended with an AccountBean of a fixed type string, then set back. The split
				// uses the character class [|] because a bare | in a regex is an empty alternation
				// that would split between every character. Example: a|b|c yields b.
				List<AccountBean> acoutList = contact.getAccountOther();
				// значения разделены '|', берётся второе
				String[] result = prop.propValue.split("[|]");
				// A value without | gives one piece, so nothing is added, yet setAccountOther
				// below still runs with the unchanged, possibly null, list.
				if (result != null && result.length >= 2) {
					if (acoutList == null) {
						acoutList = new ArrayList<AccountBean>();
					}
					if(encode!=null && encode.equalsIgnoreCase("BASE64") ){
						acoutList.add(new AccountBean("multifon.im", parseBase64Field(result[1])));
					} else {
						acoutList.add(new AccountBean("multifon.im", result[1]));
					}
					
				}
				contact.setAccountOther( acoutList);
			} else if (prop.propName.equalsIgnoreCase(VC_FRIEND_ANDROID_CHAT_IDS) && prop.propValue != null) {
				
				List<AccountBean> acoutList = contact.getAccountOther();
				// значения разделены '|', берётся второе
				String[] result = prop.propValue.split("[|]");
				
				
				if (result != null && result.length >= 2) {
					if (acoutList == null) {
						acoutList = new ArrayList<AccountBean>();
					}
					if(encode!=null && encode.equalsIgnoreCase("BASE64") ){
						acoutList.add(new AccountBean("googletalk", parseBase64Field(result[1])));
					} else {
						acoutList.add(new AccountBean("googletalk", result[1]));
					}
				}
				contact.setAccountOther( acoutList);
			} else if (prop.propName.equalsIgnoreCase(VC_FRIEND_OPEN_MOBILE_CHAT_IDS) && prop.propValue != null) {
				
				List<AccountBean> acoutList = contact.getAccountOther();
				// значения разделены '|', берётся второе
				String[] result = prop.propValue.split("[|]");
				if (result != null && result.length >= 2) {
					if (acoutList == null) {
						acoutList = new ArrayList<AccountBean>();
					}
					if(encode!=null && encode.equalsIgnoreCase("BASE64") ){
						acoutList.add(new AccountBean("mail.ru.im", parseBase64Field(result[1])));
					} else {
						acoutList.add(new AccountBean("mail.ru.im", result[1]));
					}
					
				}
				contact.setAccountOther( acoutList);
			} else if (prop.propName.equalsIgnoreCase(VC_FRIEND_ODNOKLASSNIKI_CHAT_IDS)&& prop.propValue != null) {
				
				List<AccountBean> acoutList = contact.getAccountOther();
				// значения разделены '|', берётся второе
				String[] result = prop.propValue.split("[|]");
				if (result != null && result.length >= 2) {
					if (acoutList == null) {
						acoutList = new ArrayList<AccountBean>();
					}
					if(encode!=null && encode.equalsIgnoreCase("BASE64") ){
						acoutList.add(new AccountBean("odnoklassniki.im", parseBase64Field(result[1])));
					} else {
						acoutList.add(new AccountBean("odnoklassniki.im", result[1]));
					}
					
				}
				contact.setAccountOther( acoutList);
			} else if (prop.propName.equalsIgnoreCase(VC_FRIEND_VKONTAKTE_CHAT_IDS) && prop.propValue != null) {
				List<AccountBean> acoutList = contact.getAccountOther();
				// значения разделены '|', берётся второе
				String[] result = prop.propValue.split("[|]");
				if (result != null && result.length >= 2) {
					if (acoutList == null) {
						acoutList = new ArrayList<AccountBean>();
					}
					if(encode!=null && encode.equalsIgnoreCase("BASE64") ){
						acoutList.add(new AccountBean("vkontakte.im", parseBase64Field(result[1])));
					} else {
						acoutList.add(new AccountBean("vkontakte.im", result[1]));
					}
				}
				contact.setAccountOther( acoutList);
			} else if (prop.propName.equalsIgnoreCase(VC_FRIEND_ICQ_CHAT_IDS) && prop.propValue != null) {
				List<AccountBean> acoutList = contact.getAccountOther();
				// значения разделены '|', берётся второе
				String[] result = prop.propValue.split("[|]");
				if (result != null && result.length >= 2) {
					if (acoutList == null) {
						acoutList = new ArrayList<AccountBean>();
					}
					if(encode!=null && encode.equalsIgnoreCase("BASE64") ){
						acoutList.add(new AccountBean("icq.im", parseBase64Field(result[1])));
					} else {
						acoutList.add(new AccountBean("icq.im", result[1]));
					}
				}
				contact.setAccountOther( acoutList);
			}else if(prop.propName.equalsIgnoreCase(VC_X_FB)  && prop.propValue!=null){
				List<AccountBean> acoutList = contact.getAccountOther();
				String[] result = prop.propValue.split("[|]");
				if (result != null && result.length >= 2) {
					if (acoutList == null) {
						acoutList = new ArrayList<AccountBean>();
					}
					if(encode!=null && encode.equalsIgnoreCase("BASE64") ){
						acoutList.add(new AccountBean("facebook", parseBase64Field(result[1])));
					} else {
						acoutList.add(new AccountBean("facebook", result[1]));
					}
				}
				contact.setAccountOther( acoutList);
			}else if(prop.propName.equalsIgnoreCase(VC_X_ODNOKLASSNIKI) && prop.propValue!=null){
				List<AccountBean> acoutList = contact.getAccountOther();
				String[] result = prop.propValue.split("[|]");
				if (result != null && result.length >= 2) {
					if (acoutList == null) {
						acoutList = new ArrayList<AccountBean>();
					}
					if(encode!=null && encode.equalsIgnoreCase("BASE64") ){
						acoutList.add(new AccountBean("odnoklassniki", parseBase64Field(result[1])));
					} else {
						acoutList.add(new AccountBean("odnoklassniki", result[1]));
					}
				}
				contact.setAccountOther( acoutList);
			}else if(prop.propName.equalsIgnoreCase(VC_X_TWITTER)  && prop.propValue!=null){
				List<AccountBean> acoutList = contact.getAccountOther();
				String[] result = prop.propValue.split("[|]");
				if (result != null && result.length >= 2) {
					if (acoutList == null) {
						acoutList = new ArrayList<AccountBean>();
					}
					if(encode!=null && encode.equalsIgnoreCase("BASE64") ){
						acoutList.add(new AccountBean("twitter", parseBase64Field(result[1])));
					} else {
						acoutList.add(new AccountBean("twitter", result[1]));
					}
				}
				contact.setAccountOther( acoutList);
			}else if(prop.propName.equalsIgnoreCase(VC_FRIEND_VKONTAKTE_SNS_IDS)&& prop.propValue!=null){
				List<AccountBean> acoutList = contact.getAccountOther();
				String[] result = prop.propValue.split("[|]");
				if (result != null && result.length >= 2) {
					if (acoutList == null) {
						acoutList = new ArrayList<AccountBean>();
					}
					if(encode!=null && encode.equalsIgnoreCase("BASE64") ){
						acoutList.add(new AccountBean("vkontakte", parseBase64Field(result[1])));
					} else {
						acoutList.add(new AccountBean("vkontakte", result[1]));
					}
				}
				contact.setAccountOther( acoutList);
			}
			else if((prop.propName.equalsIgnoreCase(VC_X_FRIEND_DISPLAY_NAME) || prop.propName.equalsIgnoreCase(VC_FRIEND_DISPLAY_NAME))
					&& prop.propValue != null){
				if(encode!=null && encode.equalsIgnoreCase("BASE64") ){
					contact.setFriendDisplayName(parseBase64Field(prop.propValue));
				} else {
					contact.setFriendDisplayName(prop.propValue);
				}
			} else if(prop.propName.equalsIgnoreCase(X_VC_GENDER)){
				if(prop.propValue == null) continue;
				String value = prop.propValue;
				if(value.equals("1")){
					contact.setGender("Female");
				} else if (value.equals("2")){
					contact.setGender("Male");
				}
			}else if(prop.propName.equalsIgnoreCase(VC_BIRTHDAY)){
				if(prop.propValue == null) continue;
				contact.setBirthday(prop.propValue);
			}
			
		}

		// Runs after all properties, so it sees every phone and e-mail collected in vCard mode.
		if (isVcard) {
			// разбираем список номеров если номер не указан через ;MAIN;
			if (StringUtil.isNullOrEmpty(contact.getNumberMain())) {
				List<ContactBean.ContactMethod> list = contact.getmPhoneList();
				String mobileType = String.valueOf(Phone.TYPE_MOBILE);
				if (list != null && list.size() > 0) {
					String firstMobileNumber = null;
					// The loop does not stop at the first match, so the last mobile-type entry is
					// picked. Example: phones HOME 111, MOBILE 222, MOBILE 333 give 333; with no
					// mobile entry, the first phone of any type is used.
					for (ContactBean.ContactMethod pd : list) {
						if (pd.type != null && mobileType.equals(pd.type)) {
							firstMobileNumber = pd.data;
						}
					}
					if (!StringUtil.isNullOrEmpty(firstMobileNumber)) {
						contact.setNumberMain(firstMobileNumber);
					} else {
						contact.setNumberMain(list.get(0).data);
					}
				}
			}
			// разбираем список е-мейл если е-мейл не указан через ;MAIN;
			if (StringUtil.isNullOrEmpty(contact.getEmailMain())) {
				List<ContactBean.ContactMethod> list = contact.getmEmailList();
				if (list != null && list.size() > 0) {
					contact.setEmailMain(list.get(0).data);
				}
			}
		}

		return contact;
	}
	
	/**
	 * Returns an empty string for null or empty input, so callers never receive null from it. The
	 * decoded bytes are turned into a String with the platform default charset.
	 */
	private static String parseBase64Field(String field){
		if(!StringUtil.isNullOrEmpty(field)){
            String entityDecodingString = new String(Base64.decode(field));
            return entityDecodingString;
        }
        return "";
	}

	/**
	 * Maps the TEL parameter set to an Android phone type and adds the number to the bean's phone
	 * list. The order of the checks matters: FAX is tested first, and most branches also require
	 * an exact set size, so an extra parameter moves a number to a later branch. paramMapType must
	 * be non-null, since contains is called without a check.
	 */
	private static void processTELBeanForVcard(PropertyNode prop, ContactBean con) {
		HashSet<String> contactSet = new HashSet<String>();
		Set<String> typeSet = prop.paramMapType;
		String value =  prop.propValue;
		ContentValues cvs = prop.paramMap;
		String encode = null;
		if(cvs!=null &&  cvs.containsKey("ENCODING")){
			encode = cvs.getAsString("ENCODING");
		}
		if(encode!=null && encode.equalsIgnoreCase("BASE64") && prop.propValue != null){
			 value = parseBase64Field(prop.propValue);
		}
		
		StringBuilder commentName = new StringBuilder();
		// FAX alone gives other-fax; FAX with exactly one of HOME or WORK gives that kind of fax;
		// any other combination also falls back to other-fax.
		if(typeSet.contains("FAX")){
			if(typeSet.size()==1){
				con.addPhone(value, String.valueOf(Phone.TYPE_OTHER_FAX), null,null);
			} else if(typeSet.contains("HOME") && !typeSet.contains("WORK") && typeSet.size()==2){
				con.addPhone(value, String.valueOf(Phone.TYPE_FAX_HOME), null,null);
			} else if(typeSet.contains("WORK") && !typeSet.contains("HOME") && typeSet.size()==2){
				con.addPhone(value, String.valueOf(Phone.TYPE_FAX_WORK), null,null);
			} else{
				con.addPhone(value, String.valueOf(Phone.TYPE_OTHER_FAX), null,null);
			}
		} else if(typeSet.contains("CELL") && typeSet.contains("WORK") && typeSet.size()==2){
			con.addPhone(value, String.valueOf(Phone.TYPE_WORK_MOBILE), null,null);
		} else if(typeSet.contains("CELL") && typeSet.contains("X-ALT") && typeSet.size()==2){
			con.addPhone(value, String.valueOf(Phone.TYPE_MOBILE), null,null);
		} else if(typeSet.contains("CELL") && typeSet.contains("HOME") && typeSet.size()==2){
			con.addPhone(value, String.valueOf(Phone.TYPE_HOME), null,null);
		} else if(typeSet.contains("MAIN") && typeSet.size()==1){
			con.addPhone(value, String.valueOf(Phone.TYPE_MAIN), null,null);
		} else if(typeSet.contains("HOME") && !typeSet.contains("WORK") && typeSet.size()==1){
			con.addPhone(value, String.valueOf(Phone.TYPE_HOME), null,null);
		} else if(typeSet.contains("WORK") && !typeSet.contains("HOME") && typeSet.size()==1){
			con.addPhone(value, String.valueOf(Phone.TYPE_WORK), null,null);
		} else if((typeSet.contains("X-OTHER") || typeSet.contains("OTHER")) && typeSet.size()==1){
			con.addPhone(value, String.valueOf(Phone.TYPE_OTHER), null,null);
		} else if(typeSet.contains("PAGER") && typeSet.size()==1){
			con.addPhone(value, String.valueOf(Phone.TYPE_PAGER), null,null);
		} else if(typeSet.contains("CELL") && typeSet.size()==1){
			 con.setNumberMain(value);
			con.addPhone(value, String.valueOf(Phone.TYPE_MOBILE), null,null);
		} else if(typeSet.contains("CAR") && typeSet.size()==1){
			con.addPhone(value, String.valueOf(Phone.TYPE_CAR), null,null);
		} else if(typeSet.contains("ISDN") && typeSet.size()==1){
			con.addPhone(value, String.valueOf(Phone.TYPE_ISDN), null,null);
		} else if(typeSet.contains("WORK") && typeSet.contains("PREF")){
			con.addPhone(value, String.valueOf(Phone.TYPE_COMPANY_MAIN), null,null);
		} else if(typeSet.contains("PREF") && typeSet.size()==1){
			con.addPhone(value, String.valueOf(Phone.TYPE_OTHER), null,null);
		} else if((typeSet.contains("RADIO") || typeSet.contains("X-RADIO")) && typeSet.size()==1){
			con.addPhone(value, String.valueOf(Phone.TYPE_RADIO), null,null);
		} else if((typeSet.contains("ASSISTANT") || typeSet.contains("X-ASSISTANT")) && typeSet.size()==1){
			con.addPhone(value, String.valueOf(Phone.TYPE_ASSISTANT), null,null);
		} else if(typeSet.contains("WIRELESS") && typeSet.size()==1){
			con.addPhone(value, String.valueOf(Phone.TYPE_OTHER), null,null);
		} else if((typeSet.contains("X-TELEX") || typeSet.contains("TELEX") || typeSet.contains("TLX")) && typeSet.size()==1){
			con.addPhone(value, String.valueOf(Phone.TYPE_TELEX), null,null);
		} else if((typeSet.contains("TTYTTD") || typeSet.contains("X-TTYTTD")) && typeSet.size()==1){
			con.addPhone(value, String.valueOf(Phone.TYPE_TTY_TDD), null,null);
		} else if((typeSet.contains("X-CALLBACK") || typeSet.contains("CALLBACK")) && typeSet.size()==1){
			con.addPhone(value, String.valueOf(Phone.TYPE_CALLBACK), null,null);
		} else if((typeSet.contains("X-MMS") || typeSet.contains("MMS") || typeSet.contains("MSG")) && typeSet.size()==1){
			con.addPhone(value, String.valueOf(Phone.TYPE_MMS), null,null);
		} else if(typeSet.contains("WORK") && typeSet.contains("PAGER")){
			con.addPhone(value, String.valueOf(Phone.TYPE_WORK_PAGER), null,null);
		} else if(typeSet.contains("BBS") && typeSet.size()==1){
			con.addPhone(value, String.valueOf(Phone.TYPE_OTHER), null,null);
		} else if(typeSet.contains("MODEM") && typeSet.size()==1){
			con.addPhone(value, String.valueOf(Phone.TYPE_OTHER), null,null);
		} else if(typeSet.contains("VIDEO") && typeSet.size()==1){
			con.addPhone(value, String.valueOf(Phone.TYPE_OTHER), null,null);
		} else if(!typeSet.isEmpty()){
			for (String type : typeSet) {
				if(type != null && !(type.startsWith("X-ASSISTANT-"))){
					if(type.indexOf("X-") == 0){
						commentName.append(type.substring(2));
					} else {
						commentName.append(type);
					}
					commentName.append(" ");
				}
			}
			con.addPhone(value, String.valueOf(Phone.TYPE_OTHER), null,null);
		} else {
			con.addPhone(value, String.valueOf(Phone.TYPE_OTHER), null,null);
		}
	}
	
	
	/**
	 * Sorts the number into the bean's category lists for the setter mode. The lists come from the
	 * bean's getters and are added to directly, so those getters must return non-null lists.
	 */
	private static void processTELBean(PropertyNode prop, ContactBean con) {
		HashSet<String> contactSet = new HashSet<String>();
		Set<String> typeSet = prop.paramMapType;
		String value =  prop.propValue;
		ContentValues cvs = prop.paramMap;
		String encode = null;
		if(cvs!=null &&  cvs.containsKey("ENCODING")){
			encode = cvs.getAsString("ENCODING");
		}
		if(encode!=null && encode.equalsIgnoreCase("BASE64") && prop.propValue != null){
			 value = parseBase64Field(prop.propValue);
		}
		
		StringBuilder commentName = new StringBuilder();
		// FAX alone goes to other-fax and FAX with exactly one of HOME or WORK to that fax list.
		// Any other FAX combination adds nothing, and these three lists are not set back on the
		// bean.
		if(typeSet.contains("FAX")){
			List<String> numOtherFax = con.getNumberOtherFax();
			List<String> numHomeFax = con.getNumberFaxHome();
			List<String> numWorkFax = con.getNumberFaxWork();
			if(typeSet.size()==1){
				numOtherFax.add(value);
			} else if(typeSet.contains("HOME") && !typeSet.contains("WORK") && typeSet.size()==2){
				numHomeFax.add(value);
			} else if(typeSet.contains("WORK") && !typeSet.contains("HOME") && typeSet.size()==2){
				numWorkFax.add(value);
			} 
		} else {
			List<String> numWorkMobile = con.getNumberWorkMobile();
			List<String> numHome = con.getNumberHome();
			List<String> numWork = con.getNumberWork();
			List<String> numOther = con.getNumberOther();
			List<String> numMobile = con.getNumberMobile();
			// The check order mirrors processTELBeanForVcard but folds many types into the other
			// list. Example: PAGER, CAR, ISDN and X-RADIO alone all land in numOther.
			if(typeSet.contains("CELL") && typeSet.contains("WORK") && typeSet.size()==2){
				numWorkMobile.add(value);
			} else if(typeSet.contains("CELL") && typeSet.contains("X-ALT") && typeSet.size()==2){
				numMobile.add(value);
			} else if(typeSet.contains("CELL") && typeSet.contains("HOME") && typeSet.size()==2){
				numHome.add(value);
			} else if(typeSet.contains("HOME") && !typeSet.contains("WORK") && typeSet.size()==1){
				numHome.add(value);
			} else if(typeSet.contains("WORK") && !typeSet.contains("HOME") && typeSet.size()==1){
				numWork.add(value);
			} else if(typeSet.contains("X-OTHER") && typeSet.size()==1){
				numOther.add(value);
			} else if(typeSet.contains("PAGER") && typeSet.size()==1){
				numOther.add(value);
			} else if(typeSet.contains("CELL") && typeSet.size()==1){
				 con.setNumberMain(value);
			} else if(typeSet.contains("CAR") && typeSet.size()==1){
				numOther.add(value);
			} else if(typeSet.contains("ISDN") && typeSet.size()==1){
				numOther.add(value);
			} else if(typeSet.contains("WORK") && typeSet.contains("PREF")){
				numWork.add(value);
			} else if(typeSet.contains("X-RADIO") && typeSet.size()==1){
				numOther.add(value);
			} else if(typeSet.contains("X-TELEX") && typeSet.size()==1){
				numOther.add(value);
			} else if(typeSet.contains("X-TTYTTD") && typeSet.size()==1){
				numOther.add(value);
			} else if(typeSet.contains("X-CALLBACK") && typeSet.size()==1){
				numOther.add(value);
			} else if(typeSet.contains("X-MMS") && typeSet.size()==1){
				numOther.add(value);
			} else if(typeSet.contains("WORK") && typeSet.contains("CELL")){
				numWork.add(value);
			} else if(typeSet.contains("WORK") && typeSet.contains("PAGER")){
				numWork.add(value);
			} else if(!typeSet.isEmpty()){
				for (String type : typeSet) {
					if(type != null && !(type.startsWith("X-ASSISTANT-"))){
						if(type.indexOf("X-") == 0){
							commentName.append(type.substring(2));
						} else {
							commentName.append(type);
						}
						commentName.append(" ");
					}
				}
				numOther.add(value);
			} else {
				numOther.add(value);
			}
			// All five lists are set back after the single add, so a bean whose getters return
			// copies still receives the new number.
			con.setNumberHome(numHome); 
			con.setNumberWork(numWork);
			con.setNumberWorkMobile(numWorkMobile);
			con.setNumberMobile(numMobile);
			con.setNumberOther(numOther); 
		}
	}


	private static void processTEL(PropertyNode prop, ContactStruct contact) {
		HashSet<String> contactSet = new HashSet<String>();
		if (prop.paramMapType != null) {
			if (prop.paramMapType.isEmpty()) {
				String type = String.valueOf(0);
				contact.addPhone( prop.propValue, type, null);
			}
			for (String typeLable : prop.paramMapType) {
				typeLable = typeLable.trim().toUpperCase();
				String type = VCardComposer.getPhoneTypeByLable(typeLable);
				if (Integer.parseInt(type) == 0) {
					contact.addPhone(prop.propValue, type, typeLable);
				} else {
					contact.addPhone(prop.propValue, type, null);
				}
			}
		}
	}

	/**
	 * Composes a version 1 vCard and, when isDebug is set, logs how long composition took.
	 */
	public String create(ContactStruct contactStruct) {
		long starttime = System.currentTimeMillis();
		if (isDebug)
			LogUtil.d(TAG, "enter create() starttime:" + starttime);

		int iVersion = 1;
		String createReturnStr = create(contactStruct, iVersion);

		long endtime = System.currentTimeMillis();
		if (isDebug)
			LogUtil.d(TAG, "leave create() duration:" + (endtime - starttime));

		return createReturnStr;
	}

	/**
	 * Returns null when contactStruct is null, when version is neither 1 nor 2, or when the
	 * composer throws VCardException, which is logged. Otherwise returns the composer's text
	 * unchanged.
	 */
	public String create(ContactStruct contactStruct, int version) {
		LogUtil.d(TAG, "enter create(ContactStruct,int)");
		String vcardStr = null;
		if (contactStruct == null) {
			if (isDebug)
				LogUtil.d(TAG, "ContactStruct param is null, leave");
			if (isDebug)
				LogUtil.d(TAG, "leave create()");
		} else {
			if (!(version == 1 || version == 2)) {
				LogUtil.w(TAG, " the version:" + version + " cannot support");
			} else {

				try {
					VCardComposer composer = new VCardComposer();
					vcardStr = composer.createVCard(contactStruct, version);
				} catch (VCardException e) {
					LogUtil.w(TAG, "create vcard  error");
				}
			}
			if (isDebug)
				LogUtil.d(TAG, "==== vcard content ==== \n" + vcardStr);
			
			if (isDebug)
				LogUtil.d(TAG, "leave create()");
		}

		return vcardStr;

	}

	/**
	 * Stores hashcode as the struct's peopleId, so the raw contact insert in add carries it as
	 * _id, and returns the given hashcode whatever that insert yields. Nothing is written when
	 * contact or resolver is null.
	 */
	public long add(long hashcode, ContactStruct contact, ContentResolver resolver) {

		if (!(contact == null || resolver == null)) {
			contact.peopleId = hashcode;
			add(contact, resolver);
		}
		return hashcode;
	}

	/**
	 * The raw contact is inserted on its own first, because every data row needs its id. The
	 * aggregated contact id is then looked up, and all data rows are sent in one batch. Returns
	 * that contact id. Returns -1 when an argument is null, the insert returns no URI, the
	 * lookup finds nothing, or the batch of data rows fails.
	 */
	public long add(ContactStruct contactStruct, ContentResolver resolver) {
		long result = -1;

		if (contactStruct == null || resolver == null) {
			LogUtil.d(TAG, "add-> contactStruct or resolver is null ");
			return result;
		}

		ContentValues mValues = new ContentValues();

		// Only a positive id is passed, so a fresh struct with peopleId 0 lets the provider assign
		// the row id.
		if (contactStruct.peopleId > 0) {
			mValues.put("_id", contactStruct.peopleId);
		}
		if (contactStruct.formatedName != null) {
			mValues.put("display_name", contactStruct.formatedName);
		}

		// The raw contact is inserted directly, outside the batch, because the data rows queued
		// below need its id.
		Uri newContactUri = resolver.insert(RawContacts.CONTENT_URI, mValues);
		if (newContactUri == null) {
			return result;
		}

		long receivedId = ContentUris.parseId(newContactUri);

		// The contact id is read before the batch, so the returned value comes from the row the
		// provider reports for the new raw contact, not from the data rows.
		if (receivedId >= 0) {
			result = getContactId(receivedId, resolver);

			// The helpers queue their inserts in this order, and the batch applies them in the
			// same order.
			startBatch();
			insertName(receivedId, contactStruct, resolver);
			insertPhone(receivedId, contactStruct, resolver);
			insertContactMethod(receivedId, contactStruct, resolver);
			insertOrganization(receivedId, contactStruct, resolver);

			insertNote(receivedId, contactStruct, resolver);
			insertNickName(receivedId, contactStruct, resolver);

			insertPhoto(receivedId, contactStruct, resolver);
			insertWebsite(receivedId, contactStruct, resolver);
			if (!applyBatch(resolver)) {
				result = -1;
			}
		}
		return result;
	}
	
	/**
	 * Clears operations left by an earlier call, including a failed batch, so they are never
	 * resent.
	 */
	private void startBatch() {
        operationList.clear();
    }
    
    private void addOperation(ContentProviderOperation.Builder builder){
        operationList.add(builder.build());
    }
    
    /**
     * Any exception from the provider is printed and reported as false. The list is not cleared
     * here; it stays until the next startBatch.
     */
    private boolean applyBatch(ContentResolver resolver){
        boolean res = true;
        try {
            resolver.applyBatch(ContactsContract.AUTHORITY, operationList);
        } catch (Exception e) {
            e.printStackTrace();
            res = false;
        } 
        
        return res;
    
    }

	/**
	 * Looks up the raw contact by _id with a bound argument and reads its CONTACT_ID column as
	 * text, parsing it to a long. Returns -1 when the cursor is null or no row matches.
	 */
	private long getContactId(long lRawContactId, ContentResolver resolver) {
		String selection = RawContacts._ID + " = ?";
		String[] selectionArgs = { Long.toString(lRawContactId) };
		Cursor rawContactC = resolver.query(RawContacts.CONTENT_URI, null,
				selection, selectionArgs, null);

		if (rawContactC == null) {
			LogUtil.w(TAG, "Cursor is null");
			return -1;
		} else {
			long lContactId = -1;
			
			if (rawContactC.moveToFirst()) {
				String contactId = rawContactC.getString(rawContactC
						.getColumnIndex(RawContacts.CONTACT_ID));
				lContactId = Long.parseLong(contactId);
			}
			rawContactC.close();
			return lContactId;
		}
	}

	private void updateTimestamp(long hashcode,
			ContactStruct contactStruct, ContentResolver resolver) {
		String selection = Contacts._ID + "=" + hashcode;
		ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(Contacts.CONTENT_URI);
		builder.withSelection(selection, null);
		addOperation(builder);
	}

	/**
	 * Queues one structured-name row. It is skipped when the struct's name is null, even if the
	 * separate name parts are filled, because the row is built from those parts.
	 */
	private void insertName(long raw_contactId, ContactStruct contactStruct,
			ContentResolver resolver) {
		if(contactStruct.name==null){
			return;
		}
		
		ContentValues values = new ContentValues();
		// A null formatted name is replaced with an empty string on the caller's struct itself, so
		// the change is visible after add returns.
		if(contactStruct.formatedName==null){
			contactStruct.formatedName ="";
		}
		values.put(StructuredName.RAW_CONTACT_ID, raw_contactId);
		values.put(StructuredName.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
		values.put(StructuredName.DISPLAY_NAME, contactStruct.formatedName);
		values.put(StructuredName.GIVEN_NAME, EscapeUtil.unescape(contactStruct.givenName) );
		values.put(StructuredName.FAMILY_NAME, EscapeUtil.unescape(contactStruct.familyName) );
		values.put(StructuredName.MIDDLE_NAME, EscapeUtil.unescape(contactStruct.middleName) );
		values.put(StructuredName.PREFIX, EscapeUtil.unescape(contactStruct.prefix) );
		values.put(StructuredName.SUFFIX, EscapeUtil.unescape(contactStruct.suffix) );
        
        ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
        builder.withValues(values);
        addOperation(builder);
	}

	/**
	 * Queues one phone row per PhoneData in list order; the label column is set only for a
	 * non-empty label, so typed phones carry no label.
	 */
	private void insertPhone(long raw_contactId, ContactStruct contactStruct,
			ContentResolver resolver) {
		List<ContactStruct.PhoneData> list = contactStruct.phoneList;
		if (list == null) {
			return;
		}
		for (int i = 0; i < list.size(); i++) {
			ContentValues values = new ContentValues();
			ContactStruct.PhoneData pd = list.get(i);
			values.put(Phone.RAW_CONTACT_ID, raw_contactId);
			values.put(Phone.TYPE, pd.type);
			values.put(Phone.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
			values.put(Phone.NUMBER, pd.data);
			if(!TextUtils.isEmpty(pd.label)){
				values.put(Phone.LABEL, pd.label);
			}
	        
	        ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
	        builder.withValues(values);
	        addOperation(builder);

		}
	}

	/**
	 * Queues one row per contact method, choosing the mime type by comparing kind with the string
	 * form of the three ContactsMethodKind constants. Example: kind equal to
	 * String.valueOf(ContactsMethodKind.KIND_EMAIL) becomes an e-mail row.
	 */
	private void insertContactMethod(long raw_contactId,
			ContactStruct contactStruct, ContentResolver resolver) {
		List<ContactStruct.ContactMethod> cmList = contactStruct.contactmethodList;
		if (cmList == null) {
			return;
		}

		String email = String.valueOf(ContactsMethodKind.KIND_EMAIL);
		String postal = String.valueOf(ContactsMethodKind.KIND_ADDRESS);
		String img = String.valueOf(ContactsMethodKind.KIND_IM);

		ContentValues values = new ContentValues();
		for (ContactStruct.ContactMethod cm : cmList) {
			
			// One ContentValues is reused; clearing it per item keeps columns from the previous
			// kind out of the next row.
			values.clear();
			values.put(Data.RAW_CONTACT_ID, raw_contactId);
			if (email.equalsIgnoreCase(cm.kind)) {
				values.put(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);
				values.put(Email.TYPE, cm.type);
				values.put(Email.DATA, cm.data);
				
				if (!TextUtils.isEmpty(cm.label)
						) {
					values.put(Email.LABEL, cm.label);
				}
			} else if (postal.equalsIgnoreCase(cm.kind)) {
				values.put(Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE);
				values.put(StructuredPostal.TYPE, cm.type);
				if(!TextUtils.isEmpty(cm.label)){
					values.put(StructuredPostal.LABEL, cm.label);
				}
				// The stored address text is split again into components, and each is unescaped
				// before it goes into its own postal column.
				AddressData data = Address.parseADRValue(cm.data);
				values.put(StructuredPostal.REGION, EscapeUtil.unescape(data.region));
				values.put(StructuredPostal.STREET, EscapeUtil.unescape(data.street));
				values.put(StructuredPostal.POBOX, EscapeUtil.unescape(data.pobox));
				values.put(StructuredPostal.NEIGHBORHOOD, EscapeUtil.unescape(data.neighborhood));
				values.put(StructuredPostal.CITY, EscapeUtil.unescape(data.city));
				values.put( StructuredPostal.POSTCODE, EscapeUtil.unescape(data.postCode));
				values.put(StructuredPostal.COUNTRY, EscapeUtil.unescape(data.country));
				
				
			} else if (img.equalsIgnoreCase(cm.kind)) {
				values.put(Data.MIMETYPE, Im.CONTENT_ITEM_TYPE);
				// For IM rows the struct's type holds the protocol code; the label becomes the
				// custom protocol name only when the code equals PROTOCOL_CUSTOM.
				values.put(Im.PROTOCOL, cm.type);
				if (Integer.toString(Im.PROTOCOL_CUSTOM)
						.equalsIgnoreCase(cm.type)) {
					values.put(Im.CUSTOM_PROTOCOL, cm.label);
				}
				values.put(Im.DATA, cm.data);
				
			}
			
			 ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
		     builder.withValues(values);
		     addOperation(builder);
			
		}
	}

	/**
	 * Queues one organisation row per entry. Only the company is unescaped; title and label are
	 * stored as given.
	 */
	private void insertOrganization(long raw_contactId,
			ContactStruct contactStruct, ContentResolver resolver) {
		List<ContactStruct.OrganizationData> orgList = contactStruct.organizationList;
		if (orgList == null) {
			return;
		}
		
		for(ContactStruct.OrganizationData org:orgList){
			ContentValues values = new ContentValues();
			
			values.put( Organization.RAW_CONTACT_ID, raw_contactId);
			values.put( Organization.TYPE, org.type);
			values.put( Organization.TITLE, org.title);
			values.put( Organization.MIMETYPE, Organization.CONTENT_ITEM_TYPE);
			values.put( Organization.COMPANY, EscapeUtil.unescape(org.company));
	    	values.put(Organization.LABEL, org.label);
	    	
	    	ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
	        builder.withValues(values);
	        addOperation(builder);
		}
	}

	/**
	 * Queues one note row per string in the struct's notes list.
	 */
	private void insertNote(long raw_contactId, ContactStruct contactStruct,
			ContentResolver resolver) {
		List<String> noteList= contactStruct.notes;
		if(noteList==null){
			return;
		}
		
		for(String note:noteList){
			ContentValues values = new ContentValues();
	    	values.put( Note.RAW_CONTACT_ID, raw_contactId);
	    	values.put( Data.MIMETYPE, Note.CONTENT_ITEM_TYPE);
	    	values.put( Note.NOTE, note);
	    	
	    	ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
	        builder.withValues(values);
	        addOperation(builder);
			
		}
	}

	/**
	 * Queues one nickname row per entry in the struct's list.
	 */
	private void insertNickName(long raw_contactId,
			ContactStruct contactStruct, ContentResolver resolver) {
		List<String> nickNameList = contactStruct.nickNames;
		if (nickNameList == null) {
			return;
		}
		
		for(String nickName:nickNameList){
			 ContentValues nickValue = new ContentValues();
	    	 nickValue.put( Nickname.RAW_CONTACT_ID, raw_contactId);
	    	 nickValue.put( Data.MIMETYPE, Nickname.CONTENT_ITEM_TYPE);
	    	 nickValue.put( Nickname.NAME, nickName);
	    	 
	    	 ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
		     builder.withValues(nickValue);
		     addOperation(builder);
			
		}
	}

	/**
	 * Queues a single photo row from the raw bytes. IS_SUPER_PRIMARY set to 1 marks it as the
	 * primary photo of the aggregated contact.
	 */
	private void insertPhoto(long raw_contactId, ContactStruct contactStruct,
			ContentResolver resolver) {
		
		byte[] photoBytes =contactStruct.photoBytes;
		if (photoBytes == null) {
			return;
		}
		
		ContentValues values = new ContentValues();
		values.put( CommonDataKinds.Photo.RAW_CONTACT_ID, raw_contactId);
		values.put( CommonDataKinds.Photo.IS_SUPER_PRIMARY, 1);
		values.put( CommonDataKinds.Photo.PHOTO, photoBytes);
		values.put( CommonDataKinds.Photo.MIMETYPE, CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
    	
    	ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
        builder.withValues(values);
        addOperation(builder);
	}

	/**
	 * Queues one website row per URL string.
	 */
	private void insertWebsite(long raw_contactId,
			ContactStruct contactStruct, ContentResolver resolver) {
		
		List<String> webSiteList = contactStruct.webSites;
		if (webSiteList == null) {
			return;
		}
		
		for( String website:webSiteList){
			ContentValues values = new ContentValues();
			values.put( Website.RAW_CONTACT_ID, raw_contactId);
			values.put( Website.MIMETYPE, Website.CONTENT_ITEM_TYPE);
	    	values.put( Website.URL, website);
	    	
	    	ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
	        builder.withValues(values);
	        addOperation(builder);
		}
	}
	
	
	/**
	 * Treats hashcode as an aggregated contact _id, finds its raw contact and replaces that raw
	 * contact's data in one batch. Returns true only when the batch applies; a null cursor, no raw
	 * contact, or a failed batch give false.
	 */
	public boolean update(long hashcode, ContactStruct contactStruct,
			ContentResolver resolver) {
		String selection = Contacts._ID + "=" + hashcode;
		Cursor contactsCur = null;
		Cursor rawCur = null;
		long raw_contactId = -1;
		boolean result = false;

		contactsCur =  resolver.query( Contacts.CONTENT_URI, null,
				selection, null, null);
		// Only a null cursor stops the update here; a cursor with no rows still goes on to the raw
		// contact lookup.
		if (contactsCur == null) {
			LogUtil.w(TAG, "Cursor is null. the record in Contacts is deleted, cannot do update");
		} else {
			contactsCur.close();
			Uri rawcontactsUri = RawContacts.CONTENT_URI;
			selection = RawContacts.CONTACT_ID + "=" + hashcode;
			rawCur = resolver.query( rawcontactsUri, null, selection, null, null);
			if (rawCur == null) {
				LogUtil.w(TAG, "Cursor is null");
			} else {

				// Each row overwrites raw_contactId, so for a contact with several raw contacts
				// only the last row's data is replaced.
				if (rawCur.moveToFirst()) {
					do {
						raw_contactId = rawCur.getLong(rawCur
								.getColumnIndex(RawContacts._ID));
						LogUtil.w(TAG,"rawContactId:" + raw_contactId);
					} while (rawCur.moveToNext());
				}
				rawCur.close();

					if (raw_contactId == -1) {
						if (isDebug)
							LogUtil.d(TAG, "=======raw Contact id is -1==========");
					} else {
						// Every kind except the name is handled as delete then insert, queued in
						// that order, so old rows are gone before new ones arrive in the same
						// batch.
						startBatch();
						updateName(raw_contactId, contactStruct, resolver);
						updatePhone(raw_contactId, contactStruct, resolver);
						updateContactMethod(raw_contactId, contactStruct,
								resolver);
						updateOrganization(raw_contactId, contactStruct,
								resolver);

						updateNote(raw_contactId, contactStruct, resolver);
						updateNickName(raw_contactId, contactStruct, resolver);
						updatePhoto(raw_contactId, contactStruct, resolver);
						updateWebSite(raw_contactId, contactStruct, resolver);
						
						result = applyBatch(resolver);
					}
			}
		}
		return result;
	}

	/**
	 * Queues a delete of every website row of the raw contact, then re-inserts the struct's URLs.
	 * When webSites is null the existing rows are only deleted.
	 */
	private void updateWebSite(long raw_contactId,
			ContactStruct contactStruct, ContentResolver resolver) {

		String mimetypes[] = { Email.CONTENT_ITEM_TYPE,
				StructuredPostal.CONTENT_ITEM_TYPE, Im.TYPE,
				Im.TYPE };
		String colum = Data.MIMETYPE;
		
		String compName = null;
		StringBuilder sb = new StringBuilder();
		// The selection ends up as raw_contact_id = 42 AND
		// mimetype='vnd.android.cursor.item/website' for raw contact 42.
		String selection = Data.RAW_CONTACT_ID + " = " + raw_contactId;
		String and = " AND ";
		String eq = "=";
		
		sb.append(selection);
		sb.append(and);
		sb.append(colum);
		sb.append(eq);
		sb.append("'" + Website.CONTENT_ITEM_TYPE + "'");
		compName = sb.toString();
		sb = null;
		
		ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(ContactsContract.Data.CONTENT_URI);
        builder.withSelection(compName, null);
        addOperation(builder);

		if (contactStruct.webSites != null) {
			insertWebsite(raw_contactId, contactStruct, resolver);
		}
	}

	/**
	 * Queues one delete per mime type (e-mail, postal and IM) and then re-inserts all contact
	 * methods. With a null list, those three kinds are only cleared.
	 */
	private void updateContactMethod(long raw_contactId,
			ContactStruct contactStruct, ContentResolver resolver) {

		String mimetypes[] = { Email.CONTENT_ITEM_TYPE,
				StructuredPostal.CONTENT_ITEM_TYPE, Im.CONTENT_ITEM_TYPE };
		String colum = Data.MIMETYPE;
		
		String compName = null;
		StringBuilder sb = new StringBuilder();
		String selection = Data.RAW_CONTACT_ID + " = " + raw_contactId;
		String and = " AND ";
		String eq = "=";
		for (int i = 0; i < mimetypes.length; i++) {
			sb.append(selection);
			sb.append(and);
			sb.append(colum);
			sb.append(eq);
			sb.append("'" + mimetypes[i] + "'");
			compName = sb.toString();
			// A fresh builder per pass keeps each selection on its own; without it the second
			// delete would contain the first selection's text as well.
			sb = null;
			sb = new StringBuilder();

			ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(ContactsContract.Data.CONTENT_URI);
		    builder.withSelection(compName, null);
		    addOperation(builder);
			
		}

		if (contactStruct.contactmethodList != null) {
			insertContactMethod(raw_contactId, contactStruct, resolver);
		}
	}

	/**
	 * Unlike the other kinds, the name row is updated in place, not deleted and re-inserted; if
	 * the raw contact has no structured-name row, the update matches nothing. It runs even when
	 * the struct's name is null.
	 */
	private void updateName(long raw_contactId, ContactStruct contactStruct,
			ContentResolver resolver) {
		String selection;
		   
	    selection = Data.RAW_CONTACT_ID + " = "
	                    + raw_contactId + " AND " + Data.MIMETYPE + "='"
	                    + StructuredName.CONTENT_ITEM_TYPE + "'";
	    
	    ContentValues values = new ContentValues();
	    
	    if(contactStruct.formatedName==null){
			contactStruct.formatedName ="";
		}
	    
	    values.put(StructuredName.RAW_CONTACT_ID, raw_contactId);
	    values.put(StructuredName.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
	    values.put(StructuredName.DISPLAY_NAME, contactStruct.formatedName);
	    values.put(StructuredName.GIVEN_NAME, EscapeUtil.unescape(contactStruct.givenName) );   
	    values.put(StructuredName.FAMILY_NAME, EscapeUtil.unescape(contactStruct.familyName) );    
	    values.put(StructuredName.MIDDLE_NAME, EscapeUtil.unescape(contactStruct.middleName) );    
	    values.put(StructuredName.PREFIX, EscapeUtil.unescape(contactStruct.prefix) );   
	    values.put(StructuredName.SUFFIX, EscapeUtil.unescape(contactStruct.suffix) );
    	
    	ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI);
         
        builder.withSelection(selection, null);
        builder.withValues(values);
        addOperation(builder);
	}

	/**
	 * Same delete-then-insert pattern for nickname rows; a null nickNames list only deletes.
	 */
	private void updateNickName(long raw_contactId,
			ContactStruct contactStruct, ContentResolver resolver) {
		String selection = Data.RAW_CONTACT_ID + " = " + raw_contactId
				+ " AND " + Data.MIMETYPE + "='" + Nickname.CONTENT_ITEM_TYPE
				+ "'";
		
		ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(ContactsContract.Data.CONTENT_URI);
        builder.withSelection(selection, null);
        addOperation(builder);

		if (contactStruct.nickNames != null) {
			insertNickName(raw_contactId, contactStruct, resolver);
		}
	}

	/**
	 * Same delete-then-insert pattern for note rows; a null notes list only deletes.
	 */
	private void updateNote(long raw_contactId, ContactStruct contactStruct,
			ContentResolver resolver) {
		String selection = Data.RAW_CONTACT_ID + " = " + raw_contactId
				+ " AND " + Data.MIMETYPE + "='" + Note.CONTENT_ITEM_TYPE + "'";
		
		ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(ContactsContract.Data.CONTENT_URI);
        builder.withSelection(selection, null);
        addOperation(builder);

		if (contactStruct.notes != null) {
			insertNote(raw_contactId, contactStruct, resolver);
		}

	}
	
	/**
	 * Same delete-then-insert pattern for organisation rows; a null organizationList only deletes.
	 */
	private void updateOrganization(long raw_contactId,
			ContactStruct contactStruct, ContentResolver resolver) {
		String selection = Data.RAW_CONTACT_ID + " = " + raw_contactId
				+ " AND " + Data.MIMETYPE + "='" + Organization.CONTENT_ITEM_TYPE
				+ "'";
		
		ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(ContactsContract.Data.CONTENT_URI);
        builder.withSelection(selection, null);
        addOperation(builder);

		if (contactStruct.organizationList != null) {
			insertOrganization(raw_contactId, contactStruct, resolver);
		}
	}
	

	/**
	 * Same delete-then-insert pattern for phone rows; a null phoneList only deletes.
	 */
	private void updatePhone(long raw_contactId, ContactStruct contactStruct,
			ContentResolver resolver) {
		String selection = Data.RAW_CONTACT_ID + " = " + raw_contactId
				+ " AND " + Data.MIMETYPE + "='" + Phone.CONTENT_ITEM_TYPE
				+ "'";
		
		ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(ContactsContract.Data.CONTENT_URI);
        builder.withSelection(selection, null);
        addOperation(builder);

		if (contactStruct.phoneList != null) {
			insertPhone(raw_contactId, contactStruct, resolver);
		}
	}

	
	/**
	 * Same delete-then-insert pattern for the photo row; null photoBytes only deletes.
	 */
	private void updatePhoto ( long raw_contactId, ContactStruct contactStruct ,ContentResolver resolver){
		String selection = Data.RAW_CONTACT_ID + " = " + raw_contactId
		+ " AND " + Data.MIMETYPE + "='" + CommonDataKinds.Photo.CONTENT_ITEM_TYPE
		+ "'";
		
		ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(ContactsContract.Data.CONTENT_URI);
        builder.withSelection(selection, null);
        addOperation(builder);

		if (contactStruct.photoBytes != null) {
			insertPhoto(raw_contactId, contactStruct, resolver);
		}
	}
	
	/**
	 * Deletes the aggregated contact by _id, then its raw contacts and their data. Returns true
	 * whenever hashcode is positive and resolver is non-null, whether or not any row was removed.
	 */
	@Override
	public boolean delete(long hashcode, ContentResolver resolver) {

		if( hashcode>0 &&
			resolver != null){
			String selection = Contacts._ID + "=" + hashcode;
			int resultID = resolver.delete(Contacts.CONTENT_URI, selection, null);
			
			if( resultID>= 0){
				
				deleteRawContacts( hashcode, resolver);
				deleteData( hashcode, resolver);
		    }
			return true;
					 
		}
		 
		return false;
	}

	/**
	 * Removes every raw contact linked to the given contact id.
	 */
	private void deleteRawContacts(long hashcode, ContentResolver resolver) {
		String selection = RawContacts.CONTACT_ID + "=" + hashcode;
		resolver.delete(RawContacts.CONTENT_URI, selection, null);
	}
	
	/**
	 * Deletes all data rows of the single raw contact id returned by getRawContactId; when that
	 * lookup gives -1 the selection is raw_contact_id=-1.
	 */
	private void deleteData(long hashcode, ContentResolver resolver) {
		long raw_contactId = getRawContactId(hashcode, resolver);
		String selection = Data.RAW_CONTACT_ID+ "=" + raw_contactId;
		resolver.delete(Data.CONTENT_URI, selection, null);
	}
	
	/**
	 * Looks up raw contacts by CONTACT_ID with a bound argument and returns the _id of the first
	 * row only; -1 when the cursor is null or no row matches.
	 */
	private long getRawContactId(long lContactId, ContentResolver resolver) {
		String selection = RawContacts.CONTACT_ID + " = ?";
		String[] selectionArgs = { Long.toString(lContactId) };
		
		Cursor rawContactC = resolver.query(RawContacts.CONTENT_URI, null,
				selection, selectionArgs, null);

		if (rawContactC == null) {
			LogUtil.w(TAG, "Cursor is null");
			return -1;
		} else {
			long lRawContactId = -1;
			
			if (rawContactC.moveToFirst()) {
				String rawContactId = rawContactC.getString(rawContactC
						.getColumnIndex(RawContacts._ID));
				lRawContactId = Long.parseLong(rawContactId);
			}
			rawContactC.close();
			return lRawContactId;
		}
		
		
	}
	
	
    private void deleteForEach(long hashcode, ContentResolver resolver) {  
    	Uri rawcontactsUri = RawContacts.CONTENT_URI;
		String selection = RawContacts.CONTACT_ID + "=" + hashcode;
		Cursor rawCur = resolver.query( rawcontactsUri, null, selection, null, null);
		if (rawCur == null) {
			LogUtil.w(TAG, "Cursor is null");
		} else {
			if(rawCur.moveToFirst()) {  
	        do {  
	            String rawContactId = rawCur.getString(rawCur  
	                    .getColumnIndex(RawContacts._ID));  
	            List<String> delId = new ArrayList<String>();  
	            Cursor cur = resolver.query(Data.CONTENT_URI,  
	                    new String[] { Data.RAW_CONTACT_ID, Data._ID }, null,  
	                    null, null);  
	               LogUtil.d(TAG, "cur.moveToFirst()==>");  
	            if (cur != null) {  
	                if (cur.moveToFirst()) {  
	                    int idColumn = cur.getColumnIndex(Data._ID);  
	                    int personidColumn = cur  
	                            .getColumnIndex(Data.RAW_CONTACT_ID);  
	                    do {  
	                        String phoneId = cur.getString(idColumn);  
	                        String peopleId = cur.getString(personidColumn);  
	                        LogUtil.d(TAG, "phoneId :" + phoneId);  
	                        LogUtil.d(TAG, "people id :" + peopleId);  
	                        if (peopleId.equals(rawContactId)) {  
	                            delId.add(phoneId);  
	                        }  
	  
	                    } while (cur.moveToNext());  
	                }  
	                cur.close();  
	            }  
	            for (int i = 0; i < delId.size(); i++) {  
	                  
	                resolver  
	                        .delete(Data.CONTENT_URI, Data._ID + " = ?",  
	                                new String[] { delId.get(i) });  
	            }  
	        } while (rawCur.moveToNext());  
	    }  
		  
			rawCur.close();
		}
    }  

	public ContactBean load() {
		return null;
	}

	@Override
	public ContactBean load(long hashcode, ContentResolver resolver) {
		return null;
	}

	
	

	private void loadName(Cursor nameC, ContactStruct contactStruct){
		
		contactStruct.formatedName = nameC.getString(nameC
				.getColumnIndex(StructuredName.DISPLAY_NAME));
		contactStruct.givenName = EscapeUtil.escape(nameC.getString(nameC.getColumnIndex( StructuredName.GIVEN_NAME) ));
		contactStruct.familyName = EscapeUtil.escape(nameC.getString(nameC.getColumnIndex( StructuredName.FAMILY_NAME) ));	
		contactStruct.middleName= EscapeUtil.escape(nameC.getString(nameC.getColumnIndex(StructuredName.MIDDLE_NAME) ));
		contactStruct.prefix= EscapeUtil.escape(nameC.getString(nameC.getColumnIndex( StructuredName.PREFIX )));
		contactStruct.suffix= EscapeUtil.escape(nameC.getString(nameC.getColumnIndex( StructuredName.SUFFIX )));
		
		Map<String,String> nameMap= new HashMap<String,String>();
		nameMap.put("GivenName", contactStruct.givenName);
		nameMap.put("FamilyName", contactStruct.familyName);
		nameMap.put( "MiddleName", contactStruct.middleName);
		nameMap.put( "Prefix", contactStruct.prefix);
		nameMap.put("Subffix", contactStruct.suffix);
		
		contactStruct.name = Name.formatToName( nameMap);
	
	}
	
	private void loadTimeStamp(long hashcode, ContentResolver resolver,ContactStruct contactStruct){
		String selection = Data._ID+ "=" + hashcode;
		Cursor contactC = resolver.query(RawContacts.CONTENT_URI, null,
				selection, null, null);
		
		if (contactC == null) {
			LogUtil.w(TAG, "Cursor is null");
		} else {
			
			if(contactC.moveToFirst()){
				try{
					contactStruct.timestamp = contactC
					.getString(contactC
							.getColumnIndex("timestamp"));
				}catch (Exception e){
					if(e.getMessage() != null){
						LogUtil.w(TAG, e.getMessage());
					} else {
						e.printStackTrace();
					}
				}
			}
			contactC.close();
		}
		
	}
	
	private void loadPhoto(long hashcode, ContentResolver resolver,ContactStruct contactStruct){
		
		Uri photoBaseUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, hashcode);
		
		InputStream is = ContactsContract.Contacts.openContactPhotoInputStream(resolver, photoBaseUri);
		if(is != null){
			try{
				byte[] b = null;
				try {
					int len = is.available();
					b = new byte[len];
					is.read(b);
					contactStruct.photoBytes = b;
				} catch (IOException e) {
					LogUtil.w(TAG, e.getMessage());	
				}
			}finally{
				try {
					is.close();
				} catch (Exception e) {
					LogUtil.w(TAG, e.getMessage());
				}
			}
		}
	}
	
	private void loadOrganization(Cursor orgsC, ContactStruct contactStruct){
		String company = EscapeUtil.escape(orgsC.getString(orgsC
				.getColumnIndex(CommonDataKinds.Organization.COMPANY)));
		String title = orgsC
				.getString(orgsC
						.getColumnIndex(CommonDataKinds.Organization.TITLE));
		int type = orgsC.getInt(orgsC
				.getColumnIndex(CommonDataKinds.Organization.TYPE));
		String label = EscapeUtil.escape(orgsC.getString(orgsC
				.getColumnIndex(CommonDataKinds.Organization.LABEL)));
		
		contactStruct.addOrganization(type, label, company, title, null);
		

	}
	
	private void loadAddress(Cursor addressesC, ContactStruct contactStruct){
		AddressData data = new AddressData();
		String addrType= addressesC.getString(addressesC
				.getColumnIndex(CommonDataKinds.StructuredPostal.TYPE));
		data.setType(addrType);
		
		String addrLabel= EscapeUtil.escape( addressesC
				.getString(addressesC
						.getColumnIndex(StructuredPostal.LABEL)) );
		data.setLabel(addrLabel);
		
		String street= EscapeUtil.escape(addressesC
				.getString(addressesC
						.getColumnIndex(StructuredPostal.STREET)) );
		data.street = street;
		
		String pobox= EscapeUtil.escape(addressesC
				.getString(addressesC
						.getColumnIndex(StructuredPostal.POBOX)) );
		data.pobox = pobox;
		String neighborhood= EscapeUtil.escape(addressesC
				.getString(addressesC
						.getColumnIndex(StructuredPostal.NEIGHBORHOOD)) );
		data.neighborhood = neighborhood;
		String addrCity = EscapeUtil.escape(addressesC.getString(addressesC
				.getColumnIndex(StructuredPostal.CITY)));
		data.setCity(addrCity);
		String region= EscapeUtil.escape(addressesC
				.getString(addressesC
						.getColumnIndex(StructuredPostal.REGION)) );
		data.region = region;
		String postcode= EscapeUtil.escape(addressesC
				.getString(addressesC
						.getColumnIndex( StructuredPostal.POSTCODE)) );
		data.postCode = postcode;
		String country= EscapeUtil.escape(addressesC
				.getString(addressesC
						.getColumnIndex(StructuredPostal.COUNTRY)) );
		data.country = country;
		
		String addr = Address.parseAndroidAdr(data);
		contactStruct.addContactmethod( String.valueOf(ContactsMethodKind.KIND_ADDRESS), addr, addrType, addrLabel, null);
	}
	
	private void loadEmail (Cursor emailsC, ContactStruct contactStruct){
		String email = emailsC.getString(emailsC
				.getColumnIndex(CommonDataKinds.Email.DATA));
		String emailType = emailsC.getString(emailsC
				.getColumnIndex(CommonDataKinds.Email.TYPE));
		String emailLabel = emailsC.getString(emailsC
				.getColumnIndex(CommonDataKinds.Email.LABEL));
		emailLabel = EscapeUtil.escape( emailLabel);
		
		contactStruct.addContactmethod(String.valueOf(ContactsMethodKind.KIND_EMAIL), email, emailType, emailLabel, null);
	}
	
	private void loadIM (Cursor ims, ContactStruct contactStruct){
		String protocol = ims.getString(ims
				.getColumnIndex(CommonDataKinds.Im.PROTOCOL));
		String data = ims.getString(ims.getColumnIndex(CommonDataKinds.Im.DATA));
		String customLabel = ims.getString(ims
				.getColumnIndex(CommonDataKinds.Im.CUSTOM_PROTOCOL));
		customLabel= EscapeUtil.escape( customLabel);
		contactStruct.addContactmethod(String.valueOf(ContactsMethodKind.KIND_IM), data, protocol, customLabel, null);
		
	}
	
	private void loadNickName(Cursor nickNameC, ContactStruct contactStruct){
		String niName = nickNameC.getString(nickNameC
				.getColumnIndex(CommonDataKinds.Nickname.NAME));
	
		contactStruct.addNickNames(niName);
	}
	
	private void loadNote(Cursor notesC, ContactStruct contactStruct){

		String note = notesC.getString(notesC
				.getColumnIndex(CommonDataKinds.Note.NOTE));
		
		contactStruct.addNotes(note);
	}
	
	private void loadWebSite(Cursor websitesC, ContactStruct contactStruct){
		String data = websitesC.getString(websitesC
				.getColumnIndex(CommonDataKinds.Website.URL));
		
		contactStruct.addWebSites(data);
	}
	
	private void loadPhone(Cursor phonesC ,ContactStruct contactStruct){
		String phoneNumber = phonesC.getString(phonesC
				.getColumnIndex(CommonDataKinds.Phone.NUMBER));
		String phoneType = phonesC.getString(phonesC
				.getColumnIndex(CommonDataKinds.Phone.TYPE));
		String phoneLabel = EscapeUtil.escape( phonesC.getString(phonesC
				.getColumnIndex(CommonDataKinds.Phone.LABEL)) );
		
		contactStruct.addPhone(phoneNumber, phoneType, phoneLabel);
	}

	/**
	 * Returns the contacts URI with the query parameter appended in the constructor.
	 */
	@Override
	public Uri getDatastoreUri() {
		return uri;
	}

	@Override
	public String getDataSelection(ContentResolver resolver) {
		return null;
	}

	@Override
	public String create(ContactBean contact) {
		return null;
	}

	@Override
	public String create(ContactBean contact, int version) {
		return null;
	}

	@Override
	public long add(ContactBean contact, ContentResolver resolver) {
		return 0;
	}

	@Override
	public boolean update(long id, ContactBean contact, ContentResolver resolver) {
		return false;
	}

	@Override
	public long getHashcode(long id, ContentResolver resolver) {
		return 0;
	}
}
