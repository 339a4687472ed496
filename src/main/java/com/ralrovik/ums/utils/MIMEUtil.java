package com.ralrovik.ums.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * <p>Summary: Analyze MIME object</p>
 *
 */
public class MIMEUtil
{
    private static final String TAG = "MIMEUtil";
    /**
     * Fixed tag returned by getTag.
     */
    private static final String TAG_B = TAG + "@c17164";
    /**
     * Key under which the header value before the first ';' is stored.
     */
    private static final String MAIN_KEY = ":MAIN:";
    /**
     * One match is one object: optional header lines, a Content-Type line, more header lines, one
     * or more blank lines, then body lines. Body lines stop where "Content-Type:" appears. The
     * match is case-insensitive, and lines may end in LF or CRLF.
     */
    private static String regex_mime_obj = "((\\S+:[ ]*((?<!Content\\-Type:[ ]).)+(\n|\r\n))*Content-Type:[ ]*.+(\n|\r\n)(\\S+:[ ]*((?<!Content\\-Type:[ ]).)+(\n|\r\n))*(\n|\r\n)+(((?!Content\\-Type:).)+(\n|\r\n)?)+)";
    /**
     * Two or more line breaks mark the split between header and body.
     */
    private static String regex_enter_line = "(\n|\r\n){2,}";

    /**
     * Analysis MIME to Obtain a single MIME object string
     * @param mimeStr MIME string 
     * @return Single MIME string array
     */
    public static String[] getMIMEContents(String mimeStr)
    {
        List<String> mimeContentlist = null;

        Pattern p = null;
        Matcher m = null;
        try
        {
            if (mimeStr != null
                    && mimeStr.trim().length() >= 1)
            {
                /* MIME overall structure rules: [Other Header Information]CRLF Content-Type header [Other Header Information] CRLF content data */

                p = Pattern.compile(regex_mime_obj, Pattern.CASE_INSENSITIVE);
                m = p.matcher(mimeStr);
                while (m.find())
                {
                    if (mimeContentlist == null)
                    {
                        mimeContentlist = new ArrayList<String>();
                    }
                    mimeContentlist.add(m.group());
                }
            }

            if (mimeContentlist != null)
            {
                return mimeContentlist.toArray(new String[mimeContentlist.size()]);
            }
        }
        catch (PatternSyntaxException e)
        {
            LogUtil.e(TAG, "getMIMEContents ERROR" + e.toString());
        }
        return null;
    }

