/*
 * Maps an integer phone type code to the string resource id of its display label. The codes are
 * the public constants 1 through 20. getPhoneTypeLabelResource switches over them and sends every
 * other value to a single fallback label, so callers always get a usable resource id.
 */
package com.ralrovik.ums.contact.utils;

import com.ralrovik.ums.R;

/**
 * @title ContactResourceUtil
 * @description 电话类型对应的标签资源
 */

public abstract class ContactResourceUtil {

    /**
     * Contiguous codes 1 to 20, each with its own case in getPhoneTypeLabelResource. A code added
     * here needs a matching case and string resource, or it will show the fallback label.
     */
    public static final int PHONE_TYPE_HOME = 1;
    public static final int PHONE_TYPE_MOBILE = 2;
    public static final int PHONE_TYPE_WORK = 3;
    public static final int PHONE_TYPE_FAX_WORK = 4;
    public static final int PHONE_TYPE_FAX_HOME = 5;
    public static final int PHONE_TYPE_PAGER = 6;
    public static final int PHONE_TYPE_OTHER = 7;
    public static final int PHONE_TYPE_CALLBACK = 8;
    public static final int PHONE_TYPE_CAR = 9;
    public static final int PHONE_TYPE_COMPANY_MAIN = 10;
    public static final int PHONE_TYPE_ISDN = 11;
    public static final int PHONE_TYPE_MAIN = 12;
    public static final int PHONE_TYPE_OTHER_FAX = 13;
    public static final int PHONE_TYPE_RADIO = 14;
    public static final int PHONE_TYPE_TELEX = 15;
    public static final int PHONE_TYPE_TTY_TDD = 16;
    public static final int PHONE_TYPE_WORK_MOBILE = 17;
    public static final int PHONE_TYPE_WORK_PAGER = 18;
    public static final int PHONE_TYPE_ASSISTANT = 19;
    public static final int PHONE_TYPE_MMS = 20;


    /**
     * Static lookup with no state, usable without an instance, which matters because the class is
     * abstract and cannot be created directly. Example: passing 2 returns R.string.phoneTypeMobile
     * and passing 19 returns R.string.phoneTypeAssistant.
     */
    public static final int getPhoneTypeLabelResource(int type) {
        int resId;
        switch (type) {
            case PHONE_TYPE_HOME:
                resId = R.string.phoneTypeHome;
                break;
            case PHONE_TYPE_MOBILE:
                resId = R.string.phoneTypeMobile;
                break;
            case PHONE_TYPE_WORK:
                resId = R.string.phoneTypeWork;
                break;
            case PHONE_TYPE_FAX_WORK:
                resId = R.string.phoneTypeFaxWork;
                break;
            case PHONE_TYPE_FAX_HOME:
                resId = R.string.phoneTypeFaxHome;
                break;
            case PHONE_TYPE_PAGER:
                resId = R.string.phoneTypePager;
                break;
            case PHONE_TYPE_OTHER:
                resId = R.string.phoneTypeOther;
                break;
            case PHONE_TYPE_CALLBACK:
                resId = R.string.phoneTypeCallback;
                break;
            case PHONE_TYPE_CAR:
                resId = R.string.phoneTypeCar;
                break;
            case PHONE_TYPE_COMPANY_MAIN:
                resId = R.string.phoneTypeCompanyMain;
                break;
            case PHONE_TYPE_ISDN:
                resId = R.string.phoneTypeIsdn;
                break;
            case PHONE_TYPE_MAIN:
                resId = R.string.phoneTypeMain;
                break;
            case PHONE_TYPE_OTHER_FAX:
                resId = R.string.phoneTypeOtherFax;
                break;
            case PHONE_TYPE_RADIO:
                resId = R.string.phoneTypeRadio;
                break;
            case PHONE_TYPE_TELEX:
                resId = R.string.phoneTypeTelex;
                break;
            case PHONE_TYPE_TTY_TDD:
                resId = R.string.phoneTypeTtyTdd;
                break;
            case PHONE_TYPE_WORK_MOBILE:
                resId = R.string.phoneTypeWorkMobile;
                break;
            case PHONE_TYPE_WORK_PAGER:
                resId = R.string.phoneTypeWorkPager;
                break;
            case PHONE_TYPE_ASSISTANT:
                resId = R.string.phoneTypeAssistant;
                break;
            case PHONE_TYPE_MMS:
                resId = R.string.phoneTypeMms;
                break;
            // Any code outside 1 to 20, such as 0, 21 or a negative number, gets the custom label
            // instead of an error, so unknown types still display something.
            default:
                resId = R.string.phoneTypeCustom;
                break;
        }
        // Each case assigns resId before its break, so the returned value is always one of the 21
        // label resources.
        return resId;
    }

}
