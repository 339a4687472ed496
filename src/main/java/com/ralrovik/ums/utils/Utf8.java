/*
 * Converts between Java strings and strings whose chars each hold one UTF-8 byte value, covering
 * the one-, two- and three-byte forms. encode splits each char into byte-valued chars, decode
 * rebuilds chars from them, and isRequireEncode reports whether any char lies above 0x7F.
 */
package com.ralrovik.ums.utils;

/**
 * UTF-8处理类
 *
 */
public abstract class Utf8 {

    private static final int NUMBER0X1F = 0x1F;
    private static final int NUMBER0X7FF = 0x7FF;

    private static final int NUMBER0X7F = 0x7F;
    private static final int NUMBER0XF = 0xF;
    private static final int NUMBER0XC0 = 0xC0;
    private static final int NUMBER0X80 = 0x80;
    private static final int NUMBER0XE0 = 0xE0;
    private static final int NUMBER6 = 6;
    private static final int NUMBER0X3F = 0x3F;
    private static final int NUMBER12 = 12;

    /**
     * UTF-8解码
     * 
     * @param str
     *            要解码的数据
     * @return 解码后的数据
     */
    public static String decode(String str) {

        StringBuilder buff = new StringBuilder();

        char ch;
        int len = str.length();
        for (int i = 0; i < len; i++) {
            ch = str.charAt(i);
            // Chars up to 0x7F pass through unchanged. Lead bits 110xxxxx start a two-unit
            // sequence, e.g. 0xC3 then 0xA9 gives (0x03<<6)|0x29 = 0xE9. Any other value above
            // 0x7F is read as the lead of a three-unit sequence.
            if (ch <= NUMBER0X7F) {
                buff.append(ch);
            } else if ((ch & NUMBER0XE0) == NUMBER0XC0) {
                char cc = 0;
                cc |= ((ch & NUMBER0X1F) << NUMBER6);
                // A sequence cut off at the end of the string is dropped rather than appended.
                if (++i == len) {
                    break;
                }
                ch = str.charAt(i);
                cc |= ch & NUMBER0X3F;

                buff.append(cc);

            } else {
                char cc = 0;
                cc |= (ch & NUMBER0XF) << NUMBER12;
                if (++i == len) {
                    break;
                }
                ch = str.charAt(i);
                cc |= (ch & NUMBER0X3F) << NUMBER6;

                if (++i == len) {
                    break;
                }
                ch = str.charAt(i);
                cc |= ch & NUMBER0X3F;

                buff.append(cc);

            }
        }
        return buff.toString();

    }

    /**
     * UTF-8编码
     * 
     * @param str
     *            要编码的字符串
     * @return 编码后的数据
     */
    public static String encode(String str) {

        StringBuilder buff = new StringBuilder();

        char ch;
        int len = str.length();
        for (int i = 0; i < len; i++) {
            ch = str.charAt(i);

            if (ch <= NUMBER0X7F) {
                buff.append(ch);
            } else if (ch <= NUMBER0X7FF) {
                buff.append((char) (NUMBER0XC0 | ((ch >> NUMBER6) & NUMBER0X1F)));
                buff.append((char) (NUMBER0X80 | (ch & NUMBER0X3F)));
            } else {
                buff.append((char) (NUMBER0XE0 | ((ch >> NUMBER12) & NUMBER0XF)));
                buff.append((char) (NUMBER0X80 | ((ch >> NUMBER6) & NUMBER0X3F)));
                buff.append((char) (NUMBER0X80 | (ch & NUMBER0X3F)));
            }

        }
        return buff.toString();
    }

    /**
     * 是否要转换编码
     * 
     * @param str 转换前字符串
     * @return 是否要转换编码
     */
    public static boolean isRequireEncode(String str){
        int len = str.length();
        for (int i = 0; i < len; i++) {
            // Returns at the first char above 0x7F; an empty string gives false.
            if(str.charAt(i)>NUMBER0X7F){
                return true;
            }
        }
        return false;
    }

}
