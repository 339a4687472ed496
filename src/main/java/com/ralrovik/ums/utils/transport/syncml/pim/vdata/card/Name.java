/*
 * Converts contact names between the five-part semicolon form family;given;middle;prefix;suffix, a
 * map of those parts, and space-separated display strings. parseName splits the semicolon form
 * into a map keyed by the class constants, getFieldFromName and the per-part helpers read one part
 * from that map, and formatToName rebuilds the string from such a map. nameToFormattedName and
 * formattedNameToName go between the semicolon form and a prefix, given, middle, family, suffix
 * display order, while getName and formatToDisplayName build either form from just a given and a
 * family name.
 */
package com.ralrovik.ums.utils.transport.syncml.pim.vdata.card;

import com.ralrovik.ums.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

public final class Name {
  public static final String GIVEN_NAME = "GivenName";
  public static final String MIDDLE_NAME = "MiddleName";
  public static final String SUFFIX = "Subffix";
  public static final String PREFIX = "Prefix";
  public static final String FAMILY_NAME = "FamilyName";

  private static final boolean DEBUG = true;
  private static final String TAG = "Name";

  private Name() {
  }

  /**
   * Convert the card name string to the format name string
   * 
   * @param name The name string,eg:empty;card2;cz;fa;ddd
   * @return The format string,eg:fa card2 cz empty ddd
   */
  public static String nameToFormattedName(String name){
    // A null name gives null and is logged when DEBUG is set; otherwise all five parts are joined
    // with single spaces, so missing parts leave extra blanks: "Doe;John" gives " John  Doe ".
    String formatname = null;
    if (name == null) {
      if (DEBUG) {
        LogUtil.d(TAG, "n2fn->name is null");
      }
    } else {
      // This split treats every semicolon as a separator, escaped or not, unlike parseName.
      String[] names = name.split(";");
      String familyname = "";
      String middlename = "";
      String givenname = "";
      String prefixname = "";
      String suffixname = "";

      if (names.length > 0) {
        familyname = names[0];
      }
      if (names.length > 1) {
        givenname = names[1];
      }
      if (names.length > 2) {
        middlename = names[2];
      }
      if (names.length > 3) {
        prefixname = names[3];
      }
      if (names.length > 4) {
        suffixname = names[4];
      }

      if (names != null) {
        StringBuilder fn = new StringBuilder();

        fn.append(prefixname).append(" ").append(givenname)
            .append(" ").append(middlename).append(" ")
            .append(familyname).append(" ").append(suffixname);
        formatname = fn.toString();
      }
    }
    return formatname;
  }

  /**
   * Split the card name string into a map of its parts
   * 
   * @param name The name string
   * @return Map of the name parts
   */
  public static Map<String, String> nameToItem(String name){
    if (name == null) {
      if (DEBUG) {
        LogUtil.d(TAG, "n2fn->name is null");
      }
      // A null name becomes "", whose split gives one empty part, so the map holds family_name "";
      // the keys here are lower-case strings distinct from the class constants.
      name = "";
    }

    String[] names = name.split(";");

    Map<String, String> itemMap = new HashMap<String, String>();
    if (names.length > 0) {
      itemMap.put("family_name", names[0]);
    }
    if (names.length > 1) {
      itemMap.put("given_name", names[1]);
    }
    if (names.length > 2) {
      itemMap.put("middlename", names[2]);
    }
    if (names.length > 3) {
      itemMap.put("prefixname", names[3]);
    }
    if (names.length > 4) {
      itemMap.put("suffixname", names[4]);
    }
    return itemMap;
  }

  public static String getFamilyNameFromName(String name){
    return getFieldFromName(name, FAMILY_NAME);
  }

  public static String getGivenNameFromName(String name){
    return getFieldFromName(name, GIVEN_NAME);
  }

  public static String getMiddleNameFromName(String name){
    return getFieldFromName(name, MIDDLE_NAME);
  }

  public static String getPrefixFromName(String name){
    return getFieldFromName(name, PREFIX);
  }

  public static String getSuffixFromName(String name){
    return getFieldFromName(name, SUFFIX);
  }

  public static String getFieldFromName(String name, String fieldName) {
    Map<String, String> nameMap = parseName(name);
    // Missing parts, including every part of a name with more than five, come back as "".
    if (nameMap.get(fieldName) == null) {
      return "";
    } else {
      return nameMap.get(fieldName);
    }
  }

