/*
 * Holds one company news item from JSON and provides its picture as a lazily built SmartImage.
 */
package com.weldelio.model;

import com.weldelio.image.SmartImage;
import com.weldelio.image.WebImage;

import org.json.JSONException;
import org.json.JSONObject;

public class CompanyNews {
	private int id;
	private String iconUrl;
	private SmartImage icon;
	private String name;
	private int type;
	private String info;
	private String createtime;
	public CompanyNews(JSONObject news) throws JSONException {
	    try {
	    	name = news.optString("infoname","").trim();
		    // Unlike the name, the intro and the creation time are kept untrimmed.
		    info =  news.optString("infointro","");
		    createtime =  news.optString("createtime","");
		    String tmpicUrl = news.optString("showpic","");
		    // The picture URL is accepted only when it is neither empty nor the literal text
		    // "null"; otherwise icon and iconUrl stay null.
		    if(!tmpicUrl.equals("null") && !tmpicUrl.equals("")){
			    setIconUrl(tmpicUrl);
		    }

		} catch (Exception e) {
			e.printStackTrace();
		}
	    
	}
	public int getID() {
		return id;
	}
    public int getType() {
		return type;
	}
    public String getName() {
		return name;
	}
    public String getInfo() {
		return info;
	}

	public String getCreatetime() {
		return createtime;
	}

	/**
	 * A null URL clears iconUrl but leaves any earlier icon in place, so getIcon can still return
	 * the old image.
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
	
}
