/*
 * Static quoted-printable helpers. decode(byte[]) decodes in place and returns the decoded length,
 * and decode(byte[], String) turns that prefix into a String in a named charset. decode(String)
 * maps each "=XY" escape to a char holding that byte value. encode(String) escapes everything
 * outside 0x21-0x7E, and isRequireEncode tests for such characters. The byte constants stand in
 * for literals in the byte decoder's range checks.
 */
package com.ralrovik.ums.utils.transport.syncml.utils;

import com.ralrovik.ums.utils.LogUtil;

import java.io.UnsupportedEncodingException;

/**
 * Declared abstract with no abstract methods, so it cannot be instantiated directly and is used
 * only through its static methods.
 */
public abstract class QuotedPrintable
{

    private static final String TAG = "QuotedPrintable";

    // Constants
    private static final byte HT = (byte) 0x09;
    private static final byte LF = (byte) 0x0A;
    private static final byte CR = (byte) 0x0D;
    
    /**
     * The lowest byte value the decoder copies as printable (space).
     */
    private static final byte NUMBER0X20 = (byte) 0x20;
    
    /**
     * 0x30-0x39 and 0x41-0x46 are the ASCII ranges '0'-'9' and 'A'-'F' that isHexDigit checks.
     */
    private static final byte NUMBER0X39 = (byte) 0x39;
    private static final byte NUMBER0X41 = (byte) 0x41;
    private static final byte NUMBER0X46 = (byte) 0x46;
    private static final byte NUMBER0XF = (byte) 0x0F;
    private static final byte NUMBER126 = (byte) 0x7E;
    private static final byte NUMBER33 = (byte) 0x21;
    private static final byte NUMBER0X30 = (byte) 0x30;

    /**
     * Works in place: retlen never passes i, because each step reads at least as many bytes as it
     * writes, so the first retlen bytes are the result. An '=' with fewer than two bytes after it
     * is not an escape and is copied as a plain character.
     */
    public static int decode(byte[] qp)
    {
        int i = 0;
        int retlen = 0;
        int qplen = qp.length;

        while (i < qplen)
        {
            // see if we have an octet
            if (qp[i] == '=' && (qplen - i) > 2)
            {
                // skip over soft line breaks
                if (qp[i + 1] == CR && qp[i + 2] == LF)
                    i += 2;
                else
                {
                    // Only uppercase hex counts, e.g. "=3D" gives 3*16+13 = 61 ('='). With
                    // lowercase, as in "=3d", the '=' is kept and "3d" is copied literally
                    // afterwards.
                    if (isHexDigit(qp[i + 1]) && isHexDigit(qp[i + 2]))
                    {
                        // hex value
                        qp[retlen++] = (byte) (getHexValue(qp[i + 1]) * 16 + getHexValue(qp[i + 2]));
                        i += 2;
                    } else
                    {
                        // invalid sequence: keep the '=' as a literal character
                        LogUtil.e(TAG, "decode: Invalid sequence = " + qp[i + 1] + qp[i + 2]);
                        // Only the '=' is written and consumed; the two following bytes are read
                        // again on the next passes.
                        qp[retlen++] = qp[i];
                    }
                }
                // Completes the step: a soft break or a valid escape consumes three bytes in all,
                // an invalid sequence one.
                i++;
            } else if ((qp[i] >= NUMBER0X20) || (qp[i] == HT) || (qp[i] == CR) || (qp[i] == LF))
            {
                // Bytes are signed, so qp[i] >= 0x20 admits only 0x20-0x7F. Bytes 0x80 and up are
                // negative and are skipped, like control characters other than tab, CR and LF.
                qp[retlen++] = qp[i++];
            } else
            {
                // other characters (SHOULD ignore them)
                i++;
            }
        }

        return retlen;
    }

    private static boolean isHexDigit(byte b)
    {
        if ((b >= NUMBER0X30) && (b <= NUMBER0X39) || (b >= NUMBER0X41) && (b <= NUMBER0X46))
        {
            return true;
        } else
        {
            return false;
        }
    }

    private static byte getHexValue(byte b)
    {
        // Returns 0-15 for the digits isHexDigit accepts.
        return (byte) Character.digit((char) b, 16);
    }

