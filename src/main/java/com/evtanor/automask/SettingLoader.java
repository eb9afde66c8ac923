/*
 * Reads a mask configuration XML resource whose entries are grouped under an element named after
 * the calling app's package. Each getter walks a fresh parser from the start, finds that element,
 * and reads its attributes or, for getMaskItemList, the nested maskItem, mask, icon, thumb and
 * item elements, turning resource names into ids with getIdentifier in the app's own package. Each
 * method closes its parser before returning. Parse exceptions are printed and the default or
 * partial result is returned.
 */
package com.evtanor.automask;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.evtanor.utils.PororoLog;

import java.util.ArrayList;

public class SettingLoader {
private static final String TAG = "SettingLoader";
	
	// tag properties
	private static final String TAG_MASK = "mask";
	/**
	 * Child element names inside the package element; maskItem wraps one mask, icon and thumb
	 * group, and item carries a resource name.
	 */
	private static final String TAG_ICON = "icon";
	private static final String TAG_MASK_ITEM = "maskItem";
	private static final String TAG_THUMB ="thumb";
	private static final String TAG_ITEM = "item";
	
	// item's property
	private static final String ATTR_TYPE = "type";
	/**
	 * resType gives the resource type passed to getIdentifier, and name gives the resource name
	 * looked up with it.
	 */
	private static final String ATTR_RES_TYPE = "resType";
	private static final String ATTR_COUNT = "count";
	private static final String ATTR_NAME = "name";
	
	private static final String ATTR_OFFSET_X = "offsetX";
	private static final String ATTR_OFFSET_Y = "offsetY";
	private static final String ATTR_SCALE_CONST = "scaleConst";
	
	/**
	 * Attributes read from the package element itself by the single-value getters.
	 */
	private static final String ATTR_FACEBOOK_ID = "facebookId";
	private static final String ATTR_LOADING_RES = "loadingRes";
	private static final String ATTR_LINK_RES = "linkRes";
	private static final String ATTR_LINK_APP = "linkPkgName";
	
