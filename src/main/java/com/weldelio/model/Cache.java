/*
 * Holds one favorites record read from JSON: its id, type, product and creation time. Missing
 * numeric keys become -1 and missing text becomes an empty string, with text trimmed.
 */
package com.weldelio.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Cache {
	   
    private int favoritesid; // 收藏编号
    private int favoritestype; // 收藏类型
    private int productid; // 车型编号
    private String productname; // 产品名称
    private String createtime; // 收藏时间
	
    public Cache(JSONObject cacheJsonobject) throws JSONException {
    	// A null argument throws NullPointerException at the first call, which is caught and
    	// logged, leaving every field at 0 or null.
    	try {
        favoritesid = cacheJsonobject.optInt("favoritesid", -1);
	    favoritestype = cacheJsonobject.optInt("favoritestype", -1);
	    productid = cacheJsonobject.optInt("productid", -1);
	    productname = cacheJsonobject.optString("productname", "").trim();
	    createtime = cacheJsonobject.optString("createtime", "").trim();
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
	public int getFavoritesid() {
		return favoritesid;
	}
	/**
	 * Setters store values as given, without trimming or range checks.
	 */
	public void setFavoritesid(int favoritesid) {
		this.favoritesid = favoritesid;
	}
	public int getFavoritestype() {
		return favoritestype;
	}
	public void setFavoritestype(int favoritestype) {
		this.favoritestype = favoritestype;
	}
	public int getProductid() {
		return productid;
	}
	public void setProductid(int productid) {
		this.productid = productid;
	}
	public String getProductname() {
		return productname;
	}
	public void setProductname(String productname) {
		this.productname = productname;
	}
	public String getCreatetime() {
		return createtime;
	}
	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
}
