/*
 * Builds a promotion record either from explicit values or from a JSON object, and exposes its
 * fields through getters and setters. The JSON constructor turns the begin and end timestamps into
 * the output of Utils.getMonthDate and takes the icon from the showpic key. The icon URL and its
 * WebImage are kept together: setIconUrl replaces both, and getIcon creates the image on demand
 * when only the URL is present.
 */
package com.weldelio.model;

import com.weldelio.image.SmartImage;
import com.weldelio.image.WebImage;
import com.weldelio.util.Utils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Promotion implements Serializable {

    private int id;
    private String name, content, description,createtime;
    private int infotype;
    private String iconUrl;
    private SmartImage icon;

    private String specialprice;
    private String price;
    private String endtime;
    private String begintime;
    private String productid;
    private String showpic;
    private String productspec;
    private String productname;
    
    

    public Promotion() {

    }

    /**
     * Fills content but not description, so description stays null for objects built here.
     */
    public Promotion(int ID, int type, String name, String content,
            String iconurl, String createtime) {
        this.id = ID;
        this.infotype = type;
        this.name = name;
        this.content = content;
        this.setIconUrl(iconurl);
        this.createtime = createtime;

    }

    /**
     * Stores des as the description and leaves content null.
     */
    public Promotion(int ID, int type, String name, String des, String iconurl,
            String dishliststring,String createtime) {
        this.id = ID;
        this.infotype = type;
        this.name = name;
        this.description = des;
        this.setIconUrl(iconurl);
        this.createtime = createtime;
    }

    /**
     * Keys are read with optString or optInt, so a missing key gives "" or -1 rather than an
     * exception. Any exception thrown inside, such as one from a non-numeric timestamp, is caught
     * and printed. Fields assigned after that point keep their defaults, which are null strings
     * and 0 for id and infotype.
     */
    public Promotion(JSONObject jsonobject) throws JSONException {
        try {
        	this.productspec = jsonobject.optString("productspec","").trim();
        	this.productname = jsonobject.optString("productname","").trim();
        	this.showpic = jsonobject.optString("showpic","").trim();
        	this.productid = jsonobject.optString("productid","").trim();
            this.endtime = jsonobject.optString("endtime","").trim();
            // An absent endtime stays "" and is not parsed. A present one must be a whole number
            // for Long.parseLong, and it is then replaced by the result of Utils.getMonthDate.
            if(!"".equals(this.endtime)){
            	long times = Long.parseLong(this.endtime);
            	this.endtime = Utils.getMonthDate(times);
            }
            this.begintime = jsonobject.optString("begintime", "").trim();
            // Follows the same rule as endtime, and runs after it, so a bad endtime leaves
            // begintime null.
            if(!"".equals(this.begintime)){
            	long times = Long.parseLong(this.begintime);
            	this.begintime = Utils.getMonthDate(times);
            }
            this.price = jsonobject.optString("price", "").trim();
            this.specialprice = jsonobject.optString("specialprice", "").trim();
            this.id = jsonobject.optInt("infoid", -1);

            this.infotype = jsonobject.optInt("infotype", -1);

            this.name = jsonobject.optString("name", "").trim();

            // Read untrimmed here, unlike the showpic field above. The literal text "null" or an
            // empty string leaves iconUrl and icon null.
            String url = jsonobject.optString("showpic", "");
            if (!url.equals("null") && !url.equals("")) {
                this.setIconUrl(url);
            }

            this.content = jsonobject.optString("intro", "").trim();

            this.description = jsonobject.optString("memo", "").trim();

            this.createtime = jsonobject.optString("createtime", "").trim();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // Getter && Setter
    public int getID() {
        return id;
    }

    public int getType() {
        return infotype;
    }

    public String getName() {
        return name;
    }

    /**
     * A null url clears iconUrl but keeps any earlier icon.
     */
    public void setIconUrl(String url) {
        iconUrl = url;
        if (url != null) {
            icon = new WebImage(url);
        }
    }

    public String getIconUrl() {
        return iconUrl;
    }

    /**
     * Returns the cached image, or creates one from iconUrl if none exists yet. Returns null when
     * no URL is set.
     */
    public SmartImage getIcon() {
        if (icon == null && iconUrl != null) {
            icon = new WebImage(iconUrl);
        }
        return icon;
    }

    public String getContent() {
        return content;
    }


    public String getDescription() {
        return description;
    }

    public String getCreateTime() {
        return createtime;
    }
    
    

    
    public String getSpecialprice() {
		return specialprice;
	}

	public void setSpecialprice(String specialprice) {
		this.specialprice = specialprice;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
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

	public String getProductid() {
		return productid;
	}

	public void setProductid(String productid) {
		this.productid = productid;
	}

	public String getShowpic() {
		return showpic;
	}

	public void setShowpic(String showpic) {
		this.showpic = showpic;
	}

	public String getProductspec() {
		return productspec;
	}

	public void setProductspec(String productspec) {
		this.productspec = productspec;
	}

	public String getProductname() {
		return productname;
	}

	public void setProductname(String productname) {
		this.productname = productname;
	}

}