	/**
	 * 마스크 설정 파일로 부터 페이스북 아이디 값 가져오기
	 * @param context 리소스 가져올 대상 앱의 Context
	 * @param resId xml 리소스 아이디 (Context 으로부터 R.xml.filename 형식으로 입력)
	 * @return 페이스북 아이디 
	 */
	public static String getFacebookId(Context context, int resId) {
		// Stays empty when the package element or the attribute is missing, or when parsing fails.
		String facebook_id = "";

		XmlResourceParser parser = context.getResources().getXml(resId);
		String pkgname = context.getPackageName();
		try {
			int eventType = parser.getEventType();
			// Only start tags are inspected; every other event just advances the parser.
			while (eventType != XmlResourceParser.END_DOCUMENT) {
				if (eventType == XmlResourceParser.START_TAG) {
					// Only an element whose tag equals the package name counts, and the first one
					// carrying facebookId wins.
					if (parser.getName().equals(pkgname)) {
						int att_count = parser.getAttributeCount();
						for (int i = 0; i < att_count; i++) {
							if (parser.getAttributeName(i).equals(ATTR_FACEBOOK_ID)) {
								facebook_id = parser.getAttributeValue(i);
								PororoLog.d(TAG, "package = " + pkgname + "'s facebookId = " + facebook_id);
								// The early return must close the parser here, since the close
								// after the loop is skipped.
								parser.close();
								return facebook_id;
							}
						}
					}
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		parser.close();
		return facebook_id;
	}
	
	/**
	 * xml 리소스에서 Mask List 아이템을 가져올 때 사용
	 * @param context 리소스 가져올 대상 앱의 Context
	 * @param resId xml 리소스 아이디 (Context 으로부터 R.xml.filename 형식으로 입력)
	 * @param list 설정 아이템을 담을 리스트
	 * @return 리스트에 담긴 아이템의 개수
	 */
	public static int getMaskItemList(Context context, int resId, ArrayList<MaskResourceItem> list) {
		// Counts MaskResourceItem objects actually appended, which can differ from the count
		// attribute.
		int item_count = 0;
		String pkgname = context.getPackageName();
		boolean isFound = false;
		// These flags record which element the parser is inside, so an item element is routed to
		// the mask, icon or thumb it belongs to.
		boolean isMaskItemStarted = false;
		boolean isMaskStarted = false;
		boolean isIconStarted = false;
		boolean isThumbStarted = false;
		String maskResType = "";
		// Stays 0 until the first item of the current mask is read; reset on the closing mask tag.
		int maskResIdx = 0;
		String iconResType = "";
		int iconResIdx = 0;
		String thumbResType = "";
		
		// Closed on every exit path below, including the -1 return.
		XmlResourceParser parser = context.getResources().getXml(resId);
		try {
			// Declared outside the loop and not reset per maskItem, so a maskItem that omits an
			// element takes the previous maskItem's ids and offsets.
			int mask_res1 = 0;
			int mask_res2 = 0;
			int icon_res1 = 0;
			int icon_res2 = 0;
			int thumb_res = 0;
			int offset_x = 0;
			int offset_y = 0;
			int scale_const = 0;
			
			int eventType = parser.getEventType();
			while (eventType != XmlResourceParser.END_DOCUMENT) {
				if (eventType == XmlResourceParser.START_TAG) {
					String tag = parser.getName();
					// Entering the package element enables maskItem parsing; if its count
					// attribute is missing or reads as -1, the method returns -1 at once.
					if (tag.equals(pkgname)) {
						isFound = true;
						int att_count = 0;
						// get number of items
						int item_num = -1; // assume -1 as error code
						att_count = parser.getAttributeCount();
						for (int i = 0; i < att_count; i++) {
							if (parser.getAttributeName(i).equals(ATTR_COUNT)) {
								item_num = parser.getAttributeIntValue(i, -1);
								break;
							}
						}
						if (item_num == -1) {
							parser.close();
							return -1;
						} else {
							PororoLog.d(TAG, "mask item count = " + item_num);
						}
					} else if (tag.equals(TAG_MASK_ITEM) && isFound == true) {
						isMaskItemStarted = true;
					} else if (tag.equals(TAG_MASK) && isMaskItemStarted == true) {
						isMaskStarted = true;
						int att_count = 0;
						att_count = parser.getAttributeCount();
						for (int i = 0; i < att_count; i++) {
							String attr_name = parser.getAttributeName(i);
							if (attr_name.equals(ATTR_RES_TYPE)) {
								maskResType = parser.getAttributeValue(i);
								PororoLog.d(TAG, "mask resType = " + maskResType);
							} else if (attr_name.equals(ATTR_COUNT)) {
								int count = parser.getAttributeIntValue(i, -1);
								PororoLog.d(TAG, "mask count = " + count);
							} else if (attr_name.equals(ATTR_OFFSET_X)) {
								int value = parser.getAttributeIntValue(i, -1);
								PororoLog.d(TAG, "mask offset x = " + value);
								offset_x = value;
							} else if (attr_name.equals(ATTR_OFFSET_Y)) {
								int value = parser.getAttributeIntValue(i, -1);
								PororoLog.d(TAG, "mask offset y = " + value);
								offset_y = value;
							} else if (attr_name.equals(ATTR_SCALE_CONST)) {
								int value = parser.getAttributeIntValue(i, -1);
								PororoLog.d(TAG, "mask scale const = " + value);
								scale_const = value;
							}
						}						
					} else if (tag.equals(TAG_ICON) && isMaskItemStarted == true) {
						isIconStarted = true;
						// Only the first attribute is checked for resType and the second for
						// count, so the icon element needs them in that order; thumb likewise
						// needs resType first.
						if (parser.getAttributeName(0).equals(ATTR_RES_TYPE)) {
							iconResType = parser.getAttributeValue(0);
							PororoLog.d(TAG, "icon resType = " + iconResType);
						}
						if (parser.getAttributeName(1).equals(ATTR_COUNT)) {
							int count = parser.getAttributeIntValue(1, -1);
							PororoLog.d(TAG, "icon count = " + count);
						}
					} else if (tag.equals(TAG_THUMB) && isMaskItemStarted == true) {
						isThumbStarted = true;
						if (parser.getAttributeName(0).equals(ATTR_RES_TYPE)) {
							thumbResType = parser.getAttributeValue(0);
							PororoLog.d(TAG, "thumb resType = " + thumbResType);
						}
						
					} else if (tag.equals(TAG_ITEM)) {
						if (isMaskStarted == true) {
							int att_count = 0;
							att_count = parser.getAttributeCount();
							for (int i = 0; i < att_count; i++) {
								String attr_name = parser.getAttributeName(i);
								if (attr_name.equals(ATTR_NAME)) {
									String res_name = parser.getAttributeValue(i);
									// getIdentifier gives 0 for a name not found in the app
									// package, and that 0 is stored as the id.
									int res_id = context.getResources().getIdentifier(res_name, maskResType, pkgname);
									PororoLog.d(TAG, "mask name = " + res_name + ", res id = " + res_id);
									// The first mask item name fills mask_res1 and each later one
									// overwrites mask_res2, so names a, b, c yield {a, c}.
									if (maskResIdx == 0) {
										mask_res1 = res_id;
										maskResIdx = 1;
									} else {
										mask_res2 = res_id;
									}
								}
							}
						}
						// Icon items are read only while inside an icon element of a maskItem.
						if (isIconStarted == true) {
							int att_count = 0;
							att_count = parser.getAttributeCount();
							for (int i = 0; i < att_count; i++) {
								String attr_name = parser.getAttributeName(i);
								if (attr_name.equals(ATTR_NAME)) {
									String res_name = parser.getAttributeValue(i);
									int res_id = context.getResources().getIdentifier(res_name, iconResType, pkgname);
									PororoLog.d(TAG, "icon name = " + res_name + ", res id = " + res_id);
									// Same rule for icons: the first name is the normal icon and
									// the last of the rest becomes the selected one.
									if (iconResIdx == 0) {
										icon_res1 = res_id;
										iconResIdx = 1;
									} else {
										icon_res2 = res_id;
									}
								} else if (attr_name.equals(ATTR_TYPE)) {
									String type = parser.getAttributeValue(i);
									PororoLog.d(TAG, "icon type = " + type);
								}
							}
						}
						if (isThumbStarted == true) {
							int att_count = 0;
							att_count = parser.getAttributeCount();
							for (int i = 0; i < att_count; i++) {
								String attr_name = parser.getAttributeName(i);
								if (attr_name.equals(ATTR_NAME)) {
									String res_name = parser.getAttributeValue(i);
									int res_id = context.getResources().getIdentifier(res_name, thumbResType, pkgname);
									PororoLog.d(TAG, "thumb name = " + res_name + ", res id = " + res_id);
									// The last thumb item name read wins.
									thumb_res = res_id;
								}
							}
						}
					}
				} else if (eventType == XmlResourceParser.END_TAG) {
					String tag = parser.getName();
					// Closing the package element stops parsing, so only the first matching
					// package block is read.
					if (tag.equals(pkgname)) {
						break;
					} else if (tag.equals(TAG_MASK_ITEM) && isFound) {
						isMaskItemStarted = false;
						// A closing maskItem turns the ids gathered so far into one
						// MaskResourceItem, whose constructor copies the two-element arrays.
						int[] mask_res = {mask_res1, mask_res2};
						int[] icon_res = {icon_res1, icon_res2};
						list.add(new MaskResourceItem(mask_res, icon_res, thumb_res, offset_x, offset_y, scale_const));
						item_count++;					
					} else if (tag.equals(TAG_MASK) && isMaskStarted) {
						isMaskStarted = false;
						// Resetting the index lets the next mask start again at mask_res1.
						maskResIdx = 0;
					} else if (tag.equals(TAG_ICON) && isIconStarted) {
						isIconStarted = false;
						iconResIdx = 0;
					} else if (tag.equals(TAG_THUMB) && isThumbStarted) {
						isThumbStarted = false;
					}
				}
				eventType = parser.next();
			} // end while
		} catch (Exception e) {
			// A parse error leaves the list with the items added before it, and the count returned
			// matches them.
			e.printStackTrace();
		}
		parser.close();
		return item_count;
	}
	
	/**
	 * 마스크 설정 파일로 부터 로딩 리소스 가져올 때 사용 (Tag is "loadingRes")
	 * @param context 리소스 가져올 대상 앱의 Context
	 * @param resId xml 리소스 아이디 (Context 으로부터 R.xml.filename 형식으로 입력)
	 * @return 로딩 이미지의 리소스 아이디
	 */
	public static int getLoadingResId(Context context, int resId) {
		// Stays 0 when no loadingRes attribute is found; a found name is resolved as a drawable in
		// the app package.
		int return_id = 0;
		XmlResourceParser parser = context.getResources().getXml(resId);
		String pkgname = context.getPackageName();
		try {
			int eventType = parser.getEventType();
			while (eventType != XmlResourceParser.END_DOCUMENT) {
				if (eventType == XmlResourceParser.START_TAG) {
					if (parser.getName().equals(pkgname)) {
						int att_count = parser.getAttributeCount();
						for (int i = 0; i < att_count; i++) {
							if (parser.getAttributeName(i).equals(ATTR_LOADING_RES)) {
								String res_name = parser.getAttributeValue(i);
								PororoLog.d(TAG, "package = " + pkgname + "'s loading resource = " + res_name);
								// The parser is closed before getIdentifier, which only needs the
								// resource table.
								parser.close();
								return_id = context.getResources().getIdentifier(res_name, "drawable", context.getPackageName());
								return return_id;
							}
						}
					}
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		parser.close();
		return return_id;
	}
	/**
	 * 마스크 설정 파일로 부터 링크 버튼 리소스 가져올 때 사용 (Tag is "linkRes")
	 * @param context 리소스 가져올 대상 앱의 Context
	 * @param resId xml 리소스 아이디 (Context 으로부터 R.xml.filename 형식으로 입력)
	 * @return 링크 버튼 이미지의 리소스 아이디
	 */
	public static int getLinkResId(Context context, int resId) {
		// Same lookup as getLoadingResId, but for the linkRes attribute.
		int return_id = 0;
		XmlResourceParser parser = context.getResources().getXml(resId);
		String pkgname = context.getPackageName();
		try {
			int eventType = parser.getEventType();
			while (eventType != XmlResourceParser.END_DOCUMENT) {
				if (eventType == XmlResourceParser.START_TAG) {
					if (parser.getName().equals(pkgname)) {
						int att_count = parser.getAttributeCount();
						for (int i = 0; i < att_count; i++) {
							if (parser.getAttributeName(i).equals(ATTR_LINK_RES)) {
								String res_name = parser.getAttributeValue(i);
								return_id = context.getResources().getIdentifier(res_name, "drawable", context.getPackageName());
								PororoLog.d(TAG, "package = " + pkgname + "'s link resource name = " + res_name + ", id = " + return_id);
								parser.close();
								return return_id;
							}
						}
					}
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		parser.close();
		return return_id;
	}
	/**
	 * 마스크 설정 파일로 부터 링크 버튼의 연결 앱 패키지 이름을 가져올 때 사용 (Tag is "linkPkgName")
	 * @param context 리소스 가져올 대상 앱의 Context
	 * @param resId xml 리소스 아이디 (Context 으로부터 R.xml.filename 형식으로 입력)
	 * @return 링크 버튼과 연결된 앱의 패키지 명
	 */
	public static String getLinkAppName(Context context, int resId) {
		// Returns the linkPkgName attribute text unchanged, or empty when it is absent.
		String link_pkg = "";
		XmlResourceParser parser = context.getResources().getXml(resId);
		String pkgname = context.getPackageName();
		try {
			int eventType = parser.getEventType();
			while (eventType != XmlResourceParser.END_DOCUMENT) {
				if (eventType == XmlResourceParser.START_TAG) {
					if (parser.getName().equals(pkgname)) {
						int att_count = parser.getAttributeCount();
						for (int i = 0; i < att_count; i++) {
							if (parser.getAttributeName(i).equals(ATTR_LINK_APP)) {
								link_pkg = parser.getAttributeValue(i);
								PororoLog.d(TAG, "package = " + pkgname + "'s link app package = " + link_pkg);
								parser.close();
								return link_pkg;
							}
						}
					}
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		parser.close();
		return link_pkg;
	}
}
