/*
 * Describes a place that is a province, a city or a shop, depending on which constructor builds it
 * from JSON. All three write the name and id into cityName and cityid, so callers must know which
 * kind they hold. The shop coordinates, province, city and address stay null for provinces and
 * cities.
 */
package com.weldelio.model;

import org.json.JSONObject;

public class City {
    private String cityName;
    private int groupid;
    private int cityid;
    private Boolean isdirectlycity;
    
    //shop信息：
    private int shopid;
    private String longitude;
    private String latitude;
    private String province;
    private String city;
    private String address;
	public City(JSONObject provinceJson) {
	    cityName = provinceJson.optString("provincename", "");
	    cityid = provinceJson.optInt("provinceid", 0);
	    // Boolean.valueOf returns true only for "true" in any letter case; a JSON boolean true
	    // also reads as "true", and anything else gives false.
	    String directlycity = provinceJson.optString("isdirectlycity", "false");
	    isdirectlycity = Boolean.valueOf(directlycity);
	}
	
	/**
	 * The String argument only selects this overload; isdirectlycity stays null here, as it does
	 * for shops.
	 */
	public City(JSONObject cityJson, String isdirectlycity) {
	    cityName = cityJson.optString("cityname", "");
	    cityid = cityJson.optInt("cityid", 0);
	    
	}
	/**
	 * Shop data lands in cityName and cityid; the shopid field stays 0 unless setShopid is called.
	 */
	public City(JSONObject cityJson, boolean isdirectlycity) {
	    cityName = cityJson.optString("shopname", "");
	    cityid = cityJson.optInt("shopid", 0);
	    longitude = cityJson.optString("longitude", "");
	    latitude = cityJson.optString("latitude", "");
	    province = cityJson.optString("province", "");
	    city = cityJson.optString("city", "");
	    address =  cityJson.optString("address", "");
	}
	public String getCityName() {
		return cityName;
	}
	public void setCityName(String cityName) {
		this.cityName = cityName;
	}
	public int getShopid() {
		return shopid;
	}
	public void setShopid(int shopid) {
		this.shopid = shopid;
	}
	public String getLatitude() {
		return latitude;
	}
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
	public int getCityid() {
		return cityid;
	}
	public void setCityid(int cityid) {
		this.cityid = cityid;
	}
	/**
	 * groupid is never read from JSON and is only set through its setter.
	 */
	public int getGroupid() {
		return groupid;
	}
	public void setGroupid(int groupid) {
		this.groupid = groupid;
	}
	public String getLongitude() {
		return longitude;
	}
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
	public String getProvince() {
		return province;
	}
	public void setProvince(String province) {
		this.province = province;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}

	public Boolean getIsdirectlycity() {
		return isdirectlycity;
	}

	public void setIsdirectlycity(Boolean isdirectlycity) {
		this.isdirectlycity = isdirectlycity;
	}

	

}
