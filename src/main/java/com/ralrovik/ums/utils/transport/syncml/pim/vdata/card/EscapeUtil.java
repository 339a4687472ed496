package com.ralrovik.ums.utils.transport.syncml.pim.vdata.card;

/**
 * This is a class for escaping and unescaping semicolons in vdata values
 */
public final class EscapeUtil {

  private EscapeUtil() {
  }

  /**
   * Escape the ";", when we save the vdata,we need escape it
   * 
   * @param value string
   * @return String
   */
  public static String escape(String value){
    if (value != null) {
      // The replacement "\\;" writes a literal backslash before each semicolon, so "a;b" becomes
      // "a\;b".
      return value.replaceAll(";", "\\\\;");
    } else {
      return null;
    }
  }

  /**
   * Parse the escaped ";", when we read from vdata,we need parse it
   * 
   * @param value string
   * @return String
   */
  public static String unescape(String value){
    if (value != null) {
      // The pattern matches a backslash followed by a semicolon, so "a\;b" becomes "a;b".
      return value.replaceAll("\\\\;", ";");
    } else {
      return null;
    }
  }
}
