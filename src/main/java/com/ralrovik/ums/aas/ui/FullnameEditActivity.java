package com.ralrovik.ums.aas.ui;

import android.app.Activity;

import com.ralrovik.ums.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the names of the country codes that IM profiles carry (country code to string resource).
 */
public class FullnameEditActivity extends Activity {
	public static final Map<String, Integer> countryMap = new HashMap<String, Integer>();
	static {
		countryMap.put("RU", R.string.country_ru);
		countryMap.put("UA", R.string.country_ua);
		countryMap.put("BY", R.string.country_by);
		countryMap.put("KZ", R.string.country_kz);
		countryMap.put("US", R.string.country_us);
		countryMap.put("GB", R.string.country_gb);
		countryMap.put("DE", R.string.country_de);
		countryMap.put("CN", R.string.country_cn);
	}
}
