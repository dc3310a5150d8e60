/*
 * Holds one business's fields as strings defaulting to "", plus lists of picture URLs and their
 * descriptions. The JSON constructor parses a list item, while the no-arg constructor with setters
 * serves the detail data; businessListshowpic is filled only by the JSON constructor, so an object
 * built through setters has it empty.
 */
package com.weldelio.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A business. The list screen builds it from a "getbusinesslist" item
 * ({id, businessname, showpic, showpicfile:[{pic, desc}]}); the detail screen fills an empty one
 * from "showbusinessinfo" through the setters.
 */
public class BusinessListInfo {
    private String id = "";
    private String businessname = "";
    private String address = "";
    private String productinfo = "";
    private String tenantid = "";
    private String createtime = "";
    private String phone = "";
    private String showpic = "";
    private String latitude = "";
    private String longitude = "";
    /**
     * The pictures a list row displays; built once in the JSON constructor and not updated by
     * setPics or setShowpic.
     */
    private List<String> businessListshowpic = new ArrayList<String>();
    /**
     * pics and descs run in parallel: index i of each comes from the same showpicfile entry.
     */
    private List<String> pics = new ArrayList<String>();
    private List<String> descs = new ArrayList<String>();

    public BusinessListInfo() {

    }

    /**
     * businessListshowpic holds the showpicfile pics, or showpic alone when there are none, so it
     * always has a first entry. Any exception stops parsing and is only printed.
     */
    public BusinessListInfo(JSONObject jsonobject) {
        try {
            // optString with a "" default keeps each field non-null when its key is missing.
            this.id = jsonobject.optString("id", "").trim();
            this.businessname = jsonobject.optString("businessname", "").trim();
            this.showpic = jsonobject.optString("showpic", "").trim();

            JSONArray jsonArray = jsonobject.optJSONArray("showpicfile");
            if (jsonArray != null) {
                JSONObject job;
                for (int i = 0; i < jsonArray.length(); i++) {
                    // getJSONObject throws on a non-object entry; that ends the loop, and entries
                    // already added are kept.
                    job = jsonArray.getJSONObject(i);
                    this.pics.add(job.optString("pic", ""));
                    this.descs.add(job.optString("desc", ""));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after the try, so even a failed parse gives a list. Example: two showpicfile
        // entries give those two pics; with the array absent or empty, the single showpic is used,
        // which may be "".
        this.businessListshowpic.addAll(this.pics);
        if (this.businessListshowpic.isEmpty()) {
            this.businessListshowpic.add(this.showpic);
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBusinessname() {
        return businessname;
    }

    public List<String> getBusinessListshowpic() {
        // Returns the field itself, so a caller's changes to the list show up here.
        return businessListshowpic;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setProductinfo(String productinfo) {
        this.productinfo = productinfo;
    }

    public void setTenantid(String tenantid) {
        this.tenantid = tenantid;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setShowpic(String showpic) {
        this.showpic = showpic;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public List<String> getPics() {
        return pics;
    }

    /**
     * Replaces the list reference only; businessListshowpic keeps its earlier contents.
     */
    public void setPics(List<String> pics) {
        this.pics = pics;
    }

    public List<String> getDescs() {
        return descs;
    }

    public void setDescs(List<String> descs) {
        this.descs = descs;
    }
}
