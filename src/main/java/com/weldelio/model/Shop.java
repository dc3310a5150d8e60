/*
 * Holds a shop's name, contact, location, description and pictures, built from explicit values or
 * from one of two JSON layouts. Both JSON constructors take the icon from showpic and collect the
 * pic entry of each object in the showpicfile array into imgurls. The second JSON constructor
 * picks which keys supply the name and telephone based on its back argument. setIconUrl sets the
 * icon URL and its WebImage together, and getIcon builds the image on demand.
 */
package com.weldelio.model;

import com.weldelio.image.SmartImage;
import com.weldelio.image.WebImage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Shop {
    private int id;
    /**
     * name, address, longitude and latitude start as "", while description and telephone start
     * null.
     */
    private String name = "";
    private String iconUrl;
    private SmartImage icon;
    private String address = "";
    private String description;
    private String longitude = "";
    private String latitude = "";
    /**
     * Starts empty and is appended to by the JSON constructors. getImgurls hands out this same
     * list.
     */
    private List<String> imgurls = new ArrayList<String>();
    private String telephone;

    public Shop() {

    }

    public Shop(int ID, String name, String iconurl, String address,
            String longitude, String latitude) {
        this.id = ID;
        this.name = name;
        this.setIconUrl(iconurl);
        this.address = address;
        this.longitude = longitude;
        this.latitude = latitude;
    }

    /**
     * Parsing errors are caught and printed, and fields assigned after the failing step keep their
     * initial values.
     */
    public Shop(JSONObject jsonobject) throws JSONException {
        try {
            this.id = jsonobject.optInt("shopid", -1);
            this.name = jsonobject.optString("shopname", "").trim();

            String url = jsonobject.optString("showpic", "");
            if (!url.equals("null") && !url.equals("")) {
                this.setIconUrl(url);
            }

            // If showpicfile is present but not an array, optJSONArray returns null and the length
            // call throws. The catch then leaves telephone, address, description and the
            // coordinates at their initial values.
            if (jsonobject.has("showpicfile")) {
                JSONArray jsonArray = jsonobject.optJSONArray("showpicfile");
                JSONObject job;
                for (int i = 0; i < jsonArray.length(); i++) {
                    job = jsonArray.getJSONObject(i);
                    this.imgurls.add(job.optString("pic", ""));
                }
            }

            this.telephone = jsonobject.optString("telephone", "").trim();
            this.address = jsonobject.optString("address", "").trim();
            this.description = jsonobject.optString("shopintro", "").trim();

            this.longitude = jsonobject.optString("longitude", "").trim();

            this.latitude = jsonobject.optString("latitude", "").trim();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Reads no id, so getID returns 0 for shops built this way.
     */
    public Shop(JSONObject jsonobject,String back)throws JSONException {
        try {
        	String url = jsonobject.optString("showpic", "");
            if (!url.equals("null") && !url.equals("")) {
                this.setIconUrl(url);
            }
            // A null back also takes this branch, since "".equals(null) is false. Only the exact
            // empty string selects the shopname and telephone keys.
            if(!"".equals(back)){
                this.telephone = jsonobject.optString("phone", "").trim();
                this.name = jsonobject.optString("infoname", "").trim();
            }else{
                this.name = jsonobject.optString("shopname", "").trim();
                this.telephone = jsonobject.optString("telephone", "").trim();
            }
            this.address = jsonobject.optString("address", "").trim();
            String uptimes = jsonobject.optString("createtime", "").trim();
            this.description = jsonobject.optString("infointro", "").trim();

            this.longitude = jsonobject.optString("longitude", "").trim();

            this.latitude = jsonobject.optString("latitude", "").trim();

            // Runs last here, so a failure in the loop leaves the earlier fields set and imgurls
            // holding the pictures read before it.
            if (jsonobject.has("showpicfile")) {
                JSONArray jsonArray = jsonobject.optJSONArray("showpicfile");
                JSONObject job;
                for (int i = 0; i < jsonArray.length(); i++) {
                    job = jsonArray.getJSONObject(i);
                    this.imgurls.add(job.optString("pic", ""));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getID() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Passing null clears the URL but keeps any previous icon.
     */
    public void setIconUrl(String url) {
        iconUrl = url;
        if (iconUrl != null) {
            icon = new WebImage(iconUrl);
        }
    }

    public String getIconUrl() {
        return iconUrl;
    }

    /**
     * Returns null when no URL has been set.
     */
    public SmartImage getIcon() {
        if (icon == null && iconUrl != null) {
            icon = new WebImage(iconUrl);
        }
        return icon;
    }

    public String getAddress() {
        return address;
    }

    public String getDescription() {
        return description;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<String> getImgurls() {
        return imgurls;
    }

    public void setImgurls(List<String> imgurls) {
        this.imgurls = imgurls;
    }
}
