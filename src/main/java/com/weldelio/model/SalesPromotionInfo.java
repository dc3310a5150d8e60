/*
 * Holds one sales promotion read from a JSON object: six trimmed text fields, plus favorite and id
 * values that only the setters fill. Missing keys become "" because each read passes "" as the
 * fallback.
 */
package com.weldelio.model;

import org.json.JSONObject;

public class SalesPromotionInfo {
	private String showpicfile, endtime, begintime, subject, showpic, intro;
	/**
	 * Starts at 2 for every instance, and neither constructor changes it.
	 */
	private int favoritestype = 2;
	private int myfavorite;
	private int id;

	/**
	 * Does not read id or myfavorite, so both stay 0 until their setters are called.
	 */
	public SalesPromotionInfo(JSONObject jsonObject) {
		this.showpicfile = jsonObject.optString("showpicfile", "").trim();
		this.endtime = jsonObject.optString("endtime", "").trim();
		this.begintime = jsonObject.optString("begintime", "").trim();
		this.subject = jsonObject.optString("subject", "").trim();
		this.showpic = jsonObject.optString("showpic", "").trim();
		this.intro = jsonObject.optString("intro", "").trim();
	}

	/**
	 * Leaves every string null, whereas the JSON constructor gives "" for absent keys.
	 */
	public SalesPromotionInfo() {
	}

	public String getShowpicfile() {
		return showpicfile;
	}

	public void setShowpicfile(String showpicfile) {
		this.showpicfile = showpicfile;
	}

	public String getEndtime() {
		return endtime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	public String getBegintime() {
		return begintime;
	}

	public void setBegintime(String begintime) {
		this.begintime = begintime;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getShowpic() {
		return showpic;
	}

	public void setShowpic(String showpic) {
		this.showpic = showpic;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public int getFavoritestype() {
		return favoritestype;
	}

	public void setFavoritestype(int favoritestype) {
		this.favoritestype = favoritestype;
	}

	public int getMyfavorite() {
		return myfavorite;
	}

	public void setMyfavorite(int myfavorite) {
		this.myfavorite = myfavorite;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

}
