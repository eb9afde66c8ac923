/*
 * Plain holder of three icons, an icon path, a title, an int status code and a link string. The
 * constructor loads the main icon from the path when no drawable is passed in.
 */
package com.evtanor.datastruct;

import android.graphics.drawable.Drawable;

public class FriendInfo {
	public Drawable mIcon;
	public Drawable mInstalledIcon;
	public Drawable mOnIcon;
	public String mIconDrawablePath;
	public String mTitleString;
	public int mApplicationStatus;
	public String mMarketUrl;

	public FriendInfo(Drawable icon,
			Drawable installedIcon, Drawable onIcon, String iconDrawablePath,
			String titleString, int applicationStatus, String marketUrl) {

		// Drawable.createFromPath returns null when the file cannot be decoded, so mIcon can still
		// end up null.
		if (icon == null) {
			mIcon = Drawable.createFromPath(iconDrawablePath);
		} else {
			mIcon = icon;
		}
		mInstalledIcon = installedIcon;
		mOnIcon = onIcon;
		mIconDrawablePath = iconDrawablePath;
		mTitleString = titleString;
		mApplicationStatus = applicationStatus;
		mMarketUrl = marketUrl;

	}
}
