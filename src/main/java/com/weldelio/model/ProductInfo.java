/*
 * Holds one product as public fields covering pricing, dealer location, detail pictures and
 * favorites state, filled from JSON or left at defaults by the no-argument constructor.
 */
package com.weldelio.model;

import com.weldelio.image.SmartImage;
import com.weldelio.image.WebImage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductInfo {
	   
    public int id; // 车型编号
    public String pname; // 车型名称
    public String showpic; // 车型图片
    public String price; // 普通价格
    public String sprice; // 优惠价格
    public String spec;
    public String info;
    public String detail;
    public String begintime;
    public String endtime;
    public String productdetail;
    public SmartImage shareImage; //分享的图片
    public int isCommend;
    //收藏用
    public int favoritestype = 1;
    
  //经销商用 
    public String addressStr;
    public String longitudeStr;
    public String latitueStr;
    public String phoneStr;
    
  //详情 
    public String showpicfile;
    /**
     * Starts empty and is appended to only when the JSON has "showpicfile".
     */
    public List<String> images = new ArrayList<String>();
    
    //预定？
    public String bookOrNot;
    // 是否收藏
    public int myfavorite;
 
    
	public ProductInfo() {
		super();
	}
	public ProductInfo(JSONObject productJsonobject) {
		try {
		    //详情
			if(productJsonobject.has("showpicfile")){
				JSONArray array = productJsonobject.getJSONArray("showpicfile");
			    showpicfile = array.toString();
				for (int i = 0; i < array.length(); i++) {
					// Each entry contributes its "bigpic" URL, or "" when that key is missing.
					String image = array.getJSONObject(i).optString("bigpic", "");
					images.add(image);
				}
			}
			id = productJsonobject.optInt("productid", -1);
			pname = productJsonobject.optString("productname", "");
			showpic = productJsonobject.optString("showpic", "");
			price = productJsonobject.optString("price", "");
			sprice = productJsonobject.optString("specialprice", "");
			spec = productJsonobject.optString("productspec", "");
			info = productJsonobject.optString("productinfo", "");
			// info and detail both read "productinfo"; "productdetail" goes to productdetail.
			detail = productJsonobject.optString("productinfo", "");
			isCommend = productJsonobject.optInt("iscommend", -1);
			productdetail = productJsonobject.optString("productdetail", "");
			addressStr = productJsonobject.optString("address", "");
			longitudeStr = productJsonobject.optString("longitude", "");
			latitueStr = productJsonobject.optString("latitude", "");
			phoneStr = productJsonobject.optString("phone", "");
			bookOrNot =  productJsonobject.optString("isreserve", "");
			// Built even when showpic is "", unlike Article, which falls back to a default image.
			shareImage = new WebImage(showpic);
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
	public SmartImage getShareImage() {
		return shareImage;
	}
	public void setShareImage(SmartImage shareImage) {
		this.shareImage = shareImage;
	}

}
