/*
 * Holds one pop-up entry from JSON with an id, a title, a description and a lazily built picture.
 */
package com.weldelio.model;

import com.weldelio.image.SmartImage;
import com.weldelio.image.WebImage;

import org.json.JSONException;
import org.json.JSONObject;

public class Pop {
	   
    private int id;
    private String title;
    private SmartImage icon;
    private String iconUrl;
    private String content;
	public Pop() {
		super();
	}
	public Pop(JSONObject popJsonobject) throws JSONException {
		try {
			id = popJsonobject.optInt("id", -1);
			title = popJsonobject.optString("title", "").trim();
			String tmpicUrl = popJsonobject.optString("showpic", "");
			// Empty text or the literal text "null" leaves both icon and iconUrl null, so getIcon
			// then returns null.
			if(!tmpicUrl.equals("null") && !tmpicUrl.equals("")){
				setIconUrl(tmpicUrl);
			}
			// The "desc" key fills content.
			content = popJsonobject.optString("desc", "").trim();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	public String getTitle() {
		return title;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
		if (iconUrl != null) {
			this.icon = new WebImage(iconUrl);
		}
	}
	public String getIconUrl() {
		return iconUrl;
	}
	
	/**
	 * Builds the image only when none exists and a URL is known; otherwise the cached object is
	 * returned.
	 */
	public SmartImage getIcon() {
		if (this.icon == null && this.iconUrl != null) {
			this.icon = new WebImage(this.iconUrl);
		}
    	
    	return this.icon;
	}
	public String getContent() {
		return content;
	}
	public int getID() {
		return id;
	}
}
