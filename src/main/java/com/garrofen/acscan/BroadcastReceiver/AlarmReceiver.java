/*
 * Handles an alarm broadcast by asking the date service for products tied to today's 15:14:00
 * timestamp and, if any come back, scheduling reminder notifications for them. onReceive turns the
 * general record file, and the logged-in user's file, into Record objects. It stores them through
 * the record DAO, re-reads the user's records and indexes them by product id. It then schedules
 * one Timer task per matched product, 15 minutes apart. Each task calls showNotification, which
 * reuses the manager and Notification prepared by initNotifiManager and parses the record's stored
 * JSON into a ProductInfo for ResultActivity through the parse helpers below.
 */
package com.garrofen.acscan.BroadcastReceiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.garrofen.acscan.R;
import com.garrofen.acscan.activity.ResultActivity;
import com.garrofen.acscan.db.ProduceRecordDaoService;
import com.garrofen.acscan.db.ProducedateDaoService;
import com.garrofen.acscan.db.ProductInfoBase;
import com.garrofen.acscan.entity.Record;
import com.garrofen.acscan.util.BaseInfo;
import com.garrofen.acscan.util.ExInfo;
import com.garrofen.acscan.util.FileHelper;
import com.garrofen.acscan.util.HttpUtil;
import com.garrofen.acscan.util.LoginStatus;
import com.garrofen.acscan.util.ProductInfo;
import com.garrofen.acscan.util.ProductInfoItem;
import com.garrofen.acscan.util.Relprod;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlarmReceiver extends BroadcastReceiver {
	/**
	 * Parses the date field of the user's file lines into Record.updatetime; lines from the
	 * general file never go through it.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Product id to Record index; put overwrites, so when several records share a product id the
	 * last one returned by the DAO query wins.
	 */
	private HashMap<String, Record> recordsByProduct = new HashMap<String, Record>();

	private ProducedateDaoService dateService;
	private ProduceRecordDaoService recordService;

	private NotificationManager mManager;
	private Notification mNotification;
	/**
	 * Only created when the date query returns something; its tasks run on the Timer's background
	 * thread, not on the receiver's thread.
	 */
	private Timer mTimer;

	@Override
	public void onReceive(final Context context, Intent intent) {
		dateService = new ProducedateDaoService(context);
		recordService = new ProduceRecordDaoService(context);

		// Builds today's date at 15:14:00.000 from the current time and passes its milliseconds to
		// queryDateInfos as the lookup key.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.set(Calendar.HOUR_OF_DAY, 15);
		calendar.set(Calendar.MINUTE, 14);
		calendar.set(Calendar.SECOND, 00);
		calendar.set(Calendar.MILLISECOND, 00);
		final ArrayList<ProductInfoBase> list = dateService
				.queryDateInfos(calendar.getTimeInMillis());
		System.out.println("listsize===" + list.size());
		if (list.size() > 0) {

			mTimer = new Timer();
			FileHelper fileHelper = new FileHelper(context);
			ArrayList<Record> records = new ArrayList<Record>();

			// Each line holds date, base info, product id, JSON and optionally
			// the type, separated by "@" or by "Πα"
			ArrayList<String> lines = fileHelper.readFileByLines();
			// Lines are sorted as plain strings, so their order follows the leading date text
			// character by character.
			Collections.sort(lines);
			for (int i = 0; i < lines.size(); i++) {
				String sz = lines.get(i);
				Record sd = new Record();

				// A line needs at least four fields under "@" to count; otherwise the second
				// separator is tried, and a line with fewer than four fields under both is
				// dropped. String.split drops trailing empty fields, so "a@b@c@" yields three
				// parts and is skipped.
				if (sz.split("@").length >= 4) {
					String date = sz.split("@")[0];
					String baseinfo = sz.split("@")[1];
					String productid = sz.split("@")[2];
					if (sz.split("@").length >= 4) {
						sd.json = sz.split("@")[3];
					}
					// The fifth field is optional; a missing one leaves type at its default, and a
					// non-numeric one sets it to 0. For "d@b@p@{...}@1", type becomes 1.
					if (sz.split("@").length >= 5) {
						try {
							sd.type = Integer.parseInt(sz.split("@")[4]);
						} catch (Exception e) {
							sd.type = 0;
						}
					}
					sd.date = date;
					sd.baseinfo = baseinfo;
					sd.productid = productid;
					records.add(sd);
				} else if (sz.split("Πα").length >= 4) {
					String date = sz.split("Πα")[0];
					String baseinfo = sz.split("Πα")[1];
					String productid = sz.split("Πα")[2];
					if (sz.split("Πα").length >= 4) {
						sd.json = sz.split("Πα")[3];
					}
					if (sz.split("Πα").length >= 5) {
						try {
							sd.type = Integer.parseInt(sz.split("Πα")[4]);
						} catch (Exception e) {
							sd.type = 0;
						}
					}
					sd.date = date;
					sd.baseinfo = baseinfo;
					sd.productid = productid;
					records.add(sd);
				}
			}

			// User lines are read only while logged in and parsed the same way. They also get
			// updatetime and username; a date that sdf cannot parse leaves updatetime unset and
			// only prints the stack trace.
			if (LoginStatus.islogin == true) {
				ArrayList<String> userLines = fileHelper
						.readFileByLines(LoginStatus.username);
				for (int i = 0; i < userLines.size(); i++) {
					String sz = userLines.get(i);
					Record sd = new Record();
					if (sz.split("@").length >= 4) {
						String date = sz.split("@")[0];
						String baseinfo = sz.split("@")[1];
						String productid = sz.split("@")[2];
						if (sz.split("@").length >= 4) {
							sd.json = sz.split("@")[3];
						}
						if (sz.split("@").length >= 5) {
							try {
								sd.type = Integer.parseInt(sz.split("@")[4]);
							} catch (Exception e) {
								sd.type = 0;
							}
						}
						sd.date = date;
						sd.baseinfo = baseinfo;
						sd.productid = productid;
						try {
							sd.updatetime = sdf.parse(sd.date).getTime();
						} catch (ParseException e) {
							e.printStackTrace();
						}
						sd.username = LoginStatus.username;
						records.add(sd);
					} else if (sz.split("Πα").length >= 4) {
						String date = sz.split("Πα")[0];
						String baseinfo = sz.split("Πα")[1];
						String productid = sz.split("Πα")[2];
						if (sz.split("Πα").length >= 4) {
							sd.json = sz.split("Πα")[3];
						}
						if (sz.split("Πα").length >= 5) {
							try {
								sd.type = Integer.parseInt(sz.split("Πα")[4]);
							} catch (Exception e) {
								sd.type = 0;
							}
						}
						sd.date = date;
						sd.baseinfo = baseinfo;
						sd.productid = productid;
						try {
							sd.updatetime = sdf.parse(sd.date).getTime();
						} catch (ParseException e) {
							e.printStackTrace();
						}
						sd.username = LoginStatus.username;
						records.add(sd);
					}
				}
			}

			// The merged records are written first and then read back for the current username, so
			// the notifications use the DAO's view of the data rather than the lines just parsed.
			recordService.insertList(records);
			records = recordService.queryDateInfos(LoginStatus.username);

			for (int i = 0; i < records.size(); i++) {
				recordsByProduct.put(records.get(i).productid, records.get(i));
			}

			// Delay in milliseconds for the next scheduled task; the first notification fires at
			// once.
			int time = 0;
			// Must run before any task is scheduled, because showNotification reads mManager and
			// mNotification.
			initNotifiManager(context);
			System.out.println("体现任务===" + list.size());
			// One notification per expiring product, 15 minutes apart
			for (int z = 0; z < list.size(); z++) {
				final String product = list.get(z).productid;
				// The record is looked up by product id from the expiring list; a product missing
				// from the user's rows is skipped.
				final Record record = recordsByProduct.get(product);
				if (record == null) {
					continue;
				}
				mTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						showNotification(context, record);
					}
				}, time);
				// Adds 900000 ms only for scheduled products. For three listed products with the
				// middle one unmatched, the delays are 0 and 900000.
				time += 15 * 60 * 1000;
			}
		}
	}

	/**
	 * Prepares a single Notification shared by every showNotification call. The sound default is
	 * OR-ed in, while flags is assigned outright, so FLAG_AUTO_CANCEL is the only flag set.
	 */
	private void initNotifiManager(Context context) {
		mManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		int icon = R.drawable.ic_launcher;
		mNotification = new Notification();
		mNotification.icon = icon;
		mNotification.tickerText = "你有新的过期提醒.";
		mNotification.defaults |= Notification.DEFAULT_SOUND;
		mNotification.flags = Notification.FLAG_AUTO_CANCEL;
	}

	/**
	 * Runs on the Timer thread. It mutates the shared Notification and posts it with id 0, so each
	 * reminder replaces the previous one rather than stacking.
	 */
	private void showNotification(final Context context, Record record) {
		System.out.println("发送体现消息");
		mNotification.when = System.currentTimeMillis();
		Intent i = new Intent(context, ResultActivity.class);

		StringBuilder errorSb = new StringBuilder();
		// Null when the stored JSON reports a non-zero Result; that null is still passed as the
		// productInfo extra.
		ProductInfo productInfo = parseJSON(record.json, errorSb);
		if (record.type == 1) {
			i.putExtra("isbarcode", true);
		}
		i.setClass(context, ResultActivity.class);
		i.putExtra("productInfoId", record.productid);
		i.putExtra("productInfo", productInfo);
		i.putExtra("isrecord", true);
		i.putExtra("isnotice", true);

		// Request code 0 with FLAG_CANCEL_CURRENT cancels the intent held by any earlier reminder
		// and replaces it with this one's extras.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, i,
				PendingIntent.FLAG_CANCEL_CURRENT);

		// 续值，点击后在通知栏里看到的内容
		mNotification.setLatestEventInfo(context, context.getResources()
				.getString(R.string.app_name), "您的商品即将过期，请查看",
				pendingIntent);

		// 发出通知
		mManager.notify(0, mNotification);
	}

	// Parses the stored product JSON into a ProductInfo
	private ProductInfo parseJSON(String jsonStr, StringBuilder error) {
		// A non-zero Result yields null. A JSONException partway through returns the object with
		// only the fields filled before the failure.
		ProductInfo productInfo = new ProductInfo();
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			// 结果有错误的时候
			int result = jsonObj.getInt("Result");
			if (0 != result) {
				String failInfo = jsonObj.getString("FailInfo");
				if (null != failInfo) {
					error.append(failInfo);
				}
				productInfo = null;
			} else {
				// These top-level ids are optional and are read only when present.
				if (jsonObj.has("provienceid")) {
					productInfo.provienceid = jsonObj.getInt("provienceid");
				}
				if (jsonObj.has("authid")) {
					productInfo.authid = jsonObj.getInt("authid");
				}
				if (jsonObj.has("vendorid")) {
					productInfo.vendorid = jsonObj.getInt("vendorid");
				}
				if (jsonObj.has("typeid")) {
					productInfo.typeid = jsonObj.getLong("typeid");
				}

				if (jsonObj.has("productid")) {
					productInfo.productid = jsonObj.getLong("productid");
				}
				if (jsonObj.has("inspectid")) {
					productInfo.inspectid = jsonObj.getInt("inspectid");
				}
				if (jsonObj.has("inspectcode")) {
					productInfo.inspectcode = jsonObj.getString("inspectcode");
				}
				if (jsonObj.has("mcode")) {
					productInfo.mcode = jsonObj.getString("mcode");
				}

				// getJSONArray throws when BaseInfo is missing or not an array, which ends parsing
				// in the catch below.
				JSONArray array = jsonObj.getJSONArray("BaseInfo");
				if (null == array) {
					return null;
				}

				productInfo.status = ProductInfo.ProductStatus.enumFromInt(HttpUtil.safeGetJsonInt(
						jsonObj, "Status"));
				productInfo.Status = HttpUtil.safeGetJsonInt(jsonObj, "Status");
				productInfo.TagType = HttpUtil.safeGetJsonInt(jsonObj, "TagType");
				productInfo.SaleFlag = HttpUtil.safeGetJsonInt(jsonObj, "SaleFlag");
				productInfo.CoatCode = HttpUtil.safeGetJsonString(jsonObj, "CoatCode");
				productInfo.statusDesc = HttpUtil.safeGetJsonString(jsonObj,
						"StatusDesc");

				productInfo.IDType = HttpUtil.safeGetJsonInt(jsonObj, "IDType");
				// The same BaseInfo array is parsed twice: as unsorted ProductInfoItem entries and
				// as BaseInfo entries sorted by order.
				productInfo.items = parseProductInfoItems(array);
				productInfo.BaseInfo = parseProductBaseInfo(array);
				productInfo.tagType = ProductInfo._TagType.enumFromInt(HttpUtil.safeGetJsonInt(
						jsonObj, "TagType"));
				productInfo.CategoryType = HttpUtil.safeGetJsonInt(jsonObj,
						"CategoryType");

				// A missing ProductInfo array throws here as well, leaving the ExInfo and
				// AddService data unfilled.
				array = jsonObj.getJSONArray("ProductInfo");
				productInfo.ProductInfo = parseProductInfoIntemsNew(array,
						productInfo);

				if (jsonObj.has("ExInfo")) {
					array = jsonObj.getJSONArray("ExInfo");
					productInfo.exInfo = parseProductExinfo(array, productInfo);
				}

				// Once AddService is present, its ActivityInfo, SaleInfo, GraphicIntro and
				// VendorIntro objects are each fetched with getJSONObject. The first one missing
				// throws and skips the rest.
				if (jsonObj.has("AddService")) {
					JSONObject addService = jsonObj.getJSONObject("AddService");

					productInfo.ImageTextInfo.content = HttpUtil.safeGetJsonString(addService,
							"ImageTextInfo");

					JSONObject section = addService
							.getJSONObject("ActivityInfo");
					productInfo.ActivityInfo.activitydetail = HttpUtil.safeGetJsonString(
							section, "activitydetail");
					productInfo.ActivityInfo.url = HttpUtil.safeGetJsonString(
							section, "url");

					section = addService.getJSONObject("SaleInfo");
					productInfo._saleinfo.price = HttpUtil.safeGetJsonString(section,
							"price");
					productInfo._saleinfo.url = HttpUtil.safeGetJsonString(section,
							"url");
					productInfo._saleinfo.platform = HttpUtil.safeGetJsonString(
							section, "platform");

					section = addService.getJSONObject("GraphicIntro");
					productInfo._graphicIntro.content = HttpUtil.safeGetJsonString(
							section, "content");
					productInfo._graphicIntro.isdirect = HttpUtil.safeGetJsonInt(
							section, "isdirect");
					productInfo._graphicIntro.mode = HttpUtil.safeGetJsonInt(section,
							"mode");
					productInfo._graphicIntro.modulename = HttpUtil.safeGetJsonString(
							section, "modulename");
					productInfo._graphicIntro.resource = HttpUtil.safeGetJsonString(
							section, "resource");

					productInfo.CommentLevel = HttpUtil.safeGetJsonString(addService,
							"CommentLevel");
					productInfo.BestComment = HttpUtil.safeGetJsonString(addService,
							"BestComment");

					// vendorintro
					section = addService.getJSONObject("VendorIntro");
					productInfo._VendorIntro.content = HttpUtil.safeGetJsonString(
							section, "content");
					productInfo._VendorIntro.isdirect = HttpUtil.safeGetJsonInt(
							section, "isdirect");
					productInfo._VendorIntro.mode = HttpUtil.safeGetJsonInt(section,
							"mode");
					productInfo._VendorIntro.modulename = HttpUtil.safeGetJsonString(
							section, "modulename");
					productInfo._VendorIntro.resource = HttpUtil.safeGetJsonString(
							section, "resource");
					productInfo._VendorIntro.status = HttpUtil.safeGetJsonInt(
							section, "status");
					// A failure inside the relprods loop is caught locally, keeping the related
					// products added before it while the rest of the parse result stands.
					JSONArray relprods = section.getJSONArray("relprods");
					if (null != relprods) {
						try {
							for (int i = 0; i < relprods.length(); i++) {
								JSONObject obj = (JSONObject) relprods.get(i);
								Relprod item = new Relprod();
								item.image = HttpUtil.safeGetJsonString(obj, "image");
								item.name = HttpUtil.safeGetJsonString(obj, "name");
								item.url = HttpUtil.safeGetJsonString(obj, "url");
								if (null != item) {
									productInfo._VendorIntro.relprods.add(item);
								}
							}
						} catch (JSONException ex) {
						}
					}

				}

			}
		} catch (JSONException e) {
			// Parse errors are logged and swallowed; callers get the partly filled object, not an
			// exception.
			Log.e("AlarmReceiver", e.getLocalizedMessage());
			e.printStackTrace();
		}
		return productInfo;
	}

	/**
	 * Returns an empty list for a null array. If an element fails to read, it returns the entries
	 * collected so far without sorting them.
	 */
	public ArrayList<BaseInfo> parseProductBaseInfo(final JSONArray array) {
		ArrayList<BaseInfo> resultArray = new ArrayList<BaseInfo>();
		if (null != array) {

			try {
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = (JSONObject) array.get(i);
					BaseInfo item = parseOneBaseInfo(obj);
					if (null != item) {
						resultArray.add(item);
					}
				}
			} catch (JSONException ex) {
				return resultArray;
			}
			// ascending by order
			Collections.sort(resultArray, new Comparator<BaseInfo>() {

				@Override
				public int compare(BaseInfo a, BaseInfo b) {
					return a.order - b.order;
				}
			});
		}
		return resultArray;
	}

	/**
	 * A JSONException stops the loop silently and returns the entries read before it; each entry
	 * may also add to product.otherFile.
	 */
	private ArrayList<ExInfo> parseProductExinfo(final JSONArray array,
			ProductInfo product) {
		ArrayList<ExInfo> resultArray = new ArrayList<ExInfo>();
		if (null != array) {
			try {
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = (JSONObject) array.get(i);
					ExInfo item = parseOneExt(obj, product);
					if (null != item) {
						resultArray.add(item);
					}
				}
			} catch (JSONException ex) {
			}

		}
		return resultArray;
	}

	/**
	 * Besides building the item, this appends every "Attachment" value to product.otherFile.
	 */
	private ExInfo parseOneExt(JSONObject obj, ProductInfo product) {

		if (null == obj) {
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
	 * Each element becomes a ProductInfoItem whose data entries can add URLs to productInfo; a
	 * JSONException returns the items gathered so far.
	 */
	private ArrayList<ProductInfoItem> parseProductInfoIntemsNew(
			final JSONArray array, ProductInfo productInfo) {
		ArrayList<ProductInfoItem> resultArray = new ArrayList<ProductInfoItem>();
		if (null != array) {
			try {
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = (JSONObject) array.get(i);
					ProductInfoItem item = parseProductItemInfo(obj,
							productInfo);
					if (null != item) {
						resultArray.add(item);
					}
				}
			} catch (JSONException ex) {
			}
		}
		return resultArray;
	}

	/**
	 * Flat key/text/value/type items from the BaseInfo array; stops at the first JSONException and
	 * keeps what it has.
	 */
	private ArrayList<ProductInfoItem> parseProductInfoItems(final JSONArray array) {
		ArrayList<ProductInfoItem> resultArray = new ArrayList<ProductInfoItem>();
		if (null != array) {
			try {
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = (JSONObject) array.get(i);
					ProductInfoItem item = parseOneProductInfoItem(obj);
					if (null != item) {
						resultArray.add(item);
					}
				}
			} catch (JSONException ex) {
			}
		}
		return resultArray;
	}

	public ProductInfoItem parseOneProductInfoItem(final JSONObject obj) {
		if (null == obj) {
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
	 * Used for the top-level BaseInfo list. It sets the sort order for three known keys and reads
	 * color only for StatusDesc.
	 */
	public BaseInfo parseOneBaseInfo(final JSONObject obj) {
		if (null == obj) {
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
	 * Used for entries inside ProductInfo data. It sets no order, and it collects CNProofSample
	 * values into info.chineseurl and InspectReport values into info.InspectReportUrl as a side
	 * effect.
	 */
	public BaseInfo parseOneBaseInfo(final JSONObject obj, ProductInfo info) {
		if (null == obj) {
			return null;
		}
		BaseInfo item = new BaseInfo();
		item.key = HttpUtil.safeGetJsonString(obj, "key");
		item.text = HttpUtil.safeGetJsonString(obj, "text");
		item.value = HttpUtil.safeGetJsonString(obj, "value");
		item.type = HttpUtil.safeGetJsonString(obj, "type");

		item.url = HttpUtil.safeGetJsonString(obj, "url");
		if ("CNProofSample".equals(item.key)) {
			info.chineseurl.add(item.value);
		}

		if ("InspectReport".equals(item.key)) {
			info.InspectReportUrl.add(item.value);
		}

		return item;
	}

	/**
	 * The item carries only text plus its data entries; key, value and type stay unset.
	 */
	public ProductInfoItem parseProductItemInfo(final JSONObject obj,
			ProductInfo productInfo) {
		if (null == obj) {
			return null;
		}

		ProductInfoItem item = new ProductInfoItem();
		item.text = HttpUtil.safeGetJsonString(obj, "text");

		try {
			// A missing data array throws and leaves data empty. A failure partway keeps the
			// entries already added.
			JSONArray array = obj.getJSONArray("data");
			for (int i = 0; i < array.length(); i++) {
				JSONObject entry = (JSONObject) array.get(i);
				BaseInfo baseInfo = parseOneBaseInfo(entry, productInfo);
				if (null != baseInfo) {
					item.data.add(baseInfo);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return item;
	}
}