    /**
     * The caller's array is overwritten with decoded bytes before the String is built from its
     * first retlen bytes. An unknown charset name falls back to the platform default charset.
     */
    public static String decode(byte[] qp, String enc)
    {
        int retlen = decode(qp);
        String ret;
        try
        {
            ret = new String(qp, 0, retlen, enc);
        } catch (UnsupportedEncodingException uee)
        {
            // 应该是不可能抛出异常的，这里做一定的异常处理
            LogUtil.e(TAG, "qp.decode: " + enc
                    + " not supported. " + uee.toString());
            ret = new String(qp, 0, retlen);
        }
        return ret;
    }

    /**
     * Unlike the byte decoder, this one accepts lowercase hex and does no charset decoding: each
     * escape becomes a char equal to the byte value. A character that is not a hex digit logs an
     * error and stops the loop, dropping the rest of the input.
     */
    public static String decode(String value)
    {
        StringBuilder buffer = new StringBuilder();
        char ch, ch2;
        for (int n = 0, len = value.length(); n < len;)
        {
            ch = value.charAt(n++);
            if (ch == '=')
            {
                // skip over soft line breaks
                if (n + 1 < len && value.charAt(n) == '\r' && value.charAt(n + 1) == '\n')
                {
                    // Only '=' followed by both CR and LF is a soft break and is skipped whole.
                    n += 2;
                    continue;
                }
                ch2 = value.charAt(n++);
                if ((ch2 >= '0') && (ch2 <= '9'))
                {
                    // The first digit fills the high nibble and the second is added below. For
                    // example, "=e9" gives 14<<4 = 224, plus 9 = 233, which is U+00E9.
                    ch = (char) ((ch2 - '0') << 4);
                } else if ((ch2 >= 'A') && (ch2 <= 'F'))
                {
                    ch = (char) (((ch2 - 'A') + 10) << 4);
                } else if ((ch2 >= 'a') && (ch2 <= 'f'))
                {
                    ch = (char) (((ch2 - 'a') + 10) << 4);
                } else
                {
                    LogUtil.e("quotedPrintableDecode", "Invalid QUOTED-PRINTABLE string");
                    break;
                }

                ch2 = value.charAt(n++);
                if ((ch2 >= '0') && (ch2 <= '9'))
                {
                    ch += (char) (ch2 - '0');
                } else if ((ch2 >= 'A') && (ch2 <= 'F'))
                {
                    ch += (char) ((ch2 - 'A') + 10);
                } else if ((ch2 >= 'a') && (ch2 <= 'f'))
                {
                    ch += (char) ((ch2 - 'a') + 10);
                } else
                {
                    LogUtil.e("quotedPrintableDecode", "Invalid QUOTED-PRINTABLE string");
                    break;
                }
            }
            buffer.append(ch);
        }
        return buffer.toString();
    }

    /**
     * '=' becomes "=3D", chars 0x21-0x7E are kept, and every other char, including space, becomes
     * '=' with two uppercase hex digits. For example, a space gives "=20". Lines are not wrapped.
     */
    public static String encode(String value)
    {
        StringBuilder buffer = new StringBuilder();
        char ch;

        for (int n = 0, len = value.length(); n < len;)
        {
            ch = value.charAt(n++);

            // equals sign
            if (ch == 0x3d)
            {
                buffer.append('=');
                buffer.append('3');
                buffer.append('D');
            }
            // ASCII printable
            else if ((ch >= 0x21) && (ch <= 0x7e))
            {
                buffer.append(ch);
            }

            else
            {
                buffer.append('=');

                // Bits 4-7 and then bits 0-3 are written, so only the low byte of ch appears in
                // the output. Nibbles 10-15 become 'A'-'F'.
                char ch2 = (char) ((ch >> 4) & 0x0F);
                buffer.append((ch2 < 0x0A) ? (char) (ch2 + '0') : (char) ((ch2 - 0x0A) + 'A'));

                ch2 = (char) (ch & 0x0F);
                buffer.append((ch2 < 0x0A) ? (char) (ch2 + '0') : (char) ((ch2 - 0x0A) + 'A'));
            }
        }

        return buffer.toString();
    }

    /**
     * True as soon as any char falls outside 0x21-0x7E, so a single space is enough; an empty
     * string returns false.
     */
    public static boolean isRequireEncode(String value)
    {
        int n;
        int len;
        for (n = 0, len = value.length(); n < len; ++n)
        {
            char ch = value.charAt(n);
            if (ch < 0x21 || ch > 0x7e)
            {
                return true;
            }
        }
        return false;
    }
}