    /**
     * Analysis MIME object, generally created after MIME object is obtained by getMIMEContents method, MIME object analyzed by this method are header header and body which contains the content data
     * @param mimeStr single MIME content 
     */
    static public MIMEObject[] parseMIMEObjects(String mimeStr)
    {
        List<MIMEObject> mimeobjects = null;
        try
        {
            if (mimeStr == null
                    || mimeStr.trim().length() < 1)
                return null;

            String mimeStrHeader = null;
            String mimeStrBody = null;
            String[] mimeStrHdrBodyPairs = null;
            MIMEObject dMIMEObj = null;
            Map<String, String> headParam = null;
            Map<String, Map<String, String>> mimeHdrParams = null;
            int startIndex = 0;
            int conlenEndIdx = 0;
            String[] mimeHdrParamSet = null;
            String[] mimeHdrValueSet = null;
            String memberKey = null;
            String memberValue = null;
            String paramKey = null;
            String paramValue = null;
            int idx = 0;
            Pattern p = null;
            Matcher m = null;
            p = Pattern.compile(regex_enter_line);

            //Parse single MIME read content into pairs of: [MIME header information] [CRLF] [Body], and store elements to mimeStrHdrBodyPairs
            mimeStrHdrBodyPairs = mimeStr.split(regex_enter_line, 2);
            if (mimeStrHdrBodyPairs.length % 2 != 0)
                return null;

            for (int i = 0; i < mimeStrHdrBodyPairs.length; i++)
            {
                // ++i consumes the body piece, so the loop advances two at a time. Rejoining with
                // one CRLF pair lets the pattern below find the separator again.
                mimeStrHeader = mimeStrHdrBodyPairs[i] + "\r\n\r\n" + mimeStrHdrBodyPairs[++i];
                m = p.matcher(mimeStrHeader);

                //Separate header parts, store to mimeStrHeader element: [MIME header information] and store the body part, such as [Body], to mimeStrBody element
                if (m.find())
                {
                    // The header keeps the trailing blank lines; the line split below drops them.
                    startIndex = m.end(); 
                    mimeStrBody = mimeStrHeader.substring(startIndex);
                    mimeStrHeader = mimeStrHeader.substring(0, startIndex);

                    //Store MIME body
                    dMIMEObj = new MIMEObject();
                    dMIMEObj.setMimeBody(mimeStrBody);

                    //Resolves MIME header into mimeHdrParams collection, which is divided into two layers:

                    //1. Main key/parameter layer: first layer HeadKey, the main parameter, such as the multipart content-type, is stored under MAIN_KEY. 2. Other parameter layer: Second layer Field parameters, such as Boundary.

                    mimeHdrParams = new HashMap<String, Map<String, String>>();
                    mimeHdrParamSet = mimeStrHeader.split("(\n|\r\n)+");
                    if (mimeHdrParamSet != null)
                    {
                        for (String mimeHdrParam : mimeHdrParamSet)
                        {
                            //Handle each line by the rule memberKey: memberValue, such as "Content-Type: application/smil"

                            conlenEndIdx = mimeHdrParam.indexOf(':');

                            // Lines without a colon are skipped.
                            if (conlenEndIdx < 0)
                                continue;

                            // Keys are upper-cased here and in every MIMEObject lookup, which
                            // makes lookups case-insensitive.
                            memberKey = mimeHdrParam.substring(0, conlenEndIdx).toUpperCase()
                                    .trim();

                            //Deal with the main parameter value, such as "multipart/related"

                            memberValue = mimeHdrParam.substring(conlenEndIdx + 1)
                                    .trim();

                            //Storage mapping

                            headParam = new HashMap<String, String>();

                            //The second layer parameter processing example is: Content-Type: multipart/related; boundary="0015455f2ee45b5d04047156b84d"; start=/0; Type="application/smil".

                            //Parameters without '=' are stored as flags with a null value

                            if (memberValue.indexOf(';') > -1)
                            {
                                // The value is split on every ';', including one inside quotes.
                                // For 'multipart/related; boundary="abc"' MAIN_KEY gets
                                // "multipart/related" and BOUNDARY gets "abc".
                                mimeHdrValueSet = memberValue.split(";");
                                headParam.put(MAIN_KEY, mimeHdrValueSet[0]);
                                for (int curIdx = 1; curIdx < mimeHdrValueSet.length; ++curIdx)
                                {
                                    if (mimeHdrValueSet[curIdx].indexOf('=') > -1)
                                    {
                                        idx = mimeHdrValueSet[curIdx].indexOf('=');
                                        paramKey = mimeHdrValueSet[curIdx].substring(0, idx)
                                                .toUpperCase()
                                                .trim();
                                        // Every double quote is removed, not only the surrounding
                                        // pair.
                                        paramValue = mimeHdrValueSet[curIdx].substring(idx + 1)
                                                .replaceAll("\"", "")
                                                .trim();
                                        headParam.put(paramKey, paramValue);
                                    }
                                    else
                                    {
                                        headParam.put(mimeHdrValueSet[curIdx].toUpperCase()
                                                .trim(), null);
                                    }
                                }
                            }
                            else
                            {
                                headParam.put(MAIN_KEY, memberValue);
                            }
                            //Place the second level parameter map into mimeHdrParams under its header key
                            mimeHdrParams.put(memberKey, headParam);
                        }
                    }
                    dMIMEObj.setMimeHdrParams(mimeHdrParams);
                    if (mimeobjects == null)
                        mimeobjects = new ArrayList<MIMEObject>();
                    mimeobjects.add(dMIMEObj);
                }
            }
            if (mimeobjects != null)
            {
                return mimeobjects.toArray(new MIMEObject[mimeobjects.size()]);
            }
        }
        catch (PatternSyntaxException e)
        {
            LogUtil.e(TAG, "parseMIMEObjects ERROR" + e.toString());
        }
        return null;
    }

