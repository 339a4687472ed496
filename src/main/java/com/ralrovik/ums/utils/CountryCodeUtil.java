/*
 * Normalizes and validates phone numbers, mostly around the Russian "+7" prefix. getReplaceAll
 * strips spaces, parentheses and dashes. getCountryCodeNumber and getNotCountryCodeNumber turn a
 * leading "00" into "+" and then add or remove the country code held by SettingManager.
 * getStrandNumber rewrites Russian mobile forms to "+7" plus ten digits. The validators check
 * typed input, and isStandardNum also shows a toast through BaseAction naming the rule that
 * failed.
 */
package com.ralrovik.ums.utils;

import android.text.TextUtils;

import com.ralrovik.ums.R;
import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.base.BaseAction;

public class CountryCodeUtil {

	public final static String code_add7 = "+7";
	public final static String code_add86 = "+86";
	public final static String code_8 = "8";

	public static String getReplaceAll(String str){
		String strTemp = null;
		if(str != null){
			strTemp = str.replaceAll(" ", "").replaceAll("\\(", "").replaceAll("\\)", "").replaceAll("\\-", "");
		}
		return strTemp;
	}

	public static String getCountryCodeNumber(String str){
		String tempUser = "";
		if(str == null){
			return "";
		}
		// A leading "00" becomes "+", so "0044..." reads as "+44..." and the prefix check below
		// sees the same form as a typed "+" number.
		if(str.startsWith("00")){
			str = "+" + str.substring(2);
		}
		// With code "+7", "9161234567" becomes "+79161234567"; the prefix test runs before
		// cleaning, so the raw text must begin exactly with the code to count as already prefixed.
		if(str.startsWith(getCountryCode())){
			tempUser = str;
		}else {
			tempUser = getCountryCode() + str;
		}
		return getReplaceAll(tempUser);
	}

	public static String getNotCountryCodeNumber(String str){
		String tempUser = "";
		if(str == null){
			return "";
		}
		if(str.startsWith("00")){
			str = "+" + str.substring(2);
		}
		// With code "+7", "+79161234567" is cut after the code's length to "9161234567".
		if(str.startsWith(getCountryCode())){
			int cutPos = getCountryCode().length();
			tempUser = str.substring(cutPos);
		}else {
			tempUser = str;
		}
		return getReplaceAll(tempUser);
	}

	public static String getStrandNumber(String str){
		String tempUser = null;
		if(str == null){
			return "";
		}
		tempUser = str.replaceAll(" ", "").replaceAll("\\(", "").replaceAll("\\)", "").replaceAll("-", "").replace("\\+","");
		// Only all-digit strings are rewritten; anything shorter than ten digits comes back
		// cleaned but unchanged.
		if(tempUser.matches("[0-9]+")){
			int strLength = tempUser.length();
			if(strLength < 10) return tempUser;
			if(isRussiaNum(tempUser)){
				// "89161234567" matches the "89" form with 11 digits, and its last ten digits give
				// "+79161234567".
				tempUser = "+7" + tempUser.substring(strLength - 10, strLength);
			}
		}
		return tempUser;
	}

	/**
     *
     * judge whether the number is ralrovik or not
     *
     * @param number
     * @return true if is ralrovik, otherwise false
     */

