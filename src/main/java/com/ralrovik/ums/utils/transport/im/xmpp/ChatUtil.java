/*
 * Converts between bare accounts and full addresses: changeStandardAccount prefixes the country
 * code read from SettingManager on every call, myStandardAccount only appends "@" and a fixed
 * host, and change3rdStandard reduces a third-party address to its account part.
 */
package com.ralrovik.ums.utils.transport.im.xmpp;

import com.ralrovik.ums.utils.SettingManager;

public class ChatUtil {
    public static String changeStandardAccount(String account) {
        StringBuffer buffer = new StringBuffer();
        String code = SettingManager.getInstance().getCountryCode();
        buffer.append(code).append(account).append("@").append("carrier.example");
        return buffer.toString();
    }

    public static String myStandardAccount(String account) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(account).append("@").append("carrier.example");
        return buffer.toString();
    }
    public static String change3rdStandard(String account){
        String change3rdStandard = account;
        
        if(account.contains("/40")){
            change3rdStandard = account.substring(0, account.indexOf("@")).replace("/40", "@");
        }else{
            String []array = account.split("@");
            if(array !=null &&array.length>0){
                change3rdStandard = array[0];
            }
        }
        return change3rdStandard;
    }
}
