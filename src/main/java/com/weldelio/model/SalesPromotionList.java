/*
 * Holds one sales promotion entry parsed from JSON. It keeps the id as a string and pairs the
 * showpic URL with a WebImage used as the share image. The JSON constructor fills the text fields
 * and the image, while the picture list, favorite flag and type change only through setters.
 */
package com.weldelio.model;

import com.weldelio.image.SmartImage;
import com.weldelio.image.WebImage;

import java.util.List;

import org.json.JSONObject;

public class SalesPromotionList {
	private String showpicfile, endtime, id, begintime, subject,
			showpic, tenantid, intro;
	/**
	 * Null until setShowpicfiles is called, because no constructor fills it.
	 */
	private List<String> showpicfiles;
	/**
	 * Defaults to 2 under both constructors.
	 */
	private int favoritestype = 2;

	private SmartImage shareImage;
	private int myfavorite;

	/**
	 * Each key falls back to "" when missing and is then trimmed.
	 */
	public SalesPromotionList(JSONObject jsonObject) {
		this.showpicfile = jsonObject.optString("showpicfile", "").trim();
		this.endtime = jsonObject.optString("endtime", "").trim();
		this.id = jsonObject.optString("id", "").trim();
		this.begintime = jsonObject.optString("begintime", "").trim();
		this.subject = jsonObject.optString("subject", "").trim();
		this.showpic = jsonObject.optString("showpic", "").trim();
		this.tenantid = jsonObject.optString("tenantid", "").trim();
		this.intro = jsonObject.optString("intro", "").trim();
		// Built even when showpic is "", so an instance made from JSON always has a non-null
		// shareImage.
		this.shareImage = new WebImage(this.showpic);
	}

	/**
	 * Leaves all strings, the list and shareImage null.
	 */
	public SalesPromotionList() {
	}

	public List<String> getShowpicfiles() {
		return showpicfiles;
	}

	public void setShowpicfiles(List<String> showpicfiles) {
		this.showpicfiles = showpicfiles;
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

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public String getTenantid() {
		return tenantid;
	}

	public void setTenantid(String tenantid) {
		this.tenantid = tenantid;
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

	/**
	 * setShowpic does not refresh this image, so changing the URL also needs a separate
	 * setShareImage call.
	 */
	public SmartImage getShareImage() {
		return shareImage;
	}

	public void setShareImage(SmartImage shareImage) {
		this.shareImage = shareImage;
	}

}
