/*
 * Holds one article parsed from JSON, with trimmed text fields and a share image that is always
 * set: the "showpic" URL when given, otherwise a fixed default image. Everything else is plain
 * getters and setters with no checks.
 */
package com.weldelio.model;

import com.weldelio.image.SmartImage;
import com.weldelio.image.WebImage;

import org.json.JSONObject;

public class Article  {
 	   
    private int id;
    private String title;
    private String showpic;
    private String titleinfo;
    private String time;
    private String releasetime;
    private int isshow;
    private SmartImage shareImage;
	public Article(JSONObject articleJsonobject) {
		id = articleJsonobject.optInt("id", -1);
		title = articleJsonobject.optString("title", "").trim();
		showpic = articleJsonobject.optString("showpic", "").trim();
		titleinfo = articleJsonobject.optString("titleinfo", "").trim();
		// The time field comes from the "modifytime" key, separate from releasetime.
		time = articleJsonobject.optString("modifytime", "").trim();
		releasetime = articleJsonobject.optString("releasetime", "").trim();
		// A missing "isshow" defaults to 0, while a missing id defaults to -1.
		isshow = articleJsonobject.optInt("isshow", 0);
		// showpic was trimmed above, so a whitespace-only value also takes the default image.
		if(showpic.equals("")){
			shareImage = new WebImage("http://m.sh2.vendor.example/upload/10008/cinfo/20120720/49-b.png");
		}else {
			shareImage = new WebImage(showpic);
		}
	}
	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getShowpic() {
		return showpic;
	}
	public void setShowpic(String showpic) {
		this.showpic = showpic;
	}
	public String getTitleinfo() {
		return titleinfo;
	}
	public void setTitleinfo(String titleinfo) {
		this.titleinfo = titleinfo;
	}
	public String getReleasetime() {
		return releasetime;
	}
	public void setReleasetime(String releasetime) {
		this.releasetime = releasetime;
	}
	public int getIsshow() {
		return isshow;
	}
	public void setIsshow(int isshow) {
		this.isshow = isshow;
	}
	public SmartImage getShareImage() {
		return shareImage;
	}
	/**
	 * Replacing the share image does not change showpic, so the two can diverge.
	 */
	public void setShareImage(SmartImage shareImage) {
		this.shareImage = shareImage;
	}
}
