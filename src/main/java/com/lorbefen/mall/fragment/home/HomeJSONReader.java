/*
 * Turns a JSON array of home-page components into typed HomeItemDTO models. readArray picks a
 * model class for each element from its "valueType" string, and for products also from the nested
 * "productType", then hands the element to parseObj, which re-serializes it and lets JSONModel
 * bind it to that class. The output keeps input order, and elements with an unrecognised type
 * produce no entry.
 */
package com.lorbefen.mall.fragment.home;

import com.brilelia.lib.utils.JSONModel;
import com.lorbefen.mall.fragment.home.model.CardItem2;
import com.lorbefen.mall.fragment.home.model.ComponentItem;
import com.lorbefen.mall.fragment.home.model.ComponentTitleData2;
import com.lorbefen.mall.fragment.home.model.DividerBlankDTO;
import com.lorbefen.mall.fragment.home.model.DividerLineValue2;
import com.lorbefen.mall.fragment.home.model.HomeItemDTO;
import com.lorbefen.mall.fragment.home.model.ImageItem;
import com.lorbefen.mall.fragment.home.model.MarqueeItem2;
import com.lorbefen.mall.fragment.home.model.ProductValue1;
import com.lorbefen.mall.fragment.home.model.ProductValue2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeJSONReader {


	

	/**
	 * read component's data from component's json Array
	 * 
	 * @throws JSONException 
	 */
	public List<HomeItemDTO> readArray(JSONArray jsonArray) throws JSONException {

		List<HomeItemDTO> list = new ArrayList<HomeItemDTO>();
		int length = jsonArray.length();
		// Each element must be a JSON object; org.json's getJSONObject throws JSONException
		// otherwise, which aborts the whole read.
		for (int i = 0; i < length; ++i) {
			JSONObject obj = jsonArray.getJSONObject(i);
			if(obj==null)continue;
			String valueType =  obj.optString("valueType");
			Class<? extends HomeItemDTO> cls = null;
			switch (valueType) {
			case "product":
				JSONObject value = obj.optJSONObject("value");
				// "productType" defaults to "1", so only an explicit "2" selects ProductValue2;
				// "1", "3" or a missing key all give ProductValue1.
				String productType = value.optString("productType", "1");
				if (productType.equals("2")) {
					cls = ProductValue2.class;
				} else {
					cls = ProductValue1.class;
				}
				break;
			case "card":
				cls = CardItem2.class;
				break;
			case "imageBanner":
			// Both of these component types share ComponentItem as their model.
			case "fourItemNav":
				cls = ComponentItem.class;
				break;
			case "image":
				cls = ImageItem.class;
				break;
			case "componentTitle":
				cls = ComponentTitleData2.class;
				break;
			case "dividerBlank":
				cls = DividerBlankDTO.class;
				break;
			case "dividerLine":
				cls = DividerLineValue2.class;
				break;
			case "marquee":
				cls = MarqueeItem2.class;
				break;
			// An unknown or empty valueType leaves cls null, so the element is skipped rather than
			// failing the read.
			default:
				break;
			}
			if (cls != null) {
				HomeItemDTO realObj = parseObj(obj, cls);
				list.add(realObj);
			}
		}
		return list;

	}

	/**
	 * parse jsonobject to real object according to cls
	 */
	HomeItemDTO parseObj(JSONObject obj, Class<? extends HomeItemDTO> cls) {
        return JSONModel.parseModel(obj.toString(), cls);
	}
}
