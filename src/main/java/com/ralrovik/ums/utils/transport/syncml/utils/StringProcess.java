package com.ralrovik.ums.utils.transport.syncml.utils;

import java.util.ArrayList;
import java.util.List;

public final class StringProcess {
    private static StringProcess instance = null;

    private StringProcess() {
    }

    /**
     * Synchronized so that two first calls cannot each create an instance.
     */
    public static synchronized StringProcess getInstance() {
        if (null == instance) {
            instance = new StringProcess();
        }
        return instance;
    }

    public String reverseString(String str) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < str.length(); i++) {
            buffer.append(str.substring(str.length() - i - 1, str
                    .length()
                    - i));
        }
        return buffer.toString();
    }

    /**
     * Splits sourceString on sign, dropping blank pieces.
     *
     * @param sign
     * @param sourceString
     * @return
     */
    public List<String> splitString(String sign, String sourceString) {
        List<String> splitArrays = new ArrayList<String>();
        if (0 == sourceString.length()) {
            return splitArrays;
        }
        int i = 0;
        while (i < sourceString.length()) {
            int j = sourceString.indexOf(sign, i);
            if (j < 0) {
                j = sourceString.length();
            }
            if (sourceString.substring(i, j).trim() == null) {
            } else {
                if (sourceString.substring(i, j).trim().length() > 0)
                {
                    splitArrays.add(sourceString.substring(i, j));
                }
            }
            // Steps one character past the separator, which fits one-character signs such as the
            // "\n" used by checkTran.
            i = j + 1;
        }
        return splitArrays;
    }

    /**
     * Escapes the XML special characters &lt; &gt; " &amp; '
     *
     * @param string
     * @return
     */
    public String escapedSpecialChar(String string) {
        // Whitespace-only input also returns "", not its spaces.
        if ((string == null) || (string.trim().length() == 0)) {
            return "";
        }
        char c = ' ';
        StringBuffer sb = new StringBuffer(string);
        int len = string.length();
        // string and len follow sb after every insert, so i walks the escaped text. Each entity
        // adds its length minus one ("a<b" becomes "a&lt;b", len 3 to 6), and the '&' it inserts
        // sits at i and is stepped past.
        for (int i = 0; i < len; i++) {
            c = string.charAt(i);
            switch (c) {
                case '<':
                    sb.deleteCharAt(i);
                    sb.insert(i, "&lt;");
                    len = len + 3;
                    string = sb.toString();
                    break;
                case '>':
                    sb.deleteCharAt(i);
                    sb.insert(i, "&gt;");
                    len = len + 3;
                    string = sb.toString();
                    break;
                case '"':
                    sb.deleteCharAt(i);
                    sb.insert(i, "&quot;");
                    len = len + 5;
                    string = sb.toString();
                    break;
                case '&':
                    sb.deleteCharAt(i);
                    sb.insert(i, "&amp;");
                    len = len + 4;
                    string = sb.toString();
                    break;
                case '\'':
                    sb.deleteCharAt(i);
                    sb.insert(i, "&apos;");
                    len = len + 5;
                    string = sb.toString();
                    break;
                default:
                    break;
            }
        }

        return sb.toString();
    }

    /**
     * Formats a byte count as GB, MB, KB or bytes with one decimal digit.
     */
    public String stroageSize2Str(long bytes) {
        String s = "";
        String bString = Long.toString(bytes);
        int length = bString.length();
        double temp;
        if (length >= 10) {
            temp = (double) bytes / 1.073741824E09;
            s = String.valueOf(temp);
            if (s.lastIndexOf(".") != -1) {
                s = s.substring(0, s.lastIndexOf(".") + 2) + "GB";
            }
        } else if (length >= 7) {
            temp = (double) bytes / 1.048576E06;
            s = String.valueOf(temp);
            if (s.lastIndexOf(".") != -1) {
                s = s.substring(0, s.lastIndexOf(".") + 2) + "MB";
            }
        } else if (length >= 4) {
            temp = (double) bytes / 1024.0;
            s = String.valueOf(temp);
            if (s.lastIndexOf(".") != -1) {
                s = s.substring(0, s.lastIndexOf(".") + 2) + "KB";
            }
        } else {
            s = bytes + "bytes";
        }

        return s;
    }

    /**
     * Formats milliseconds like 16hour21minute15second.
     */
    public String time2Str(long time) {
        StringBuffer sb = new StringBuffer();
        long second = time / 1000;
        long minute = 0;
        long hour = 0;
        sb.append(second).append("second");
        if (second >= 60) {
            minute = second / 60;
            second = second - minute * 60;
            sb.delete(0, sb.length());
            sb.append(minute).append("minute").append(second).append("second");
        }

        if (minute >= 60) {
            hour = minute / 60;
            minute = minute - hour * 60;
            sb.delete(0, sb.length());
            sb.append(hour).append("hour").append(minute).append("minute").append(second).append("second");
        }
        return sb.toString();
    }

    /**
     * Returns true if s contains a character not allowed in file names.
     *
     * @param s String
     * @return boolean
     */
    public boolean isEspecialString(String s) {
        // s must not be null; any one of these ten characters makes the result true.
        char c[] = {'\\', '/', ':', '*', '?', '\"', '<', '>', '|', ';'};
        for (int i = 0; i < c.length; i++)
            if (s.indexOf(c[i]) >= 0)
                return true;
        return false;
    }

    /**
     * Joins the non-blank lines of str with "&#x000A;" between them and nothing after the last, so
     * "a\n\nb" gives "a&#x000A;b". Empty input gives "", and a "\r" before a newline stays in its
     * line.
     */
    public String checkTran(String str) {
        String op = "";
        StringBuffer opinionbuffer = new StringBuffer();
        List<String> vector = splitString("\n", str);
        for (int i = 0; i < vector.size(); i++) {
            op = vector.get(i);
            if (i == vector.size() - 1) {
                opinionbuffer = opinionbuffer.append(op);
            } else {
                opinionbuffer = opinionbuffer.append(op).append("&#x000A;");
            }

        }
        return opinionbuffer.toString();
    }

    /**
     * Replaces the {n} placeholders in key, in order, with the given parameters.
     *
     * @param key  String
     * @param pram String[]
     * @return String
     */
    public String getResource(String key, String[] pram) {
        if (pram == null || pram.length == 0)
            return key;
        String temp = key;
        StringBuffer sb = new StringBuffer();
        int i = 0;
        int p = 0;
        // Placeholders are filled in order of appearance and the digit inside is never read, so
        // "{1} {0}" with ["a","b"] gives "a b". Any '{' counts as a start, and "{10}" leaves its
        // closing brace in the output.
        for (; p < temp.length() && i < pram.length; i++) {
            int s = temp.indexOf("{", p);
            if (s == -1)
                break;
            sb.append(temp.substring(p, s));
            sb.append(pram[i]);
            // skip a three-character placeholder such as {0}
            p = Math.min(s + 3, temp.length());
        }
        // Placeholders beyond the last parameter stay as written. A '{' in the last two characters
        // leaves p at the end, so nothing more is appended.
        sb.append(temp.substring(p, temp.length()));
        key = sb.toString();
        return key;
    }


}
