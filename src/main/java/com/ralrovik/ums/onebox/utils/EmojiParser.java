package com.ralrovik.ums.onebox.utils;

import java.util.HashMap;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import com.ralrovik.ums.utils.ImageUtil;

/**
 * Shows emoji and IM emoticons of a text as images. An emoji is kept in the text as its unicode
 * character; its picture is the drawable "ums_" + the code point in hex (e.g. ums_1f604).
 * Emoticons are texts of an IM service (type) mapped to drawables.
 */
public class EmojiParser {

    private static final String EMOJI_PREFIX = "ums_";
    private static final int EMOJI_SIZE_DIP = 20;
    private static final int EMOJI_LIST_SIZE_DIP = 16;

    private static EmojiParser mParser;

    /** Emoticon text to drawable id, per IM type. */
    private final HashMap<String, HashMap<String, Integer>> imMaps = new HashMap<String, HashMap<String, Integer>>();
    /** Drawable id to emoticon text, per IM type. */
    private final HashMap<String, HashMap<Integer, String>> imMaps1 = new HashMap<String, HashMap<Integer, String>>();

    private EmojiParser() {
    }

    public static synchronized EmojiParser getInstance(Context context) {
        if (mParser == null) {
            mParser = new EmojiParser();
        }
        return mParser;
    }

    /** "1f604" gives the character U+1F604. */
    public static String getUnicodeStr(String text) {
        try {
            return new String(Character.toChars(Integer.parseInt(text, 16)));
        } catch (Exception e) {
            return text;
        }
    }

    private static Drawable emojiDrawable(Context context, int codePoint, boolean small) {
        String name = EMOJI_PREFIX + Integer.toHexString(codePoint);
        int resId = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        if (resId == 0) {
            return null;
        }
        Drawable d = context.getResources().getDrawable(resId);
        int size = ImageUtil.dip2px(context, small ? EMOJI_LIST_SIZE_DIP : EMOJI_SIZE_DIP);
        d.setBounds(0, 0, size, size);
        return d;
    }

    /**
     * Inserts unicodeStr at cursor, shown as the picture of the emoji name text.
     */
    public static void insertEmojiSpan(SpannableStringBuilder ssb, int cursor, String unicodeStr,
            String text, Context context, boolean isConversationList) {
        ssb.insert(cursor, unicodeStr);
        Drawable d = emojiDrawable(context, unicodeStr.codePointAt(0), isConversationList);
        if (d != null) {
            ssb.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BOTTOM), cursor, cursor + unicodeStr.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /** The text with every known emoji character shown as its picture. */
    public SpannableStringBuilder convertEmojiToSpan(String msg, Context context,
            boolean isConversationList) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(msg == null ? "" : msg);
        if (msg == null) {
            return ssb;
        }
        int i = 0;
        while (i < msg.length()) {
            int cp = msg.codePointAt(i);
            int len = Character.charCount(cp);
            if (cp > 0x2000) {
                Drawable d = emojiDrawable(context, cp, isConversationList);
                if (d != null) {
                    ssb.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BOTTOM), i, i + len,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            i += len;
        }
        return ssb;
    }

    /** Drawable id to emoticon text of an IM type (empty when the type has none). */
    public HashMap<Integer, String> getImMap1(String type) {
        HashMap<Integer, String> map = imMaps1.get(type);
        if (map == null) {
            map = new HashMap<Integer, String>();
            imMaps1.put(type, map);
        }
        return map;
    }

    private HashMap<String, Integer> getImMap(String type) {
        HashMap<String, Integer> map = imMaps.get(type);
        if (map == null) {
            map = new HashMap<String, Integer>();
            for (java.util.Map.Entry<Integer, String> e : getImMap1(type).entrySet()) {
                map.put(e.getValue(), e.getKey());
            }
            imMaps.put(type, map);
        }
        return map;
    }

    /** Inserts the emoticon text at cursor, shown as its picture when the type knows it. */
    public void insertEmoticonSpan(SpannableStringBuilder ssb, int cursor, String text, String type,
            Context context) {
        ssb.insert(cursor, text);
        Integer resId = getImMap(type).get(text);
        if (resId != null) {
            Drawable d = context.getResources().getDrawable(resId);
            int size = ImageUtil.dip2px(context, EMOJI_SIZE_DIP);
            d.setBounds(0, 0, size, size);
            ssb.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BOTTOM), cursor, cursor + text.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /** The text with every known emoticon of the type shown as its picture. */
    public SpannableStringBuilder convertEmoticonToSpan(String msg, String type, Context context) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(msg == null ? "" : msg);
        if (msg == null) {
            return ssb;
        }
        int size = ImageUtil.dip2px(context, EMOJI_SIZE_DIP);
        for (java.util.Map.Entry<String, Integer> e : getImMap(type).entrySet()) {
            int from = msg.indexOf(e.getKey());
            while (from >= 0) {
                Drawable d = context.getResources().getDrawable(e.getValue());
                d.setBounds(0, 0, size, size);
                ssb.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BOTTOM), from, from + e.getKey().length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                from = msg.indexOf(e.getKey(), from + e.getKey().length());
            }
        }
        return ssb;
    }
}
