/*
 * Shows the user's scan history in a list and keeps it in step with a local database. On each
 * resume, MySearchTask gathers records off the main thread from two line-based files. For a
 * logged-in user with no local history it also fetches the server's scan log. It then writes them
 * through recordService, re-reads the user's rows from the database and attaches product pictures
 * parsed from each row's stored JSON. The result goes to the adapter, and the handler's
 * UPDATE_LIST message switches between the list and the empty placeholder and shows or collapses
 * the footer for edit mode. doreload, called from outside, either deletes the adapter's objects or
 * sets every check state, and it needs onCreateView to have run first because it uses the adapter
 * and DAOs built there.
 */
package com.garrofen.acscan.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.garrofen.acscan.R;
import com.garrofen.acscan.adapter.Checckbox;
import com.garrofen.acscan.adapter.RecordListSwipeAdapter;
import com.garrofen.acscan.db.MessageInfoDaoService;
import com.garrofen.acscan.db.ProduceRecordDaoService;
import com.garrofen.acscan.db.ProducedateDaoService;
import com.garrofen.acscan.entity.DataRecord;
import com.garrofen.acscan.entity.Record;
import com.garrofen.acscan.entity.Records;
import com.garrofen.acscan.util.BaseInfo;
import com.garrofen.acscan.util.Constants;
import com.garrofen.acscan.util.FileHelper;
import com.garrofen.acscan.util.HttpClientExample;
import com.garrofen.acscan.util.HttpUtil;
import com.garrofen.acscan.util.JsonUtils;
import com.garrofen.acscan.util.LoginStatus;
import com.garrofen.acscan.util.ProductInfo;
import com.garrofen.acscan.util.Relprod;
import com.garrofen.acscan.zxing.CaptureActivity;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordFragment extends Fragment {

	private ProduceRecordDaoService recordService;
	private ProducedateDaoService _prdate;
	/**
	 * Empty list the adapter starts on until the first search result replaces it through
	 * setObjects.
	 */
	private ArrayList<Record> _recode = new ArrayList<Record>();

	private ListView listview;
	private View footer;
	private EditText _edits;
	private RecordListSwipeAdapter _record;
	private ImageView _imageview;
	private Button _editbutton;
	private Button _back;
	private Button _goascan;
	private RelativeLayout _norecord;
	private MessageInfoDaoService _mesid;
	/**
	 * Receives UPDATE_LIST from doreload and onPostExecute and brings the visible state in line
	 * with the adapter; a no-argument Handler runs this on the looper of the thread that built the
	 * fragment.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_LIST:
				_record.notifyDataSetChanged();
				// With zero rows the list is hidden and the no-record placeholder, with its button
				// to the scanner, takes its place.
				if (_record.getCount() == 0) {
					_norecord.setVisibility(View.VISIBLE);
					listview.setVisibility(View.GONE);
				} else {
					_norecord.setVisibility(View.GONE);
					listview.setVisibility(View.VISIBLE);
				}
				if (_record.isEdit()) {
					footer.setVisibility(View.VISIBLE);
					// In edit mode the footer is shown at its natural position; outside it,
					// besides GONE, a negative top padding equal to its height pulls it up so it
					// takes no space.
					footer.setPadding(0, 0, 0, 0);
				} else {
					footer.setVisibility(View.GONE);
					footer.setPadding(0, -footer.getHeight(), 0, 0);
				}
				break;
			}
		};
	};
	private final static int UPDATE_LIST = 0;
	private ArrayList<Record> _lvcode = new ArrayList<Record>();

	/**
	 * isdelete takes priority: when true, check is ignored and the list is reloaded from the
	 * database; when false, every row's check state is set to check. Either way the edit flag is
	 * then applied and the views refreshed through the handler.
	 */
	public void doreload(boolean isedit, boolean isdelete, boolean check) {
		if (isdelete) {
			// All three stores are given the adapter's current objects, so they must run before
			// setObjects below replaces that list with the fresh query.
			recordService.deleteList(_record.getObjects());
			_prdate.delete(_record.getObjects());
			_mesid.updateStatesProduct(_record.getObjects());
			_record.setObjects(recordService
					.queryDateInfos(LoginStatus.username));
		} else {
			_record.setAllchecked(check);
		}
		_record.setEdit(isedit);
		handler.sendEmptyMessage(UPDATE_LIST);
	}
	public boolean isselect() {
		return _record.isSelected();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.activity_cgrecordframe,
				container, false);
		// The adapter is bound once here and reused; every later load only swaps its objects.
		_record = new RecordListSwipeAdapter(getActivity(), R.id.aboutlay);
		_record.setObjects(_recode);
		_imageview = (ImageView) rootView.findViewById(R.id.imageview);
		listview = (ListView) rootView.findViewById(R.id.listrecord);
		_norecord = (RelativeLayout) rootView.findViewById(R.id.norecord);
		_goascan = (Button) rootView.findViewById(R.id.goscan);
		recordService = new ProduceRecordDaoService(getActivity());
		_goascan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), CaptureActivity.class);
				startActivity(intent);
			}
		});
		_mesid = new MessageInfoDaoService(getActivity());
		_prdate = new ProducedateDaoService(getActivity());
		footer = LayoutInflater.from(getActivity()).inflate(
				R.layout.listrecordfooter, null);
		// The footer is added before setAdapter, an order older platform versions require for
		// footers.
		listview.addFooterView(footer);
		listview.setAdapter(_record);
		// The host activity must implement Checckbox, otherwise this cast throws
		// ClassCastException when the view is created.
		_record.set_checckbox((Checckbox) getActivity());
		footer.setVisibility(View.GONE);
		// The footer has not been laid out yet, so getHeight returns 0 and this padding is 0; it
		// is GONE that hides the footer until the handler recomputes the padding.
		footer.setPadding(0, -footer.getHeight(), 0, 0);
		return rootView;
	}
	@Override
	public void onResume() {
		// An AsyncTask instance can execute only once, so each resume builds a new task and
		// reloads the whole list.
		new MySearchTask().execute("");
		super.onResume();
	}
	
	public class MySearchTask extends
			AsyncTask<String, Void, List<Record>> {
		/**
		 * Pattern both the server's createtime values and the first field of each file line must
		 * match for updatetime; each task has its own instance, used only inside doInBackground.
		 */
		SimpleDateFormat sdf = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(List<Record> result) {
			// The adapter gets the database rows, not the raw records built in doInBackground; the
			// UPDATE_LIST message then refreshes the placeholder and footer.
			_record.setObjects(result);
			_record.notifyDataSetChanged();

			handler.sendEmptyMessage(UPDATE_LIST);

		}

		@Override
		protected List<Record> doInBackground(String... params) {
			ArrayList<Record> records = new ArrayList<Record>();
			FileHelper fileHelper = new FileHelper(getActivity());
			ArrayList<String> sl = fileHelper.readFileByLines();
			// Sorting only changes insertion order, because the list returned comes from the
			// database query at the end.
			Collections.sort(sl);
			if (LoginStatus.islogin) {
				ArrayList<String> s2 = fileHelper
						.readFileByLines(LoginStatus.username);
				ArrayList<Record> dateArrayList = recordService
						.queryAllDateInfos(LoginStatus.username);
				// No local history for this user, deleted rows included: fetch the scan log from the
				// server
				if (s2.size() <= 0 && dateArrayList.size() <= 0) {
					HttpClientExample htc = new HttpClientExample();
					// Sent as a form field holding a single-quoted object with the user name and
					// the device fields from Constants.
					String requestBody = "json={'username':'" + LoginStatus.username
							+ "','usermobilephone':'" + Constants.phonenum
							+ "','imei':'" + Constants.imei + "','imsi':'"
							+ Constants.imsi + "','model':'" + Constants.model
							+ "','manufacturer':'" + Constants.manufacturer
							+ "','winsize':'" + Constants.winsize
							+ "','versioninfo':'" + Constants.versioninfo
							+ "','uuid':'" + Constants.uuid + "'}";
					// A failed request, an I/O error or a bad response only ends the server fetch;
					// the file lines below are still read.
					try {
						HttpResponse post = htc.getPostMethod(Constants.URL
								+ "/getscanlogapi.action",
								requestBody.getBytes(), 30 * 1000);
						if (post.getStatusLine().getStatusCode() == 200) {
							String result = EntityUtils.toString(post
									.getEntity());
							Records _log = JsonUtils.fromJson(result,
									Records.class);
							// A Result other than 0 adds nothing, and a non-200 status likewise
							// skips the body.
							if (_log.getResult() == 0) {
								ArrayList<DataRecord> ad = _log.getData();
								// A date that fails to parse or an invalid resjson throws out of
								// this loop and ends the whole fetch. Records added before the
								// failure stay in records and are still inserted below.
								for (int i = 0; i < ad.size(); i++) {
									Record sd = new Record();
									DataRecord _wdod = ad.get(i);
									sd.date = _wdod.getCreatetime();
									sd.updatetime = sdf.parse(sd.date)
											.getTime();
									sd.json = _wdod.getResjson();
									sd.productid = _wdod.getCcode();
									// A scan the server found nothing for keeps no product text.
									ProductInfo found = parseJSON(sd.json,
											new StringBuilder());
									sd.baseinfo = found == null ? "" : found.getinfo();
									sd.username = LoginStatus.username;
									JSONObject jsonObj = new JSONObject(
											sd.json);
									int types = HttpUtil.safeGetJsonInt(
											jsonObj, "TagType");
									// Server rows whose TagType is 4 get type 1; any other TagType
									// leaves the Record's default type.
									if (types == 4) {
										sd.type = 1;
									}
									records.add(sd);
								}
							}
						}
					} catch (IOException e) {
					} catch (HttpException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
				// Lines of the user's own file; each needs at least four fields under "@" or,
				// failing that, under the alternate separator, or it is skipped.
				for (int i = 0; i < s2.size(); i++) {
					String sz = s2.get(i);
					Record sd = new Record();
					// For example "d@info@id@{...}@1" splits into five fields, giving json "{...}"
					// and type 1, while "d@info@id@" has its trailing empty field dropped by
					// split, yields three fields and is skipped.
					if (sz.split("@").length >= 4) {
						String date = sz.split("@")[0];
						String baseinfo = sz.split("@")[1];
						String productid = sz.split("@")[2];
						if (sz.split("@").length >= 4) {
							sd.json = sz.split("@")[3];
						}
						if (sz.split("@").length >= 5) {
							try {
								// A fifth field that is not an integer sets type 0; without a
								// fifth field the Record's default stays.
								sd.type = Integer.parseInt(sz.split("@")[4]);
							} catch (Exception ex) {
								sd.type = 0;
							}

						}
						sd.date = date;
						sd.baseinfo = baseinfo;
						sd.productid = productid;
						try {
							// A date that does not match the pattern leaves updatetime at its
							// prior value, and the record is still added.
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
							} catch (Exception ex) {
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
			// Lines of the shared file are read for every user, logged in or not, and unlike the
			// user's lines they get no username or updatetime here.
			for (int i = 0; i < sl.size(); i++) {
				String sz = sl.get(i);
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
						} catch (Exception ex) {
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
						} catch (Exception ex) {
							sd.type = 0;
						}

					}
					sd.date = date;
					sd.baseinfo = baseinfo;
					sd.productid = productid;
					records.add(sd);
				}

			}
			// Insertion runs only when something was collected; the query below runs regardless,
			// so existing rows still show when nothing new was found.
			if (records.size() > 0) {
				recordService.insertList(records);
			}
			records = recordService.queryDateInfos(LoginStatus.username);
			for (int z = 0; z < records.size(); z++) {
				ProductInfo sdInfo = parseJSON(records.get(z).json,
						new StringBuilder());
				// Rows whose stored JSON has a non-zero Result get a null propic; ProdPics is null
				// too when the JSON had no such key.
				records.get(z).propic = sdInfo == null ? null : sdInfo.ProdPics;
			}

			return records;
		}
		
		/**
		 * Returns null only when Result is non-zero, after appending FailInfo to error. On any
		 * JSONException it returns the object as filled up to that point, so a missing Result or
		 * unreadable text yields an unfilled ProductInfo rather than null.
		 */
		private ProductInfo parseJSON(String jsonStr, StringBuilder error) {
			ProductInfo productInfo = new ProductInfo();

			try {
				JSONObject jsonObj = new JSONObject(jsonStr);
				int result = jsonObj.getInt("Result");
				if (result != 0) {
					String failInfo = jsonObj.getString("FailInfo");
					if (failInfo != null) {
						error.append(failInfo);
					}
					productInfo = null;
				} else {
					// These keys are optional: each is read only if present, so absent ones keep
					// ProductInfo's defaults.
					if (jsonObj.has("provienceid"))
						productInfo.provienceid = jsonObj.getInt("provienceid");
					if (jsonObj.has("authid"))
						productInfo.authid = jsonObj.getInt("authid");
					if (jsonObj.has("vendorid"))
						productInfo.vendorid = jsonObj.getInt("vendorid");
					if (jsonObj.has("typeid"))
						productInfo.typeid = jsonObj.getLong("typeid");
					if (jsonObj.has("productid"))
						productInfo.productid = jsonObj.getLong("productid");
					if (jsonObj.has("inspectid"))
						productInfo.inspectid = jsonObj.getInt("inspectid");
					if (jsonObj.has("ProdPics")) {
						JSONArray JS = jsonObj.getJSONArray("ProdPics");
						productInfo.ProdPics = new String[JS.length()];

						for (int ii = 0; ii < JS.length(); ii++) {
							productInfo.ProdPics[ii] = JS.getString(ii);
						}
					}
					if (jsonObj.has("inspectcode"))
						productInfo.inspectcode = jsonObj
								.getString("inspectcode");
					if (jsonObj.has("mcode"))
						productInfo.mcode = jsonObj.getString("mcode");

					// BaseInfo is required: if it is missing, getJSONArray throws and the catch
					// below returns the fields set so far without status or base info.
					JSONArray array = jsonObj.getJSONArray("BaseInfo");
					if (array == null) {
						productInfo = null;
					} else {
						// Status is stored twice, once mapped through enumFromInt and once as the
						// raw integer.
						productInfo.status = ProductInfo.ProductStatus
								.enumFromInt(HttpUtil.safeGetJsonInt(jsonObj,
										"Status"));
						productInfo.Status = HttpUtil.safeGetJsonInt(jsonObj,
								"Status");
						productInfo.TagType = HttpUtil.safeGetJsonInt(jsonObj,
								"TagType");
						productInfo.SaleFlag = HttpUtil.safeGetJsonInt(jsonObj,
								"SaleFlag");
						productInfo.CoatCode = HttpUtil.safeGetJsonString(
								jsonObj, "CoatCode");
						productInfo.statusDesc = HttpUtil.safeGetJsonString(
								jsonObj, "StatusDesc");
						productInfo.IDType = HttpUtil.safeGetJsonInt(jsonObj,
								"IDType");
						productInfo.CategoryType = HttpUtil.safeGetJsonInt(
								jsonObj, "CategoryType");
						productInfo.BaseInfo = parseProductBaseInfo(array);
						// Once AddService is present, its ActivityInfo, SaleInfo, GraphicIntro and
						// VendorIntro objects are required; a missing one throws, leaving later
						// fields unset.
						if (jsonObj.has("AddService")) {
							JSONObject addService = jsonObj
									.getJSONObject("AddService");
							productInfo.ImageTextInfo.content = HttpUtil.safeGetJsonString(
									addService, "ImageTextInfo");
							JSONObject section = addService
									.getJSONObject("ActivityInfo");
							productInfo.ActivityInfo.activitydetail = HttpUtil
									.safeGetJsonString(section,
											"activitydetail");
							productInfo.ActivityInfo.url = HttpUtil
									.safeGetJsonString(section, "url");
							section = addService.getJSONObject("SaleInfo");
							productInfo._saleinfo.price = HttpUtil
									.safeGetJsonString(section, "price");
							productInfo._saleinfo.url = HttpUtil
									.safeGetJsonString(section, "url");
							productInfo._saleinfo.platform = HttpUtil
									.safeGetJsonString(section, "platform");
							section = addService.getJSONObject("GraphicIntro");
							productInfo._graphicIntro.content = HttpUtil
									.safeGetJsonString(section, "content");
							productInfo._graphicIntro.isdirect = HttpUtil
									.safeGetJsonInt(section, "isdirect");
							productInfo._graphicIntro.mode = HttpUtil
									.safeGetJsonInt(section, "mode");
							productInfo._graphicIntro.modulename = HttpUtil
									.safeGetJsonString(section, "modulename");
							productInfo._graphicIntro.resource = HttpUtil
									.safeGetJsonString(section, "resource");

							productInfo.CommentLevel = HttpUtil
									.safeGetJsonString(addService, "CommentLevel");
							productInfo.BestComment = HttpUtil
									.safeGetJsonString(addService, "BestComment");
							section = addService.getJSONObject("VendorIntro");
							productInfo._VendorIntro.content = HttpUtil
									.safeGetJsonString(section, "content");
							productInfo._VendorIntro.isdirect = HttpUtil
									.safeGetJsonInt(section, "isdirect");
							productInfo._VendorIntro.mode = HttpUtil
									.safeGetJsonInt(section, "mode");
							productInfo._VendorIntro.modulename = HttpUtil
									.safeGetJsonString(section, "modulename");
							productInfo._VendorIntro.resource = HttpUtil
									.safeGetJsonString(section, "resource");
							productInfo._VendorIntro.status = HttpUtil
									.safeGetJsonInt(section, "status");
							// A JSONException inside this loop ends it but keeps the related
							// products already added, and the rest of the result is still
							// returned.
							JSONArray relprods = section
									.getJSONArray("relprods");
							if (relprods != null) {
								try {
									for (int i = 0; i < relprods.length(); i++) {
										JSONObject obj = (JSONObject) relprods
												.get(i);
										Relprod item = new Relprod();
										item.image = HttpUtil.safeGetJsonString(
												obj, "image");
										item.name = HttpUtil.safeGetJsonString(
												obj, "name");
										item.url = HttpUtil.safeGetJsonString(
												obj, "url");
										;
										if (item != null) {
											productInfo._VendorIntro.relprods
													.add(item);
										}
									}
								} catch (JSONException e) {
								}
							}
						}
					}
				}
			} catch (JSONException e) {
				// Logs under the tag "eee" and falls through to return productInfo, which may be
				// partly filled.
				Log.i("eee", e.getLocalizedMessage());
				e.printStackTrace();
			}

			return productInfo;
		}

		/**
		 * Builds one entry per array element and sorts them by order. A JSONException partway
		 * through returns the entries gathered so far, unsorted.
		 */
		public ArrayList<BaseInfo> parseProductBaseInfo(JSONArray array) {
			ArrayList<BaseInfo> resultArray = new ArrayList<BaseInfo>();

			if (array != null) {
				try {
					for (int i = 0; i < array.length(); ++i) {
						JSONObject obj = (JSONObject) array.get(i);
						BaseInfo item = parseOneBaseInfo(obj);
						if (item != null) {
							resultArray.add(item);
						}
					}
				} catch (JSONException e) {
					return resultArray;
				}
				// Ascending order puts StatusDesc (1) before Count (2) before ProductName (3); for
				// example keys ProductName, Count, StatusDesc come out as StatusDesc, Count,
				// ProductName, while other keys keep BaseInfo's default order.
				Collections.sort(resultArray, new Comparator() {
					public int compare(Object o1, Object o2) {
						int one = ((BaseInfo) o1).order;
						int two = ((BaseInfo) o2).order;
						return one - two;
					}
				});
			}

			return resultArray;
		}

		/**
		 * Copies the five common string fields and assigns a display order for the three known
		 * keys; the color field is read only for StatusDesc.
		 */
		public BaseInfo parseOneBaseInfo(JSONObject obj) {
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
	}
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// Visibility hints are ignored.
	}
}
