/*
 * Describes one menu or category entry, built either from JSON or from explicit values, with plain
 * getters and setters. The two constructors differ on defaults: the JSON one leaves -1 for missing
 * ints and "" for missing text, while the explicit one never sets finalcat, so it stays 0.
 */
package com.weldelio.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Data {
	   
    /**
     * category and cate are separate values, read from the "category" and "cate" keys.
     */
    private int category;  
    private String title;
    private int cate;
    private int clevel;
    private int showtype;
    private String iconStr;
    private String opt;
    private int finalcat; //最大分享   如果为0 代表 没有最大分类  为1则有最大分类
    
    private String webUrl; //普通链接
	public Data(JSONObject popJsonobject) throws JSONException {
		try{
		category = popJsonobject.optInt("category", -1); 
		title = popJsonobject.optString("title", "").trim();
		cate = popJsonobject.optInt("cate", -1);
		// Key names differ from field names here: "catlevel" fills clevel, "showpic" fills iconStr
		// and "web" fills webUrl.
		clevel = popJsonobject.optInt("catlevel", -1);
		finalcat = popJsonobject.optInt("finalcat", -1); 
		showtype = popJsonobject.optInt("showtype", -1);
		iconStr = popJsonobject.optString("showpic", "").trim();
		opt = popJsonobject.optString("opt", "").trim();
		// webUrl is the only text field left untrimmed.
		webUrl = popJsonobject.optString("web","");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Arguments are stored as given, nulls included.
	 */
	public Data(int category, String title, int cate, int clevel,
			int showtype, String iconStr, String opt, String weburl) {
		super();
		this.category = category;
		this.title = title;
		this.cate = cate;
		this.clevel = clevel;
		this.showtype = showtype;
		this.iconStr = iconStr;
		this.opt = opt;
		this.webUrl = weburl;
	}
	public int getCategory() {
		return category;
	}
	public void setCategory(int category) {
		this.category = category;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public int getCate() {
		return cate;
	}
	public void setCate(int cate) {
		this.cate = cate;
	}
	public String getIconStr() {
		return iconStr;
	}
	public void setIconStr(String iconStr) {
		this.iconStr = iconStr;
	}
	public String getOpt() {
		return opt;
	}
	public void setOpt(String opt) {
		this.opt = opt;
	}
	
	
	public int getClevel() {
		return clevel;
	}
	public void setClevel(int clevel) {
		this.clevel = clevel;
	}
	public int getShowtype() {
		return showtype;
	}
	public void setShowtype(int showtype) {
		this.showtype = showtype;
	}
	
	/**
	 * A value of -1 means the JSON had no "finalcat" key.
	 */
	public int getFinalcat() {
		return finalcat;
	}
	public void setFinalcat(int finalcat) {
		this.finalcat = finalcat;
	}
	public void setWebUrl(String webUrl) {
		this.webUrl = webUrl;
	}
	public String getWebUrl() {
		return webUrl;
	}

}
