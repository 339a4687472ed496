/*
 * Collects organization data from parsed vCard ORG and TITLE properties and writes it back out as
 * vCard lines. parser stores each property into an OrganizationData kept in orgMap under its
 * label, so an ORG and a TITLE with the same label fill one entry; put then hands the entries to a
 * ContactStruct or ContactBean. The static compose methods work the other way, turning a list of
 * OrganizationData into ORG and TITLE lines, quoted-printable encoded with a UTF-8 charset
 * whenever either encoding check asks for it.
 */
package com.ralrovik.ums.utils.transport.syncml.pim.vdata.card;

import android.text.TextUtils;

import com.ralrovik.ums.utils.transport.syncml.pim.bean.ContactBean;
import com.ralrovik.ums.utils.transport.syncml.pim.vcard.ContactStruct;
import com.ralrovik.ums.utils.transport.syncml.pim.vcard.ContactStruct.OrganizationData;
import com.ralrovik.ums.utils.transport.syncml.pim.vcard.PropertyNode;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class OrgVCard {
  public static final int TYPE_CUSTOM = 0;
  private String company;
  private String title;
  private String unit;
  private int type;
  /**
   * Keyed by the label string as it appeared in the property, or by null for a property with no
   * label.
   */
  private Map<String, OrganizationData> orgMap = new HashMap<String, OrganizationData>();

  /**
   * The single company/title/unit values become one extra organization only when company or title
   * is non-empty; every orgMap entry is then added as is, even one with neither.
   */
  public void put(ContactStruct contact) {
    if (!TextUtils.isEmpty(company) || !TextUtils.isEmpty(title)) {
      OrganizationData org = new OrganizationData();
      org.title = title;
      org.company = company;
      org.unit = unit;
      org.type = type;
      contact.addOrganization(org);
    }
    for (OrganizationData org : orgMap.values()) {
      contact.addOrganization(org);
    }
  }

  /**
   * The single company/title/unit values are copied, then those of each orgMap entry that has a
   * company or title; the bean keeps one organization, so the last entry copied wins.
   */
  public void put(ContactBean contact) {
    if (!TextUtils.isEmpty(company) || !TextUtils.isEmpty(title)) {
      contact.setOrgCompany(company);
      contact.setOrgTitle(title);
      contact.setOrgDepartment(unit);
    }
    for (OrganizationData org : orgMap.values()) {
      if (!TextUtils.isEmpty(org.company) || !TextUtils.isEmpty(org.title)) {
        contact.setOrgCompany(org.company);
        contact.setOrgTitle(org.title);
        contact.setOrgDepartment(org.unit);
      }
    }
  }

  public static String composeORG(String orgTag, String lineBreak, List<OrganizationData> orgList, boolean composeTitle, String titleTag) {
    StringBuilder result = new StringBuilder();
    for (OrganizationData organization : orgList) {
      // Fills an empty label from the type, which changes the caller's objects; a type other than
      // 1 or 2 leaves it null, and then no label parameter is written.
      if (TextUtils.isEmpty(organization.label)) {
        organization.label = getTypeString(organization.type);
      }
      if (!TextUtils.isEmpty(organization.company)) {
        // If either check asks for it, the company is run through Utf8.encode then
        // QuotedPrintable.encode and flagged with ENCODING and CHARSET parameters; otherwise it is
        // written raw, e.g. type 1 and "Acme" give orgTag + ";WORK:Acme" + lineBreak.
        if (Utf8.isNeedEncode(organization.company) || QuotedPrintable.isRequireEncode(organization.company)) {
          String orgQuoted = QuotedPrintable.encode(Utf8.encode(organization.company));
          result.append(orgTag);
          if (organization.label != null) {
            result.append(";").append(organization.label);
          }
          result.append(";ENCODING=QUOTED-PRINTABLE;CHARSET=UTF-8:").append(orgQuoted);
        } else {
          result.append(orgTag);
          if (organization.label != null) {
            result.append(";").append(organization.label);
          }
          result.append(":").append(organization.company);
        }
        result.append(lineBreak);
      }
      // Titles are written only when composeTitle is set, using titleTag and the same label and
      // encoding rules as the company.
      if (composeTitle && !TextUtils.isEmpty(organization.title)) {
        if (Utf8.isNeedEncode(organization.title) || QuotedPrintable.isRequireEncode(organization.title)) {
          String titleQuoted = QuotedPrintable.encode(Utf8.encode(organization.title));
          result.append(titleTag);
          if (organization.label != null) {
            result.append(";").append(organization.label);
          }
          result.append(";ENCODING=QUOTED-PRINTABLE;CHARSET=UTF-8:").append(titleQuoted);
        } else {
          result.append(titleTag);
          if (organization.label != null) {
            result.append(";").append(organization.label);
          }
          result.append(":").append(organization.title);
        }
        result.append(lineBreak);
      }
    }
    return result.toString();
  }

  public static String composeTITLE(String titleTag, String lineBreak, List<OrganizationData> orgList, Set<String> typeSet) {
    StringBuilder result = new StringBuilder();
    for (OrganizationData organization : orgList) {
      // A non-empty typeSet keeps only entries whose type string it contains; an entry of a type
      // other than 1 or 2 has a null type string and passes only if the set holds null. An empty
      // set keeps every entry.
      if (typeSet.size() > 0 && !typeSet.contains(getTypeString(organization.type))) {
        continue;
      }
      if (TextUtils.isEmpty(organization.label)) {
        organization.label = getTypeString(organization.type);
      }
      if (!TextUtils.isEmpty(organization.title)) {
        if (Utf8.isNeedEncode(organization.title) || QuotedPrintable.isRequireEncode(organization.title)) {
          String titleQuoted = QuotedPrintable.encode(Utf8.encode(organization.title));
          result.append(titleTag);
          if (organization.label != null) {
            result.append(";").append(organization.label);
          }
          result.append(";ENCODING=QUOTED-PRINTABLE;CHARSET=UTF-8:").append(titleQuoted);
        } else {
          result.append(titleTag);
          if (organization.label != null) {
            result.append(";").append(organization.label);
          }
          result.append(":").append(organization.title);
        }
        result.append(lineBreak);
      }
    }
    return result.toString();
  }

  /**
   * Gives the same output as composeORG with tags "ORG" and "TITLE", a CRLF line break and
   * composeTitle set.
   */
  public static String compose(List<OrganizationData> orgList) {
    StringBuilder mResult = new StringBuilder();
    for (OrganizationData organization : orgList) {
      if (TextUtils.isEmpty(organization.label)) {
        organization.label = getTypeString(organization.type);
      }
      if (!TextUtils.isEmpty(organization.company)) {
        if (Utf8.isNeedEncode(organization.company) || QuotedPrintable.isRequireEncode(organization.company)) {
          String orgQuoted = QuotedPrintable.encode(Utf8.encode(organization.company));
          mResult.append("ORG");
          if (organization.label != null) {
            mResult.append(";").append(organization.label);
          }
          mResult.append(";ENCODING=QUOTED-PRINTABLE;CHARSET=UTF-8:").append(orgQuoted);
        } else {
          mResult.append("ORG");
          if (organization.label != null) {
            mResult.append(";").append(organization.label);
          }
          mResult.append(":").append(organization.company);
        }
        mResult.append("\r\n");
      }
      if (!TextUtils.isEmpty(organization.title)) {
        if (Utf8.isNeedEncode(organization.title) || QuotedPrintable.isRequireEncode(organization.title)) {
          String titleQuoted = QuotedPrintable.encode(Utf8.encode(organization.title));
          mResult.append("TITLE");
          if (organization.label != null) {
            mResult.append(";").append(organization.label);
          }
          mResult.append(";ENCODING=QUOTED-PRINTABLE;CHARSET=UTF-8:").append(titleQuoted);
        } else {
          mResult.append("TITLE");
          if (organization.label != null) {
            mResult.append(";").append(organization.label);
          }
          mResult.append(":").append(organization.title);
        }
        mResult.append("\r\n");
      }
    }
    return mResult.toString();
  }

  /**
   * Maps 1 to WORK and 2 to OTHER; any other type, including TYPE_CUSTOM, gives null.
   */
  private static String getTypeString(int type) {
    String result = null;
    switch (type) {
      case 1:
        result = "WORK";
        break;
      case 2:
        result = "OTHER";
        break;
    }
    return result;
  }

  /**
   * Case-insensitive inverse of getTypeString; null or any other label gives TYPE_CUSTOM, so
   * "work" maps to 1 while its map key stays "work".
   */
  private static int getTypeByLable(String lable) {
    int result = TYPE_CUSTOM;
    if ("WORK".equalsIgnoreCase(lable)) {
      result = 1;
    } else if ("OTHER".equalsIgnoreCase(lable)) {
      result = 2;
    }
    return result;
  }

  /**
   * Returns the stored entry for the label, creating and storing one on first use, which is how
   * ORG and TITLE properties sharing a label merge.
   */
  private OrganizationData getOrganizationData(String lable) {
    OrganizationData result = orgMap.get(lable);
    if (result == null) {
      result = new OrganizationData();
      orgMap.put(lable, result);
    }
    return result;
  }

  public boolean parser(PropertyNode prop) {
    // The first value is the company and the second, if present, the unit; with no values both
    // stay null and still overwrite the entry's company and unit.
    if ("ORG".equalsIgnoreCase(prop.propName)) {
      String[] organizationData;
      String companyName = null;
      String unitName = null;
      if (prop.propValueVector != null && prop.propValueVector.size() > 0) {
        organizationData = prop.propValueVector.toArray(new String[prop.propValueVector.size()]);
        companyName = organizationData[0];
        if (organizationData.length > 1) {
          unitName = organizationData[1];
        }
      }
      // Removing these encoding parameters keeps them from being taken as labels; each remaining
      // parameter then gets its own entry, so a parameter set holding only WORK with values Acme
      // and Sales sets entry WORK to company Acme, unit Sales, type 1.
      prop.paramMapType.remove("ENCODING=QUOTED-PRINTABLE");
      prop.paramMapType.remove("CHARSET=UTF-8");
      Iterator<String> iterator = prop.paramMapType.iterator();
      if (prop.paramMapType.size() > 0) {
        while (iterator.hasNext()) {
          String lable = iterator.next();
          OrganizationData org = getOrganizationData(lable);
          org.company = companyName;
          org.unit = unitName;
          org.type = getTypeByLable(lable);
          org.label = lable;
        }
      } else {
        // With no label parameter, getTypeString(TYPE_CUSTOM) yields null, so the data goes to the
        // null-keyed entry with type TYPE_CUSTOM.
        String lable = getTypeString(TYPE_CUSTOM);
        OrganizationData org = getOrganizationData(lable);
        org.company = companyName;
        org.unit = unitName;
        org.type = getTypeByLable(lable);
        org.label = lable;
      }
    } else if ("TITLE".equalsIgnoreCase(prop.propName)) {
      prop.paramMapType.remove("ENCODING=QUOTED-PRINTABLE");
      prop.paramMapType.remove("CHARSET=UTF-8");
      Iterator<String> iterator = prop.paramMapType.iterator();
      if (prop.paramMapType.size() > 0) {
        while (iterator.hasNext()) {
          String lable = iterator.next();
          OrganizationData org = getOrganizationData(lable);
          org.type = getTypeByLable(lable);
          org.label = lable;
          org.title = prop.propValue;
        }
      } else {
        String lable = getTypeString(TYPE_CUSTOM);
        OrganizationData org = getOrganizationData(lable);
        org.type = getTypeByLable(lable);
        org.label = lable;
        org.title = prop.propValue;
      }
    }
    // Returns true for every property, including ones other than ORG and TITLE, which are left
    // untouched.
    return true;
  }

  public String getCompany() {
    return company;
  }

  public String getTitle() {
    return title;
  }

  public String getUnit() {
    return unit;
  }
}