	public static boolean isRalroVikNumber(String number){
		Long beginNum = 9974450000L;
    	Long endNum = 9974456999L;
		if(!TextUtils.isEmpty(number)){
    		Long numValue = 0L;
//    		deal with the number
    		if(number.startsWith("+7")){
    			// If parsing fails, numValue stays 0 and only the "+792"/"+793" prefix test below
    			// can succeed.
    			try {
					numValue = Long.parseLong(number.substring(2));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
    		}

    		// "+79974451234" parses to 9974451234, which lies inside the range, so it is accepted.
    		if(number.startsWith("+792") || number.startsWith("+793") || (numValue >= beginNum && numValue <= endNum)){
    			return true;
    		}
    	}
		return false;
	}

	public static String cleanInvaildChar(String number){
		return number != null ? number.replaceAll(" ", "").replaceAll("\\(", "").replaceAll("\\)", "").replaceAll("-", "") : null;
	}
	/**
	 * isOwnNumber
	 * @param number position the specify number of the list
	 * @return true if is own or false if it is not or is empty
	 */
	public static  boolean isOwnNumber(String number){
		if(StringUtil.isNullOrEmpty(number)){
			return false;
		}
		String localNumber = AASManager.getInstence().getUserInfo().getUserAccount();
		if(StringUtil.isNullOrEmpty(localNumber)){
			return false;
		}
    	String preProcessedList = number.replace(" ", "").replace("(", "").replace(")", "").replace("-", "");
    	int len = preProcessedList.length();
    	// Keeps the last ten digits, so "+7 (916) 123-45-67" and "89161234567" both reduce to
    	// "9161234567", matching the account number with its "+7" removed.
    	if(len>=10){
    		preProcessedList = preProcessedList.substring(len-10);
    	}
    	String tempLocal = localNumber;
    	if(localNumber.startsWith("+7")) tempLocal = localNumber.substring(2);
		return tempLocal.equals(preProcessedList);
	}
//	Russian mobile number in 9, 79, 89, +7 or 810 form
	private static boolean isRussiaNum(String num){
		// Each length test counts from a fixed cut, so a "+79" form needs 12 characters in total
		// and an "81079" form needs 14; called from getStrandNumber on digits only, the "+" forms
		// never apply.
		return (num.startsWith("9") && num.length() == 10) ||
				(num.startsWith("89") && num.length() == 11) ||
				(num.startsWith("79") && num.length() == 11) ||
				(num.startsWith("+79") && num.substring(1).length() == 11) ||
				(num.startsWith("81079") && num.substring(3).length() == 11) ||
				(num.startsWith("+76") && num.substring(1).length() == 11) ||
				(num.startsWith("+77") && num.substring(1).length() == 11) ||
				(num.startsWith("81076") && num.substring(3).length() == 11) ||
				(num.startsWith("81077") && num.substring(3).length() == 11);
	}

    /**
     *
     * judge the number style
     *
     * @param number
     * @return true if is is standard, otherwise false
     */
    public static boolean isStandardNum(String number){
		if(!StringUtil.isNullOrEmpty(number)){
			String preProcessedList = number.replace(" ", "").replace("(", "").replace(")", "").replace("-", "");
			String conditionNum = "^[0-9]*$";
	        String conditionPlus = "^[\\+][0-9]*$";
			// Accepts only digits with at most one leading "+"; anything else shows the
			// invalid-number toast.
			if(!preProcessedList.matches(conditionNum)){
				if(!preProcessedList.matches(conditionPlus)){
					BaseAction.showToast(R.string.telephone_invalid_error);
					return false;
				}
			}
			String tempNum = preProcessedList;
			if(preProcessedList.startsWith("+")){
				tempNum = preProcessedList.substring(1);
			}
			// The "810" international prefix is dropped before the length check, which requires 10
			// to 20 digits.
			if(preProcessedList.startsWith("810")){
				tempNum = preProcessedList.substring(3);
			}
			if(tempNum.length() > 20 || tempNum.length() < 10){
				BaseAction.showToast(R.string.standar_number_length_error);
				return false;
			}
			// Foreign numbers ("+" or "810", but not "+7" or "8107") pass once their length is
			// valid; Russian ones must also match isRussiaNum.
			if((preProcessedList.startsWith("+") || preProcessedList.startsWith("810")) && !preProcessedList.startsWith("+7") && !preProcessedList.startsWith("8107")){
				return true;
			}
			if(isRussiaNum(preProcessedList)){
				return true;
			}else{
				BaseAction.showToast(R.string.setting_number_not_country_code);
		        return false;
			}
		}
		return false;
    }

	/**
	 *
	 * judge the number style
	 *
	 * @param number
	 * @return true if is is standard, otherwise false
	 */
	public static  boolean numberJudge(String number) {
		return  isStandardNum(number);
	}
    
	/** A rule's target (SettingRulesInfoActivity) may also be an e-mail address, which passes as it is. */
	public static  boolean numberJudge(String number, int maxLength){
		if(StringUtil.isEmail(number)){
			return true;
		}
		if(!StringUtil.isNullOrEmpty(number)){
			// A zero or negative limit falls back to 19.
			if(maxLength <= 0)
				maxLength = 19;
			LogUtil.i("Text:", "Number:"+  number);
			String preProcessedList = number.replaceAll(" ", "").replaceAll("\\-", "").replaceAll("\\(", "").replaceAll("\\)", "");
			LogUtil.i("Text:", "Number:" + preProcessedList);
			if (preProcessedList.startsWith("00")) {
				preProcessedList = "+" + preProcessedList.substring(2);
			}
            // With maxLength 19 the pattern is "^[+\d]\d{0,19}$": a "+" or digit, then up to 19
            // more digits.
            String regex = String.format("^[+\\d]\\d{0,%s}$", maxLength);
			if(preProcessedList.matches(regex)){
				return true;
			}
		}
		return false;
	}
	
	public static  boolean spNumberJudge(String number ){
		if(!StringUtil.isNullOrEmpty(number) && number.length() <= 20 ){
			LogUtil.i("CountryCodeUtil spNumberJudge","judge number : " +number);
            for(int i = 0 ; i < number.length() ; i++ ){
				number.charAt(i);
				number.charAt(i);
                // Only printable ASCII, from space (32) to tilde (126), is accepted, in strings of
                // at most 20 characters.
                if ( (char)32 <= number.charAt(i) && number.charAt(i) <= (char)126 ) {
                    continue;
                }else{
                    return false;
                }
            }
			return true;
		}
		return false;
	}
	
	public static String getCountryCode(){
		// Read from SettingManager on every call, so a changed setting takes effect at once.
		return SettingManager.getInstance().getCountryCode();
	}
}