    /**
     * Get the tag of this parser
     * @return Parser tag
     */
    public static String getTag()
    {
        return TAG_B;
    }

    /**
     * <p>Summary: MIME object class</p>
     *
     */
    public static class MIMEObject
    {
        private Map<String, Map<String, String>> mimeHdrParams = null;
        private String mimeBody;

        /**
         * Set MIME content
         * @param mimeBody
         */
        private void setMimeBody(String mimeBody)
        {
            this.mimeBody = mimeBody;
        }

        /**
         * Get MIME content
         * @return MIME content
         */
        public String getBody()
        {
            return mimeBody;
        }

        /**
         * Set MIME header
         * @param mimeHdrParams
         */
        private void setMimeHdrParams(Map<String, Map<String, String>> mimeHdrParams)
        {
            this.mimeHdrParams = mimeHdrParams;
        }

        /**
         * Determine whether the field key is included
         * @param key Field key
         * @return Yes returns true, otherwise false
         */
        public boolean containsHeaderKey(String key)
        {
            // A MIMEObject made by parseMIMEObjects always has its map set. On a plain new
            // MIMEObject the map is null, so these lookups throw NullPointerException.
            return key != null
                    && key.trim().length() > 0
                    && mimeHdrParams.containsKey(key.toUpperCase().trim());
        }

        /**
         * Determine whether the Fieldkey Field parameter exists
         * @param headerKey Fieldkey
         * @param paramKey parameter of Field, such as Boundary
         * @return Exists and returns true, otherwise false
         */
        public boolean containsHeaderParamKey(String headerKey, String paramKey)
        {
            //The second condition means it is a Field parameter
            if (paramKey != null
                    && paramKey.trim().length() > 0)
            {
                //Determine if its Field is contained
                if (containsHeaderKey(headerKey))
                    return mimeHdrParams.get(headerKey.toUpperCase().trim())
                            .containsKey(paramKey.toUpperCase().trim());
                else
                    return false;// No Field
            }
            else
                return false; // Not a Field parameter
        }

        /**
         * Get the value of a Field parameter
         * @param headerKey Fieldkey
         * @param paramKey key of Field parameter, such as the type
         * @return Field parameter value
         */
        public String getHeaderParamValue(String headerKey, String paramKey)
        {
            Map<String, String> subStrDef;
            if (headerKey != null && headerKey.trim().length() >= 1
                    && paramKey != null
                    && paramKey.trim().length() >= 1)
            {
                subStrDef = mimeHdrParams.get(headerKey.toUpperCase().trim());

                if (subStrDef != null)
                {
                    // Null means either that the parameter is absent or that it was given without
                    // '='; containsHeaderParamKey tells these apart.
                    return subStrDef.get(paramKey.toUpperCase().trim());

                }
            }
            return null;
        }

        /**
         * Access to general field value, returns the value for the :MAIN: key
         * @param headerKey Field key
         * @return Field value
         */
        public String getHeaderValue(String headerKey)
        {
            String mainParam = null;
            Map<String, String> subStrDef;
            if (headerKey != null && headerKey.trim().length() >= 1)
            {
                subStrDef = mimeHdrParams.get(headerKey.toUpperCase().trim());
                if (subStrDef != null)
                {
                    mainParam = subStrDef.get(MAIN_KEY);
                }
            }
            return mainParam;
        }
    }
}
