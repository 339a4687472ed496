package com.ralrovik.ums.mix;

import com.ralrovik.ums.onebox.model.MenuItemInfo;

import java.util.ArrayList;

/**
 * Carries a menu list built off the main thread to the handler that shows it.
 */
public class MixItemMsg {
	private ArrayList<MenuItemInfo> menuList;

	public ArrayList<MenuItemInfo> getMenuList() {
		return menuList;
	}

	public void setMenuList(ArrayList<MenuItemInfo> menuList) {
		this.menuList = menuList;
	}
}
