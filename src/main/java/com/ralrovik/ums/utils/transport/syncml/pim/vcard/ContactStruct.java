/*
 * Holds one contact as public fields and lists, which callers fill and VCardComposer.createVCard
 * reads back. Each add method appends one entry without checking for duplicates, so the order of
 * calls decides the order of the matching lines in the written vCard.
 */
package com.ralrovik.ums.utils.transport.syncml.pim.vcard;

import java.util.ArrayList;
import java.util.List;

/**
 * A contact as VCardProcessor reads it from the contacts provider, to be written as a vCard by
 * VCardComposer. Types are the contacts provider's type numbers, as strings or ints.
 */
public class ContactStruct {

    /** Contact method kinds, as VCardProcessor passes them. */
    public static final String KIND_EMAIL = "0";
    /**
     * The composer writes an entry of this kind as an X-IM line, with the raw type string as its
     * parameter.
     */
    public static final String KIND_IM = "2";
    /**
     * The composer writes an entry of this kind as one ADR line, with data as the whole value and
     * not split into address parts.
     */
    public static final String KIND_POSTAL = "4";

    public long peopleId;
    public String name;
    /**
     * The composer uses this for FN when it is non-empty, and otherwise falls back to name.
     */
    public String formatedName;
    public String givenName;
    public String familyName;
    public String middleName;
    public String prefix;
    public String suffix;
    public String timestamp;
    /**
     * Written as one base64 line only when non-null and non-empty.
     */
    public byte[] photoBytes;
    public List<String> notes = new ArrayList<String>();
    public List<String> nickNames = new ArrayList<String>();
    public List<String> webSites = new ArrayList<String>();
    /**
     * The composer parses each type as an int. A null or non-numeric type counts as 0, and the
     * entry's label is then written as an X- label.
     */
    public List<PhoneData> phoneList = new ArrayList<PhoneData>();
    /**
     * The composer skips entries whose kind matches none of the three KIND constants.
     */
    public List<ContactMethod> contactmethodList = new ArrayList<ContactMethod>();
    public List<OrganizationData> organizationList = new ArrayList<OrganizationData>();

    public static class PhoneData {
        public String type;
        public String data;
        public String label;
    }

    public static class ContactMethod {
        public String kind;
        public String type;
        public String data;
        public String label;
    }

    public static class OrganizationData {
        public int type;
        public String company;
        public String title;
        public String unit;
        public String label;
    }

    public void addPhone(String data, String type, String label) {
        PhoneData pd = new PhoneData();
        pd.data = data;
        pd.type = type;
        pd.label = label;
        phoneList.add(pd);
    }

    public void addContactmethod(String kind, String data, String type, String label, Object isPrimary) {
        ContactMethod cm = new ContactMethod();
        cm.kind = kind;
        cm.data = data;
        cm.type = type;
        cm.label = label;
        contactmethodList.add(cm);
    }

    /**
     * Of these values, the composer writes only company and title.
     */
    public void addOrganization(int type, String label, String company, String title, Object isPrimary) {
        OrganizationData od = new OrganizationData();
        od.type = type;
        od.label = label;
        od.company = company;
        od.title = title;
        organizationList.add(od);
    }

    public void addOrganization(OrganizationData org) {
        organizationList.add(org);
    }

    public void addNickNames(String nickName) {
        nickNames.add(nickName);
    }

    public void addNotes(String note) {
        notes.add(note);
    }

    public void addWebSites(String site) {
        webSites.add(site);
    }
}
