package com.dradara.televizyonrehberi.entity;

/**
 * One item of the navigation drawer: its action, icon resource and title.
 */
public class SideMenu {

	private SideMenuType sideMenuType;
	private int icon;
	private String name;

	public SideMenu(SideMenuType sideMenuType, int icon, String name) {
		this.sideMenuType = sideMenuType;
		this.icon = icon;
		this.name = name;
	}

	public SideMenuType getSideMenuType() {
		return sideMenuType;
	}

	public int getIcon() {
		return icon;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
