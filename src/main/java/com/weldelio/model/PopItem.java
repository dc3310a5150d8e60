/*
 * Holds one item of a pop-up list from JSON: a title, a description, action text and a picture
 * wrapped as a SmartImage.
 */
package com.weldelio.model;

import com.weldelio.image.SmartImage;
import com.weldelio.image.WebImage;

import org.json.JSONObject;

public class PopItem {
	   
    private String title;
    private String desc;
    private String showpic;
    private String opt;
    private SmartImage icon;
    private String iconUrl;
	public PopItem() {
		super();
	}
	public PopItem(JSONObject jsb) {
		title = jsb.optString("title", "").trim();
		desc = jsb.optString("desc", "").trim();
		opt = jsb.optString("opt", "").trim();
		// The picture URL goes into iconUrl and icon, not into showpic; empty text or the literal
		// "null" leaves both null.
		String tmpicUrl = jsb.optString("showpic", "");
		if(!tmpicUrl.equals("null") && !tmpicUrl.equals("")){
			setIconUrl(tmpicUrl);
		}
	}
	/**
	 * A null URL clears iconUrl but keeps any earlier icon.
	 */
	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
		if (iconUrl != null) {
			this.icon = new WebImage(iconUrl);
		}
	}
	public String getIconUrl() {
		return iconUrl;
	}
	
	public SmartImage getIcon() {
		if (this.icon == null && this.iconUrl != null) {
			this.icon = new WebImage(this.iconUrl);
		}
    	
    	return this.icon;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	/**
	 * showpic is not filled by the JSON constructor, so this returns null until setShowpic is
	 * called, and setting it does not change the icon.
	 */
	public String getShowpic() {
		return showpic;
	}
	public void setShowpic(String showpic) {
		this.showpic = showpic;
	}
	public String getOpt() {
		return opt;
	}
	public void setOpt(String opt) {
		this.opt = opt;
	}
}
