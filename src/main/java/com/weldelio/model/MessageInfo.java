/*
 * Holds one message record linked to an information item, read from JSON into private fields with
 * getters and setters. The JSON constructor trims every text field and uses -1 for missing ints
 * and "" for missing text. The no-argument constructor leaves ints at 0 and strings at null, so
 * the two disagree on what an unset value looks like.
 */
package com.weldelio.model;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageInfo {
	/**
	 * Filled from the "id" key, not "msgid".
	 */
	private int msgid; //信息编号
	private int infoid;//资讯编号
	private int tenantid;//资讯租户编号
	private int infotype;//资讯类型
	private String name;//标题
	private String intro;//简单信息
	private String createtime;//发布时间
	/**
	 * The fields from here down map one-to-one onto JSON keys of the same name.
	 */
	private int showlocation;
	private String showpic;
	private String urladdress;
	private String phone;
	private String address;
	/**
	 * Leaves every field unset, for callers that fill it through the setters.
	 */
	public MessageInfo() {
		super();
	}
	public MessageInfo(JSONObject msgJosn) throws JSONException {
		// The opt calls return defaults rather than throwing, so the catch only matters for a null
		// argument, which leaves every field at 0 or null.
		try {
			msgid = msgJosn.optInt("id", -1);
			infoid = msgJosn.optInt("infoid", -1);
			tenantid = msgJosn.optInt("tenantid", -1);
			infotype = msgJosn.optInt("infotype", -1);
			name = msgJosn.optString("name", "").trim();
			intro = msgJosn.optString("intro", "").trim();
			createtime = msgJosn.optString("createtime", "").trim();
			showlocation = msgJosn.optInt("showlocation", -1);
			showpic = msgJosn.optString("showpic", "").trim();
			urladdress = msgJosn.optString("urladdress", "").trim();
			phone = msgJosn.optString("phone", "").trim();
			address = msgJosn.optString("address", "").trim();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public int getMsgid() {
		return msgid;
	}
	/**
	 * Setters store values unchanged and do not trim; setName(" x ") keeps the spaces.
	 */
	public void setMsgid(int msgid) {
		this.msgid = msgid;
	}
	public int getInfoid() {
		return infoid;
	}
	public void setInfoid(int infoid) {
		this.infoid = infoid;
	}
	public int getTenantid() {
		return tenantid;
	}
	public void setTenantid(int tenantid) {
		this.tenantid = tenantid;
	}
	public int getInfotype() {
		return infotype;
	}
	public void setInfotype(int infotype) {
		this.infotype = infotype;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getIntro() {
		return intro;
	}
	public void setIntro(String intro) {
		this.intro = intro;
	}
	public String getCreatetime() {
		return createtime;
	}
	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
	/**
	 * A value of -1 means the JSON had no "showlocation" key.
	 */
	public int getShowlocation() {
		return showlocation;
	}
	public void setShowlocation(int showlocation) {
		this.showlocation = showlocation;
	}
	public String getShowpic() {
		return showpic;
	}
	public void setShowpic(String showpic) {
		this.showpic = showpic;
	}
	public String getUrladdress() {
		return urladdress;
	}
	public void setUrladdress(String urladdress) {
		this.urladdress = urladdress;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	
	
}
