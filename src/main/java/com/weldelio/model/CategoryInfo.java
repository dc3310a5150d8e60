/*
 * Holds one category node parsed from JSON into public fields; every int key defaults to -1 when
 * missing except "productshowtype", which defaults to 0.
 */
package com.weldelio.model;

import org.json.JSONObject;

public class CategoryInfo {
	public String name;
	public int cid;
	public int clevel;
	public int cNum; 
	public int isFinal;
	public String showpic;
	public int showtype;
	public int productshowtype; // 下面Button控制 0，1，2  默认0
	
	public CategoryInfo(JSONObject categoryInfo) {
		try {
			name 		 = categoryInfo.optString("categoryname", "").trim();
			cid 		 = categoryInfo.optInt("catid", -1);
			clevel 		 = categoryInfo.optInt("catlevel", -1);
			// cNum carries the "productnum" count and isFinal the "finalcat" flag.
			cNum   		 = categoryInfo.optInt("productnum", -1);
			isFinal		 = categoryInfo.optInt("finalcat", -1);
			showpic 	 = categoryInfo.optString("showpic", "").trim();
			showtype	 = categoryInfo.optInt("showtype", -1);
			productshowtype = categoryInfo.optInt("productshowtype", 0);
		} catch (Exception e) {
			
		}
	}
}
