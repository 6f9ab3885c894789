/*
 * Turns a product lookup JSON response into a ProductInfo. parseJSON checks Result first. A
 * non-zero value copies FailInfo into the caller's StringBuilder and yields null. Zero copies the
 * optional ids, the status fields, the BaseInfo array, the grouped ProductInfo sections, the
 * ExInfo entries and the AddService blocks. The helpers that take the ProductInfo also append URLs
 * to its chineseurl, InspectReportUrl and otherFile lists as they go, so parsing twice into the
 * same object would append those URLs twice. The list parsers stop at the first JSONException and
 * return what they have collected.
 */
package com.garrofen.acscan.util;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductJosnUtil {

	/**
	 * Returns null when Result is non-zero. Otherwise it returns the product, which is only partly
	 * filled if a required key such as BaseInfo, ProductInfo or an AddService sub-object is
	 * missing, because the JSONException jumps to the catch at the end.
	 */
	public static ProductInfo parseJSON(String s, StringBuilder strBuilder) {

		String strResult;
		int nResult;
		ProductInfo product = new ProductInfo();
		try {
			product.json = s;
			JSONObject obj = new JSONObject(s);
			// A missing Result throws here, leaving a product with only json set.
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
					// typeid and productid are read as long, while the other ids are read as int.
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
					// ProdPics is copied into a new String array of the same length, keeping the
					// array order.
					JSONArray pics = obj.getJSONArray("ProdPics");
					product.ProdPics = new String[pics.length()];
					for (int i = 0; i < pics.length(); i++) {
						product.ProdPics[i] = pics.getString(i);
					}
				}

				if (obj.has("mcode")) {
					product.mcode = obj.getString("mcode");
				}

				// getJSONArray throws when BaseInfo is absent or not an array, so a success
				// response without it still comes back as a partial product through the catch.
				JSONArray arrayBase = obj.getJSONArray("BaseInfo");
				if (arrayBase != null) {
					// Status is stored twice, as a ProductStatus enum and as the raw int. TagType
					// is likewise kept raw here and as _TagType below.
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
					// The same BaseInfo array feeds two lists: items keeps the source order, while
					// BaseInfo is sorted by the order each entry gets from its key.
					product.items = parseProductInfoItems(arrayBase);
					product.BaseInfo = parseProductBaseInfo(arrayBase);
					product.tagType = ProductInfo._TagType.enumFromInt(HttpUtil
							.safeGetJsonInt(obj, "TagType"));
					// Each ProductInfo element is a titled section, and parsing it also fills the
					// product's chineseurl and InspectReportUrl lists.
					JSONArray array = obj.getJSONArray("ProductInfo");
					product.ProductInfo = parseProductInfoIntemsNew(array,
							product);// 产品信息
					// ExInfo is optional, and any Attachment entries inside it are also added to
					// product.otherFile.
					if (obj.has("ExInfo")) {
						JSONArray array2 = obj.getJSONArray("ExInfo");
						product.exInfo = parseProductExinfo(array2, product);
					}
					product.CategoryType = HttpUtil.safeGetJsonInt(obj,
							"CategoryType");

					if (obj.has("AddService")) {
						// Inside AddService, the ActivityInfo, SaleInfo, GraphicIntro and
						// VendorIntro objects and the relprods array are read with getJSONObject
						// or getJSONArray. A missing one throws, and every later field keeps its
						// prior value.
						JSONObject addService = obj.getJSONObject("AddService");
						// 产品介绍
						product.ImageTextInfo.content = HttpUtil.safeGetJsonString(addService,
								"ImageTextInfo");
						JSONObject section = addService
								.getJSONObject("ActivityInfo");
						// 溯源视频数据
						product.ActivityInfo.activitydetail = HttpUtil
								.safeGetJsonString(section, "activitydetail");
						product.ActivityInfo.url = HttpUtil.safeGetJsonString(
								section, "url");
						// 促销信息数据
						section = addService.getJSONObject("SaleInfo");
						product._saleinfo.price = HttpUtil.safeGetJsonString(
								section, "price");
						product._saleinfo.url = HttpUtil.safeGetJsonString(
								section, "url");
						product._saleinfo.platform = HttpUtil
								.safeGetJsonString(section, "platform");
						// 商品动态
						section = addService.getJSONObject("GraphicIntro");
						product._graphicIntro.content = HttpUtil
								.safeGetJsonString(section, "content");
						product._graphicIntro.isdirect = HttpUtil
								.safeGetJsonInt(section, "isdirect");
						product._graphicIntro.mode = HttpUtil.safeGetJsonInt(
								section, "mode");
						product._graphicIntro.modulename = HttpUtil
								.safeGetJsonString(section, "modulename");
						product._graphicIntro.resource = HttpUtil
								.safeGetJsonString(section, "resource");
						// 批次评论等级
						product.CommentLevel = HttpUtil.safeGetJsonString(addService,
								"CommentLevel");
						// 最佳评论及评论时间
						product.BestComment = HttpUtil.safeGetJsonString(addService,
								"BestComment");
						// 商家简介
						section = addService.getJSONObject("VendorIntro");
						product._VendorIntro.content = HttpUtil
								.safeGetJsonString(section, "content");
						product._VendorIntro.isdirect = HttpUtil
								.safeGetJsonInt(section, "isdirect");
						product._VendorIntro.mode = HttpUtil.safeGetJsonInt(
								section, "mode");
						product._VendorIntro.modulename = HttpUtil
								.safeGetJsonString(section, "modulename");
						product._VendorIntro.resource = HttpUtil
								.safeGetJsonString(section, "resource");
						product._VendorIntro.status = HttpUtil.safeGetJsonInt(
								section, "status");
						JSONArray relprods = section.getJSONArray("relprods"); // 关联
						if (relprods != null) {

							// This inner catch stops at a bad relprod but keeps the ones already
							// added and lets the method go on to return the product.
							try {
								for (int i = 0; i < relprods.length(); i++) {

									JSONObject relprod = (JSONObject) relprods
											.get(i);

									Relprod item = new Relprod();
									item.image = HttpUtil.safeGetJsonString(relprod, "image");
									item.name = HttpUtil.safeGetJsonString(relprod,
											"name");
									item.url = HttpUtil.safeGetJsonString(relprod, "url");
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
				// getString throws when FailInfo is missing, and the outer catch then returns the
				// product instead of null.
				strResult = obj.getString("FailInfo");
				if (strResult != null)
					strBuilder.append(strResult);
				return null;
			}
			return product;
		} catch (JSONException e) {
			Log.e("ProductJosnUtil", e.getLocalizedMessage());
			e.printStackTrace();
		}
		// Reached only after a JSONException, and the product holds every field set before the
		// failure.
		return product;
	}

	/**
	 * Stops at the first entry that fails to parse and returns the entries parsed so far.
	 * Attachment values are also added to product.otherFile.
	 */
	public static ArrayList<ExInfo> parseProductExinfo(JSONArray array,
			ProductInfo product) {
		ArrayList<ExInfo> arrayResult = new ArrayList<ExInfo>();
		if (array != null) {
			try {
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = (JSONObject) array.get(i);
					ExInfo item = parseOneExt(obj, product);
					if (item != null)
						arrayResult.add(item);
				}
			} catch (JSONException e) {

			}
		}
		return arrayResult;

	}

	/**
	 * Copies key, text, value and type. When key is Attachment, the value is also appended to
	 * product.otherFile, so product must be non-null for such entries.
	 */
	public static ExInfo parseOneExt(JSONObject obj, ProductInfo product) {
		if (obj == null) {
			return null;
		}
		ExInfo item = new ExInfo();
		item.key = HttpUtil.safeGetJsonString(obj, "key");
		item.text = HttpUtil.safeGetJsonString(obj, "text");
		item.value = HttpUtil.safeGetJsonString(obj, "value");
		item.type = HttpUtil.safeGetJsonInt(obj, "type");
		if ("Attachment".equals(item.key)) {
			product.otherFile.add(item.value);
		}
		return item;
	}

	/**
	 * Each element is one section. parseProductItemInfo reads its text and data array, passing
	 * productInfo so that URL keys are collected along the way.
	 */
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

	/**
	 * Flat variant with no ProductInfo side effects, used on BaseInfo to build the items list.
	 */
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

	/**
	 * Gives StatusDesc order 1, Count order 2 and ProductName order 3, and reads color only for
	 * StatusDesc. Other keys keep the order a new BaseInfo starts with. For keys ProductName,
	 * Count and StatusDesc in that order, the sorted list becomes StatusDesc, Count, ProductName.
	 */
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
	 * Overload used for ProductInfo sections. It sets no order, but it appends the value of a
	 * CNProofSample entry to product.chineseurl and the value of an InspectReport entry to
	 * product.InspectReportUrl.
	 */
	public static BaseInfo parseOneBaseInfo(JSONObject obj,
			ProductInfo product) {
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
			product.chineseurl.add(item.value);
		}
		if ("InspectReport".equals(item.key)) {
			product.InspectReportUrl.add(item.value);
		}
		return item;
	}

	/**
	 * The section's text comes from its own text key, and its data entries become BaseInfo rows. A
	 * missing data array or a bad entry prints the stack trace and returns the section with the
	 * rows added so far.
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
				JSONObject entry = (JSONObject) array.get(i);
				BaseInfo item = parseOneBaseInfo(entry, productInfo);
				if (item != null)
					itemResult.data.add(item);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return itemResult;
	}

	/**
	 * On a JSONException, returns the entries parsed so far unsorted. Otherwise it sorts them
	 * ascending by order.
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
			Collections.sort(arrayResult, new Comparator<BaseInfo>() {
				public int compare(BaseInfo first, BaseInfo second) {
					return first.order - second.order;
				}
			});
		}
		return arrayResult;
	}

}
