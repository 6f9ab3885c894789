package com.garrofen.acscan.util;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the product lookup JSON into a ProductInfo, filling several of its nested lists as side
 * effects along the way.
 */
public class ProductJosnUtil {

	/**
	 * Returns null when Result is nonzero (after appending FailInfo to strBuilder) or when
	 * BaseInfo is null. On any JSONException it returns the partly filled product instead, so a
	 * non-null result does not mean the parse finished.
	 */
	public static ProductInfo parseJSON(String s, StringBuilder strBuilder) {

		String strResult;
		int nResult;
		ProductInfo product = new ProductInfo();
		try {
			// The raw text is stored first so it is kept even when parsing fails below.
			product.josn = s;
			JSONObject obj = new JSONObject(s);
			// A missing Result throws here, leaving a product with only josn set.
			nResult = obj.getInt("Result");
			if (0 == nResult) {
				if (obj.has("provienceid")) {
					product.provienceid = obj.getInt("provienceid");
				}
				if (obj.has("authid")) {
					product.authid = obj.getInt("authid");
				}

				if (obj.has("vendorid")) {
					product.vendorid = obj.getInt("vendorid");
				}

				if (obj.has("typeid")) {
					product.typeid = obj.getLong("typeid");
				}
				if (obj.has("productid")) {
					product.productid = obj.getLong("productid");
				}
				if (obj.has("inspectid")) {
					product.inspectid = obj.getInt("inspectid");
				}

				if (obj.has("inspectcode")) {
					product.inspectcode = obj.getString("inspectcode");
				}

				if (obj.has("ProdPics")) {
					JSONArray JS = obj.getJSONArray("ProdPics");
					product.ProdPics = new String[JS.length()];
					for (int i = 0; i < JS.length(); i++) {
						product.ProdPics[i] = JS.getString(i);
					}
				}

				if (obj.has("mcode")) {
					product.mcode = obj.getString("mcode");
				}

				// BaseInfo and ProductInfo are required, because a missing one throws and skips
				// every field after it.
				JSONArray arrayBase = obj.getJSONArray("BaseInfo");
				if (arrayBase != null) {
					// Status is kept both as the enum and as the raw int, and TagType is kept the
					// same way.
					product.status = ProductInfo.ProductStatus.enumFromInt(HttpUtil
							.safeGetJsonInt(obj, "Status"));
					product.Status = HttpUtil.safeGetJsonInt(obj, "Status");
					product.TagType = HttpUtil.safeGetJsonInt(obj, "TagType");
					product.SaleFlag = HttpUtil.safeGetJsonInt(obj, "SaleFlag");
					product.CoatCode = HttpUtil.safeGetJsonString(obj,
							"CoatCode");
					product.statusDesc = HttpUtil.safeGetJsonString(obj,
							"StatusDesc");
					product.IDType = HttpUtil.safeGetJsonInt(obj, "IDType");
					product.items = parseProductInfoItems(arrayBase);
					product.BaseInfo = parseProductBaseInfo(arrayBase);
					product.tagType = ProductInfo._TagType.enumFromInt(HttpUtil
							.safeGetJsonInt(obj, "TagType"));
					JSONArray array = obj.getJSONArray("ProductInfo");
					product.ProductInfo = parseProductInfoIntemsNew(array,
							product);// 产品信息
					if (obj.has("ExInfo")) {
						JSONArray array2 = obj.getJSONArray("ExInfo");
						product.exInfo = parseProductExinfo(array2, product);
					}
					product.CategoryType = HttpUtil.safeGetJsonInt(obj,
							"CategoryType");

					if (obj.has("AddService")) {
						// Inside AddService, ActivityInfo, SaleInfo, GraphicIntro and VendorIntro
						// must all be present. The first missing one ends the parse, and fields
						// set before it are kept.
						JSONObject _oject = obj.getJSONObject("AddService");
						// 产品介绍
						String imsdString = HttpUtil.safeGetJsonString(_oject,
								"ImageTextInfo");
						product.ImageTextInfo.content = imsdString;
						JSONObject _ojecttext = _oject
								.getJSONObject("ActivityInfo");
						// 溯源视频数据
						product.ActivityInfo.activitydetail = HttpUtil
								.safeGetJsonString(_ojecttext, "activitydetail");
						product.ActivityInfo.url = HttpUtil.safeGetJsonString(
								_ojecttext, "url");
						// 促销信息数据
						_ojecttext = _oject.getJSONObject("SaleInfo");
						product._saleinfo.price = HttpUtil.safeGetJsonString(
								_ojecttext, "price");
						product._saleinfo.url = HttpUtil.safeGetJsonString(
								_ojecttext, "url");
						product._saleinfo.platform = HttpUtil
								.safeGetJsonString(_ojecttext, "platform");
						// 商品动态
						_ojecttext = _oject.getJSONObject("GraphicIntro");
						product._graphicIntro.content = HttpUtil
								.safeGetJsonString(_ojecttext, "content");
						product._graphicIntro.isdirect = HttpUtil
								.safeGetJsonInt(_ojecttext, "isdirect");
						product._graphicIntro.mode = HttpUtil.safeGetJsonInt(
								_ojecttext, "mode");
						product._graphicIntro.modulename = HttpUtil
								.safeGetJsonString(_ojecttext, "modulename");
						product._graphicIntro.resource = HttpUtil
								.safeGetJsonString(_ojecttext, "resource");
						// 批次评论等级
						product.CommentLevel = HttpUtil.safeGetJsonString(_oject,
								"CommentLevel");
						// 最佳评论及评论时间
						product.BestComment = HttpUtil.safeGetJsonString(_oject,
								"BestComment");
						// 商家简介
						_ojecttext = _oject.getJSONObject("VendorIntro");
						product._VendorIntro.content = HttpUtil
								.safeGetJsonString(_ojecttext, "content");
						product._VendorIntro.isdirect = HttpUtil
								.safeGetJsonInt(_ojecttext, "isdirect");
						product._VendorIntro.mode = HttpUtil.safeGetJsonInt(
								_ojecttext, "mode");
						product._VendorIntro.modulename = HttpUtil
								.safeGetJsonString(_ojecttext, "modulename");
						product._VendorIntro.resource = HttpUtil
								.safeGetJsonString(_ojecttext, "resource");
						product._VendorIntro.status = HttpUtil.safeGetJsonInt(
								_ojecttext, "status");
						JSONArray arrayre = _ojecttext.getJSONArray("relprods"); // 关联
						if (arrayre != null) {

							// A bad relprods entry stops only this loop, and the entries added
							// before it stay.
							try {
								for (int i = 0; i < arrayre.length(); i++) {

									JSONObject obj2 = (JSONObject) arrayre
											.get(i);

									Relprod item = new Relprod();
									item.image = HttpUtil.safeGetJsonString(obj2, "image");
									item.name = HttpUtil.safeGetJsonString(obj2,
											"name");
									item.url = HttpUtil.safeGetJsonString(obj2, "url");
									if (item != null)
										product._VendorIntro.relprods
												.add(item);
								}
							} catch (JSONException e) {

							}

						}
					}

				} else {
					return null;
				}
			} else {
				strResult = obj.getString("FailInfo");
				if (strResult != null)
					strBuilder.append(strResult);
				return null;
			}
			return product;
		} catch (JSONException e) {
			Log.e("eeeeeee", e.getLocalizedMessage());
			e.printStackTrace();
		}
		return product;
	}

