/*
 * Holds one contact as shown in a picker list: its id, display name, number, email, file name and
 * upper-case initial. It also carries flags for checked state, temporary contact and divider line.
 * setNameHeadLetter derives the initial from a given string, and toHeadImageInfo passes only the
 * contact id on.
 */
package com.ralrovik.ums.onebox.model;

import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.image.HeadImageInfo;

import java.util.Locale;

public class MixContact {

    private long contactId;
    private String dispalyName;
    private String number;
    private String showFileName;
    private String nameHeadLetter;
    private String email;
    private boolean isChecked;
    private boolean isTempContact;
    private boolean itemLine;

    public boolean isItemLine() {
        return itemLine;
    }

    public void setItemLine(boolean itemLine) {
        this.itemLine = itemLine;
    }

    public String getNameHeadLetter() {
        return nameHeadLetter;
    }

    /**
     * Stores only the first character, upper-cased with the device's default locale, so "zhang"
     * becomes "Z". A null or empty argument is stored as given, so the letter itself can be null
     * or empty.
     */
    public void setNameHeadLetter(String namePy) {
        if (!StringUtil.isNullOrEmpty(namePy)) {
            String str = namePy.substring(0, 1);
            if (!StringUtil.isNullOrEmpty(str)) {
                this.nameHeadLetter = str.toUpperCase(Locale.getDefault());
            }
        } else {
            this.nameHeadLetter = namePy;
        }
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean isTempContact() {
        return isTempContact;
    }

    public void setTempContact(boolean isTempContact) {
        this.isTempContact = isTempContact;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public long getContactId() {
        return contactId;
    }

    public void setContactId(long contactId) {
        this.contactId = contactId;
    }

    public String getShowFileName() {
        return showFileName;
    }

    public void setShowFileName(String showFileName) {
        this.showFileName = showFileName;
    }

    public String getDispalyName() {
        return dispalyName;
    }

    public void setDispalyName(String dispalyName) {
        this.dispalyName = dispalyName;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    @Override
	public String toString() {
        // Leaves out nameHeadLetter and the three boolean flags.
        StringBuffer sb = new StringBuffer();
        sb.append("contactId:");
        sb.append(contactId);
        sb.append(":showFileName:");
        sb.append(showFileName);
        sb.append(":dispalyName:");
        sb.append(dispalyName);
        sb.append(":number:");
        sb.append(number);
        sb.append(":email:");
        sb.append(email);
        return sb.toString();
    }

    public HeadImageInfo toHeadImageInfo() {
        HeadImageInfo headinfo = new HeadImageInfo();
        // Only the contact id is copied; name, number and email are not passed on.
        headinfo.setContactId(contactId);

        return headinfo;
    }
}
