/*
 * Builds an appointment from a JSON object, flattening its product list and its radio-choice list
 * into public fields; both lists are null, not empty, when their key is missing or blank.
 */
package com.weldelio.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Appointment {
	public String type;
	public String typename;
	public String title;
	public List<ProductInfo> productInfo;
	public List<String> stringLists;
	public Appointment(JSONObject appJson) throws JSONException {
		type = appJson.optString("type", "").trim();
		typename = appJson.optString("typename", "").trim();
		title = appJson.optString("title", "").trim();
		productInfo = new ArrayList<ProductInfo>();
		// The text form only tests whether the key has content; a non-empty value that is not an
		// array makes getJSONArray throw a JSONException out of the constructor.
		String plist = appJson.optString("productlist", "").trim();
		if(plist == null || plist.equals("")){
			productInfo = null;
		}else {
			JSONArray plistArray = appJson.getJSONArray("productlist");
			for (int i = 0; i < plistArray.length(); i++) {
				// Product entries use the no-argument ProductInfo and fill only id and pname.
				ProductInfo pInfo = new ProductInfo();
				JSONObject pListJson = plistArray.getJSONObject(i);
				pInfo.id = pListJson.optInt("productid", -1);
				pInfo.pname = pListJson.optString("productname", "").trim();
				productInfo.add(pInfo);
			}
		}
		//strlist
		stringLists = new ArrayList<String>();
		String sListStr = appJson.optString("strlist", "").trim();
		if(sListStr == null || sListStr.equals("")){
			stringLists = null;
		}else {
			JSONArray sListArray = appJson.getJSONArray("strlist");
			for (int i = 0; i < sListArray.length(); i++) {
				String raido1 = sListArray.getJSONObject(i).optString("raido1", "").trim();
				stringLists.add(raido1);
				// Each entry adds "raido1" (empty if absent) and, only when "raido2" exists and is
				// not JSON null, that too: [{"raido1":"A","raido2":"B"},{"raido1":"C"}] gives [A,
				// B, C].
				if(!sListArray.getJSONObject(i).isNull("raido2") ){
					String raido2 = sListArray.getJSONObject(i).optString("raido2", "").trim();
					stringLists.add(raido2);
				}
			}
		}
	}

}
