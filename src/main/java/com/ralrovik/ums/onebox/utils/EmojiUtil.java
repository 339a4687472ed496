/*
 * Static front end that passes emoji, emoticon and animated-sticker work to the EmojiParser and
 * DynamicParser singletons, fetching each through getInstance with the caller's Context on every
 * call. The insert methods place an image span into a SpannableStringBuilder at a cursor and
 * return the number of characters the caller should advance by. The convert methods turn a whole
 * message into spans, and the getXById methods map a resource id back to its text code. clearSpan
 * goes the other way, stripping image spans and the text under them.
 */
package com.ralrovik.ums.onebox.utils;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import java.util.List;

public class EmojiUtil {
    private static final String TAG = "EmojiUtil";

    /**
     * The result of getInstance is discarded; the call is made only for whatever setup getInstance
     * performs.
     */
    public static void initEmoji(Context context) {
        EmojiParser.getInstance(context);
    }

    /**
     * Insert Emoji to CharSequence .
     * 
     * @param ssb
     *            - builder to insert the emoji into .
     * @param text
     *            - emoji string
     */
    public static void addUnicode(SpannableStringBuilder ssb, String text,
            Context mContext) {
        // Both branches give the builder's length, so the emoji is always appended at the end; for
        // "hi" the cursor is 2.
        int cursor = 0;
        if (ssb.length() > 0)
            cursor = ssb.length();
        addUnicode(ssb, text, mContext, cursor);
    }

    public static int addUnicode(SpannableStringBuilder ssb, String text,
            Context mContext, int cursor) {
        // The converted string, not the raw text, sets the returned length, so callers advance
        // their cursor by what was derived from the code.
        String _text = EmojiParser.getUnicodeStr(text);
        EmojiParser.insertEmojiSpan(ssb, cursor, _text, text, mContext, false);
        return _text.length();
    }

    public static int addEmoticon(SpannableStringBuilder ssb, String text,
            Context mContext, int cursor, String type) {
        EmojiParser mEmojiParser = EmojiParser.getInstance(mContext);
        mEmojiParser.insertEmoticonSpan(ssb, cursor, text, type, mContext);
        // Unlike addUnicode, the returned length is that of the raw text passed in.
        return text.length();
    }

    public static SpannableStringBuilder convertEmojiToSpan(String msg,
            Context mContext) {
        // Same as the three-argument overload with isConversationList set to false.
        return convertEmojiToSpan(msg, mContext, false);
    }

    public static SpannableStringBuilder convertEmojiToSpan(String msg,
            Context mContext, boolean isConversationList) {
        EmojiParser mEmojiParser = EmojiParser.getInstance(mContext);
        SpannableStringBuilder ssb = mEmojiParser.convertEmojiToSpan(msg,
                mContext, isConversationList);
        return ssb;
    }

    public static SpannableStringBuilder convertEmoticonToSpan(
            String msg, String type, Context mContext) {
        EmojiParser mEmojiParser = EmojiParser.getInstance(mContext);
        SpannableStringBuilder ssb = mEmojiParser.convertEmoticonToSpan(msg,
                type, mContext);
        return ssb;
    }

    public static List<AnimationDrawable> convertDynamicToSpan(String input,
            SpannableStringBuilder ssb, Context mContext) {
        DynamicParser mDynamicParser = DynamicParser.getInstance(mContext);
        List<AnimationDrawable> drawableList = mDynamicParser
                .convertDynamicToSpan(input, mContext, ssb);
        return drawableList;
    }
    
    public static boolean convertFistFreamToSpan(String input,
            SpannableStringBuilder ssb, Context mContext) {
        DynamicParser mDynamicParser = DynamicParser.getInstance(mContext);
        // Returns the parser's boolean unchanged; hasSticker below calls the overload that takes
        // no builder.
        return mDynamicParser.convertDynamicFirstFrameToSpan(input, mContext,
                ssb);
    }
    
    public static boolean hasSticker(String input,Context mContext){
        DynamicParser mDynamicParser = DynamicParser.getInstance(mContext);
        return mDynamicParser.convertDynamicFirstFrameToSpan(input, mContext);
    }

    public static String getEmojiById(int resId, Context mContext) {
        // Keeps everything after the first "ums_" in the resource entry name, so "emoji_ums_smile"
        // gives index 6 and returns "smile"; with no "ums_" the index is -1 and the first three
        // characters are dropped.
        String s = mContext.getResources().getResourceEntryName(resId);
        int index = s.indexOf("ums_");
        return s.substring(index + 4);
    }

    public static String getEmoticonById(int resId, String type,
            Context mContext) {
        EmojiParser mEmojiParser = EmojiParser.getInstance(mContext);
        // The per-type map is keyed by resource id; an unknown id yields null from Map.get.
        return mEmojiParser.getImMap1(type).get(resId);
    }

    public static String getDynamicById(int resId, Context mContext) {
        DynamicParser mDynamicParser = DynamicParser.getInstance(mContext);
        return mDynamicParser.getDynamicMap1().get(resId);
    }

    // clear span
    public static String clearSpan(CharSequence string) {
        SpannableStringBuilder sstring;
        sstring = new SpannableStringBuilder(string);
        ImageSpan[] spans = sstring.getSpans(0, string.length(),
                ImageSpan.class);
        for (int i = 0; i < spans.length; i++) {
            ImageSpan span = spans[i];
            // Span positions are read again from the current builder after each earlier deletion,
            // so shifted offsets are still right: with one-character spans at 1 and 3 in "aXbY",
            // removing X moves Y to 2.
            int start = sstring.getSpanStart(span);
            int end = sstring.getSpanEnd(span);
            sstring = sstring.replace(start, end, "");
        }
         // Any non-image spans left over are removed too, and only the plain text is returned.
         sstring.clearSpans();
        return sstring.toString();
    }

    public static String getGifNameByString(String number, Context mContext) {
        DynamicParser mDynamicParser = DynamicParser.getInstance(mContext);
        // Unlike getDynamicById, this map is keyed by a string rather than a resource id.
        return mDynamicParser.getDynamicMap2().get(number);
    }
}