	/**
	 * Stops at the first entry that fails to parse and returns the entries parsed so far.
	 * Attachment values are also added to pre.otherFile.
	 */
	public static ArrayList<ExInfo> parseProductExinfo(JSONArray array,
			ProductInfo pre) {
		ArrayList<ExInfo> arrayResult = new ArrayList<ExInfo>();
		if (array != null) {
			try {
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = (JSONObject) array.get(i);
					ExInfo item = parseOneExt(obj, pre);
					if (item != null)
						arrayResult.add(item);
				}
			} catch (JSONException e) {

			}
		}
		return arrayResult;

	}

	public static ExInfo parseOneExt(JSONObject obj, ProductInfo pre) {
		if (obj == null) {
			return null;
		}
		ExInfo item = new ExInfo();
		item.key = HttpUtil.safeGetJsonString(obj, "key");
		item.text = HttpUtil.safeGetJsonString(obj, "text");
		item.value = HttpUtil.safeGetJsonString(obj, "value");
		item.type = HttpUtil.safeGetJsonInt(obj, "type");
		// Each call adds to the product's list, so parsing the same array twice gives duplicate
		// attachments.
		if ("Attachment".equals(item.key)) {
			pre.otherFile.add(item.value);
		}
		return item;
	}

	public static ArrayList<ProductInfoItem> parseProductInfoIntemsNew(
			JSONArray array, ProductInfo productInfo) {
		ArrayList<ProductInfoItem> arrayResult = new ArrayList<ProductInfoItem>();
		if (array != null) {
			try {
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = (JSONObject) array.get(i);
					ProductInfoItem item = parseProductItemInfo(obj,
							productInfo);
					if (item != null)
						arrayResult.add(item);
				}
			} catch (JSONException e) {

			}
		}
		return arrayResult;
	}

	public static ArrayList<ProductInfoItem> parseProductInfoItems(
			JSONArray array) {
		ArrayList<ProductInfoItem> arrayResult = new ArrayList<ProductInfoItem>();
		if (array != null) {
			try {
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = (JSONObject) array.get(i);
					ProductInfoItem item = parseOneProductInfoItem(obj);
					if (item != null)
						arrayResult.add(item);
				}
			} catch (JSONException e) {

			}
		}
		return arrayResult;
	}

	public static ProductInfoItem parseOneProductInfoItem(JSONObject obj) {
		if (obj == null) {
			return null;
		}

		ProductInfoItem item = new ProductInfoItem();
		item.key = HttpUtil.safeGetJsonString(obj, "key");
		item.text = HttpUtil.safeGetJsonString(obj, "text");
		item.value = HttpUtil.safeGetJsonString(obj, "value");
		item.type = HttpUtil.safeGetJsonInt(obj, "type");
		return item;
	}

	public static BaseInfo parseOneBaseInfo(JSONObject obj) {
		if (obj == null) {
			return null;
		}
		BaseInfo item = new BaseInfo();
		item.key = HttpUtil.safeGetJsonString(obj, "key");
		item.text = HttpUtil.safeGetJsonString(obj, "text");
		item.value = HttpUtil.safeGetJsonString(obj, "value");
		item.type = HttpUtil.safeGetJsonString(obj, "type");
		item.url = HttpUtil.safeGetJsonString(obj, "url");

		// These are the sort keys for parseProductBaseInfo: StatusDesc 1, Count 2, ProductName 3.
		// Any other key keeps BaseInfo's default order. Only StatusDesc reads a color.
		if ("ProductName".equals(item.key)) {
			item.order = 3;
		} else if ("StatusDesc".equals(item.key)) {
			item.order = 1;
			item.color = HttpUtil.safeGetJsonString(obj, "color");
		} else if ("Count".equals(item.key)) {
			item.order = 2;
		}
		return item;
	}

	/**
	 * Reads the same fields as the one-argument form, but sets no order or color. CNProofSample
	 * and InspectReport values are collected into the product's lists, so repeated calls add
	 * duplicates.
	 */
	public static BaseInfo parseOneBaseInfo(JSONObject obj,
			ProductInfo i_product) {
		if (obj == null) {
			return null;
		}
		BaseInfo item = new BaseInfo();
		item.key = HttpUtil.safeGetJsonString(obj, "key");
		item.text = HttpUtil.safeGetJsonString(obj, "text");
		item.value = HttpUtil.safeGetJsonString(obj, "value");
		item.type = HttpUtil.safeGetJsonString(obj, "type");
		item.url = HttpUtil.safeGetJsonString(obj, "url");
		if ("CNProofSample".equals(item.key)) {
			i_product.chineseurl.add(item.value);
		}
		if ("InspectReport".equals(item.key)) {
			i_product.InspectReportUrl.add(item.value);
		}
		return item;
	}

	/**
	 * A missing data array is logged and gives an item that carries only text.
	 */
	public static ProductInfoItem parseProductItemInfo(JSONObject obj,
			ProductInfo productInfo) {
		if (obj == null) {
			return null;
		}
		ProductInfoItem itemResult = new ProductInfoItem();
		itemResult.text = HttpUtil.safeGetJsonString(obj, "text");
		try {
			JSONArray array = obj.getJSONArray("data");
			for (int i = 0; i < array.length(); i++) {
				JSONObject objz = (JSONObject) array.get(i);
				BaseInfo items = parseOneBaseInfo(objz, productInfo);
				if (items != null)
					itemResult.data.add(items);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return itemResult;
	}

	/**
	 * Returns entries sorted by ascending order. If an entry fails to parse, the entries read so
	 * far come back unsorted.
	 */
	public static ArrayList<BaseInfo> parseProductBaseInfo(JSONArray array) {
		ArrayList<BaseInfo> arrayResult = new ArrayList<BaseInfo>();
		if (array != null) {
			try {
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = (JSONObject) array.get(i);
					BaseInfo item = parseOneBaseInfo(obj);
					if (item != null)
						arrayResult.add(item);
				}
			} catch (JSONException e) {
				return arrayResult;
			}
			// 按照指定排序
			Collections.sort(arrayResult, new Comparator() {
				public int compare(Object arg0, Object arg1) {
					BaseInfo product_1 = (BaseInfo) arg0;
					int order_1 = product_1.order;
					BaseInfo product_2 = (BaseInfo) arg1;
					int order_2 = product_2.order;
					return order_1 - order_2;
				}
			});
		}
		return arrayResult;
	}

}
