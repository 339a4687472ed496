/*
 * Replaces the bottom strip drawables of a TabHost's tab widget with a given drawable resource,
 * using reflection. The Android release string picks the route: releases parsed as 2.1 or lower
 * set the widget's strip fields directly, and later ones invoke its strip setter methods.
 * Reflective failures are caught and only printed.
 */
package com.ralrovik.ums.utils;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.TabHost;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class TabHostUtil {

	public static void fixTabWidgetPadding(TabHost tabHost, int id) {

		if (tabHost != null) {
			float sdkApiVerison;
			try {
				// 版本号可能不足3个字符（如"10"）
				sdkApiVerison = Float.parseFloat(Build.VERSION.RELEASE
						.substring(0, Math.min(3, Build.VERSION.RELEASE.length())));
			} catch (NumberFormatException e1) {
				// An unparsable release falls back to 2.1, which sends it down the field route.
				sdkApiVerison = 2.1f;
				e1.printStackTrace();
			}
			if (sdkApiVerison <= 2.1) {
				try {
					// 反射mBottomLeftSTrip变量
					Field f_mBottomLeftSTrip = tabHost.getTabWidget()
							.getClass().getDeclaredField("mBottomLeftStrip");
					// 反射mBottomRightSTrip变量
					Field f_mBottomRightSTrip = tabHost.getTabWidget()
							.getClass().getDeclaredField("mBottomRightStrip");
					if (!f_mBottomLeftSTrip.isAccessible()) {
						f_mBottomLeftSTrip.setAccessible(true);
					}
					if (!f_mBottomRightSTrip.isAccessible()) {
						f_mBottomRightSTrip.setAccessible(true);
					}
					f_mBottomLeftSTrip.set(tabHost.getTabWidget(), tabHost
							.getContext().getResources().getDrawable(id));
					f_mBottomRightSTrip.set(tabHost.getTabWidget(), tabHost
							.getContext().getResources().getDrawable(id));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				try {
					// 反射setLeftStripDrawable 方法,SDK-version>=2.2
					Method m_mBottomLeftSTripMST = tabHost.getTabWidget()
							.getClass()
							.getDeclaredMethod("setLeftStripDrawable",
									Drawable.class);
					// 反射setRightStripDrawable
					Method m_mBottomRightSTripMST = tabHost.getTabWidget()
							.getClass()
							.getDeclaredMethod("setRightStripDrawable",
									Drawable.class);
					if (!m_mBottomLeftSTripMST.isAccessible()) {
						m_mBottomLeftSTripMST.setAccessible(true);
					}
					if (!m_mBottomRightSTripMST.isAccessible()) {
						m_mBottomRightSTripMST.setAccessible(true);
					}
					m_mBottomLeftSTripMST.invoke(tabHost.getTabWidget(), tabHost
							.getContext().getResources().getDrawable(id));
					m_mBottomRightSTripMST.invoke(tabHost.getTabWidget(),
							tabHost.getContext().getResources().getDrawable(id));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

}