  public static Map<String, String> parseName(String name) {
    String str = (name == null ? "" : name);
    // Only unescaped semicolons separate; trailing empty parts are dropped, so "Doe;John;;;"
    // yields two entries, and more than five parts match no branch and leave the map empty.
    String[] strArray = str.split("(?<!\\\\);");
    Map<String, String> result = new HashMap<String, String>();
    if (strArray.length == 1) {
      result.put(FAMILY_NAME, strArray[0]);
    } else if (strArray.length == 2) {
      result.put(FAMILY_NAME, strArray[0]);
      result.put(GIVEN_NAME, strArray[1]);
    } else if (strArray.length == 3) {
      result.put(FAMILY_NAME, strArray[0]);
      result.put(GIVEN_NAME, strArray[1]);
      result.put(MIDDLE_NAME, strArray[2]);
    } else if (strArray.length == 4) {
      result.put(FAMILY_NAME, strArray[0]);
      result.put(GIVEN_NAME, strArray[1]);
      result.put(MIDDLE_NAME, strArray[2]);
      result.put(PREFIX, strArray[3]);
    } else if (strArray.length == 5) {
      result.put(FAMILY_NAME, strArray[0]);
      result.put(GIVEN_NAME, strArray[1]);
      result.put(MIDDLE_NAME, strArray[2]);
      result.put(PREFIX, strArray[3]);
      result.put(SUFFIX, strArray[4]);
    }
    return result;
  }

  /**
   * Inverse of parseName: always four semicolons, with an absent key written as empty, so a map
   * holding only FamilyName "Doe" gives "Doe;;;;".
   */
  public static String formatToName(Map nameFormatMap) {
    /*
     * Name(FamilyName,GivenName,middleName,prePix,Suffix)
     */

    StringBuilder sb = new StringBuilder();
    sb.append(nameFormatMap.get(FAMILY_NAME) == null ? "" : nameFormatMap
        .get(FAMILY_NAME)).append(";");
    sb.append(nameFormatMap.get(GIVEN_NAME) == null ? "" : nameFormatMap.get(GIVEN_NAME)).append(
        ";");
    sb.append(nameFormatMap.get(MIDDLE_NAME) == null ? "" : nameFormatMap.get(MIDDLE_NAME)).append(
        ";");
    sb.append(nameFormatMap.get(PREFIX) == null ? "" : nameFormatMap.get(PREFIX)).append(";");
    sb.append(nameFormatMap.get(SUFFIX) == null ? "" : nameFormatMap.get(SUFFIX));
    return sb.toString();
  }

  public static String getName(String given, String family){
    // Both null gives ""; otherwise middle, prefix and suffix stay empty, so given "John" with a
    // null family gives ";John;;;".
    if ((given == null) && (family == null)) {
      return "";
    }
    String prefixname = "";
    String givenname = "";
    String middlename = "";
    String familyname = "";
    String subffixname = "";
    if (given != null) {
      givenname = given;
    }

    if (family != null) {
      familyname = family;
    }
    StringBuilder fn = new StringBuilder();
    fn.append(familyname).append(";").append(givenname)
        .append(";").append(middlename).append(";")
        .append(prefixname).append(";").append(subffixname);
    return fn.toString();
  }

  public static String formatToDisplayName(String given, String family){
    StringBuilder displayName = new StringBuilder();
    // Given comes first, and the space is added only when both parts are non-empty, so given
    // "John" with family "" gives "John".
    if (given != null && !"".equals(given)) {
      displayName.append(given);
    }
    if (family != null && !"".equals(family)) {
      if (displayName.length() > 0) {
        displayName.append(" ");
      }
      displayName.append(family);
    }
    return displayName.toString();
  }

  /**
   * Convert the format name string to the card name string
   * 
   * @param fn The format string,eg:fa cz 2 fd
   * @return The name string,eg:fd;cz;2;fa;
   */
  public static String formattedNameToName(String fn){
    if (fn == null) {
      return null;
    }

    // Parts are assigned by count: one is given, two add family, three put middle between them,
    // four lead with a prefix, five end with a suffix; any other count leaves all parts empty and
    // gives ";;;;". For example "Dr John Q Doe" gives "Doe;John;Q;Dr;", and doubled spaces create
    // empty parts that count.
    String[] fns = fn.split(" ");
    String prefixname = "";
    String givenname = "";
    String middlename = "";
    String familyname = "";
    String suffixname = "";
    if (fns.length == 1) {
      givenname = fns[0];
    } else if (fns.length == 2) {
      givenname = fns[0];
      familyname = fns[1];
    } else if (fns.length == 3) {
      givenname = fns[0];
      middlename = fns[1];
      familyname = fns[2];
    } else if (fns.length == 4) {
      prefixname = fns[0];
      givenname = fns[1];
      middlename = fns[2];
      familyname = fns[3];
    } else if (fns.length == 5) {
      prefixname = fns[0];
      givenname = fns[1];
      middlename = fns[2];
      familyname = fns[3];
      suffixname = fns[4];
    }
    StringBuilder nStr = new StringBuilder();
    nStr.append(familyname).append(";").append(givenname)
        .append(";").append(middlename).append(";")
        .append(prefixname).append(";").append(suffixname);
    return nStr.toString();
  }
}
