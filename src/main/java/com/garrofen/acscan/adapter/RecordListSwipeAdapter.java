/*
 * Shows saved scan records as list rows with a thumbnail, name, status and time, and toggles a
 * record's selection or opens its detail page when tapped. getView splits each record's baseinfo
 * text into labelled fields, picks one of two row layouts, colours the status and asks the shared
 * image loader for a resized thumbnail. The adapter keeps its own records list, which setObjects
 * replaces and getCount and getItem read. Each record's ischeck flag is the selection state that
 * the row checkbox, the row click, setAllchecked, isSelected and checkSelected all share. In edit
 * mode every selection change is reported to the Checckbox given to set_checckbox, so it must be
 * set before rows are tapped. Outside edit mode a row click turns the record's stored JSON into a
 * ProductInfo and passes it to ResultActivity.
 */
package com.garrofen.acscan.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.garrofen.acscan.R;
import com.garrofen.acscan.activity.ResultActivity;
import com.garrofen.acscan.entity.Record;
import com.garrofen.acscan.util.BaseInfo;
import com.garrofen.acscan.util.ColorUtil;
import com.garrofen.acscan.util.Constants;
import com.garrofen.acscan.util.DensityUtil;
import com.garrofen.acscan.util.ExInfo;
import com.garrofen.acscan.util.HttpUtil;
import com.garrofen.acscan.util.ProductInfo;
import com.garrofen.acscan.util.ProductInfoItem;
import com.garrofen.acscan.util.Relprod;
import com.garrofen.acscan.util.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordListSwipeAdapter extends ArrayAdapter<Record> {
	/**
	 * Per-instance guard for initImageLoader, so one adapter configures the image loader singleton
	 * at most once.
	 */
	private boolean loaded = false;
	/**
	 * When true, rows show their checkbox and a row tap toggles selection instead of opening the
	 * record.
	 */
	private boolean edit = false;
	private Context contexts;
	/**
	 * Backing list for getCount, getItem and getView, used in place of ArrayAdapter's own storage;
	 * setObjects swaps the reference itself.
	 */
	private List<Record> objects = new ArrayList<Record>();
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	private LayoutInflater mInflater;
	/**
	 * Receives checkSelected() after every selection change made through a row; there is no null
	 * check before that call.
	 */
	private Checckbox _checckbox;
	
	public Checckbox get_checckbox() {
		return _checckbox;
	}

	/**
	 * Scans the whole list and returns true if at least one record is checked; an empty list gives
	 * false.
	 */
	public boolean isSelected(){
		boolean anyChecked=false;

		for (int i=0;i<objects.size();i++){
			if(objects.get(i).ischeck){
				anyChecked=true;
			}
		}
		return anyChecked;
	}
	
	public void set_checckbox(Checckbox _checckbox) {
		this._checckbox = _checckbox;
	}

	public boolean isEdit() {
		return edit;
	}

	public void setEdit(boolean edit) {
		this.edit = edit;
	}
	
	/**
	 * Writes the same flag into every record; the rows only show it once getView runs again.
	 */
	public void setAllchecked(boolean allchecked){
		for (int i=0;i<objects.size();i++){
		objects.get(i).ischeck=allchecked;
		}
	}

	/**
	 * Returns true only if every record is checked, stopping at the first unchecked one. An empty
	 * list returns true, because the loop never runs.
	 */
	public boolean checkSelected(){
		boolean allcheckeds=true;
		for (int i=0;i<objects.size();i++){
			allcheckeds=objects.get(i).ischeck;
			if (!allcheckeds) break;
		}
		return allcheckeds;
	}

	public RecordListSwipeAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
		contexts = context;
		// The inflater is fetched once here and reused for every row in getView.
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Shared display options: the noimage drawable stands in for an empty or failed URI, and
		// images are cached on disc and in memory, scaled exactly and decoded as RGB_565 with a
		// 300 ms fade-in.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.noimage)
				.showImageOnFail(R.drawable.noimage).resetViewBeforeLoading(true)
				.cacheOnDisc(true).cacheInMemory(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(300)).build();
		imageLoader = ImageLoader.getInstance();
		// Configures the singleton before the first displayImage call in getView.
		initImageLoader(context);
	}

	public void setObjects(List<Record> objects) {
		this.objects = objects;
	}

	public int getCount() {
		return objects.size();
	}

	public Record getItem(int position) {
		return objects.get(position);
	}

	public List<Record> getObjects() {
		return objects;
	}

	/**
	 * Builds the thumbnail URL. A path starting with "/" gets the default host prepended. Width
	 * and height parameters are then joined with "&" when the URL already has a query, otherwise
	 * with "?". For example, "a.jpg?x=1" becomes "a.jpg?x=1&w=…&h=…", with the 88 by 94 dp slot
	 * converted to pixels by DensityUtil.dip2px.
	 */
	private String getSmallImageUrl(String rawUrl) {
		StringBuffer sb = new StringBuffer();

		if (rawUrl.startsWith("/")) {
			// 添加默认域名
			sb.append("http://appserver.example");
		}
		sb.append(rawUrl);
		if (rawUrl.contains("?")) {
			sb.append("&");
			
		} else {
			sb.append("?");
		}
		sb.append("w=");
		sb.append(DensityUtil.dip2px(contexts, 88));
		sb.append("&h=");
		sb.append(DensityUtil.dip2px(contexts, 94));
		return sb.toString();
	}

	public void initImageLoader(Context context) {
		if (!loaded) {
			loaded = true;
			// LIFO order lets the most recently requested thumbnails, usually the visible rows,
			// load first. denyCacheImageMultipleSizesInMemory keeps one cached size per image.
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
					context)
					.threadPriority(Thread.NORM_PRIORITY - 2)
					.denyCacheImageMultipleSizesInMemory()
					.discCacheFileNameGenerator(new Md5FileNameGenerator())
					.tasksProcessingOrder(QueueProcessingType.LIFO)
					.writeDebugLogs()
					.build();
			ImageLoader.getInstance().init(config);
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh row and holder are built on every call, so convertView is never consulted.
		final ViewHolder holder = new ViewHolder();
		
		Resources resource = contexts.getResources();
		final  ColorStateList cs = resource.getColorStateList(R.color.yellow);
		final  ColorStateList cs2 = resource.getColorStateList(R.color.titlebar);
		final  ColorStateList cs3 = resource.getColorStateList(R.color.redn);
		String baseinfo = objects.get(position).baseinfo;
		// Fields in baseinfo are separated by "υ". If that gives one piece or fewer, the text is
		// split on spaces instead.
		String[] sz = baseinfo.split("υ");
		if (sz.length <= 1) {
			sz = baseinfo.split(" ");
		}
		View _view=null;
		// Type 0 records, and any record whose text carries the inspection-status label, use the
		// record_nrow layout; all others use record_prow.
		if (objects.get(position).type == 0 || baseinfo.indexOf("检验状态")>=0) {
			_view = mInflater.inflate(R.layout.record_nrow, parent, false);

		} else {

			_view = mInflater.inflate(R.layout.record_prow,parent, false);

		}
		
		holder.title = (TextView) _view.findViewById(R.id.productname);
		holder.status = (TextView) _view.findViewById(R.id.status);
		holder.date = (TextView) _view.findViewById(R.id.recorddate);
		holder._image = (ImageView) _view.findViewById(R.id.imageid);
		holder._re=(RelativeLayout) _view.findViewById(R.id.noticelayRow);//查询记录中行布局的id  
		holder._boxBox=(CheckBox) _view.findViewById(R.id.cb);
		// The checkbox is restored from the record's flag, so its state survives the row being
		// rebuilt.
		holder._boxBox.setChecked(objects.get(position).ischeck);
		if(isEdit())	holder._boxBox.setVisibility(View.VISIBLE);
		else holder._boxBox.setVisibility(View.GONE);
		holder._boxBox.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Stores the new state on the record captured by position, then reports whether
				// all records are now checked.
				objects.get(position).ischeck=((CheckBox)arg0).isChecked();
				_checckbox.checked(checkSelected());
				
			}

		
		});

		String url = "";
		String name = "";
		int len = sz.length;
		// Every field is checked against each label, and the title, status colour and image URL
		// are refreshed on each pass, so the values from the last matching field win.
		for (int i = 0; i < len; i++) {
			if (sz[i].indexOf("商品名称") >= 0) {
				// Skips the four-character label plus one separator character and trims the rest.
				name = sz[i].substring(5, sz[i].length()).trim();
			}

			// 加长度判断
			String ellipsizeStr = (String) TextUtils.ellipsize(name,
					holder.title.getPaint(), 200 * Constants.dni,
					TextUtils.TruncateAt.END);
			holder.title.setText(ellipsizeStr);
			if (ellipsizeStr.length() < name.length()) {
				// 进行文本截取
				ellipsizeStr = ellipsizeStr
						.substring(0, ellipsizeStr.length() - 3);
				ellipsizeStr += "...";

			}
			holder.title.setText(ellipsizeStr);

			if (sz[i].indexOf("商品状态") >= 0 || sz[i].indexOf("检验状态") >= 0) {
				// After the five-character prefix, only the text past the first ':' is kept. If
				// there is no ':', indexOf returns -1, so the start becomes 0 and the whole
				// remainder is kept.
				String statString = sz[i].substring(5, sz[i].length());
				statString = statString.substring(statString.indexOf(":") + 1,
						statString.length());
				holder.status.setText(statString);
			}

			String statusText=holder.status.getText().toString();
			// A passing status is rewritten to the released wording and coloured with the titlebar
			// colour. The three failure or recall wordings are coloured red, and any other
			// non-empty status is coloured yellow.
			if ("合格".equals(statusText) || "经检验检疫放行".equals(statusText.trim())) {
				holder.status.setTextColor(cs2);
				holder.status.setText("经检验检疫放行");
			} else if ("不合格".equals(statusText) || "紧急召回".equals(statusText) || "正规商品(过期)".equals(statusText)) {
				holder.status.setTextColor(cs3);
			}else {
				if(!"".equals(statusText))
				holder.status.setTextColor(cs);
			}
			
			// An empty status is hidden rather than left as a blank gap.
			if("".equals(holder.status.getText().toString())) {
				holder.status.setVisibility(View.GONE);
			}else {
				holder.status.setVisibility(View.VISIBLE);
			}
			
			
			// A colour field found in the text overrides the colour chosen above, unless its value
			// is empty or the literal "null". The prefix skipped is the six-character label plus
			// one separator.
			if (sz[i].indexOf("检验字体颜色") >= 0) {
				String color = sz[i].substring(7, sz[i].length());
				if (color != null &&!"".equals(color)  &&!"null".equals(color))
					holder.status.setTextColor(ColorUtil.HextoColor(color));
			}
			
			

			// Only the first picture of the record is used as the thumbnail.
			if (objects.get(position).propic != null
					&& objects.get(position).propic.length >= 1) {
				url = objects.get(position).propic[0];
			}
		}
		 
		if (!"".equals(url)) {

			// The slot width comes from the ImageView's layout params and is read before loading,
			// for use in the completion callback.
			final float widthlay = holder._image.getLayoutParams().width;

			imageLoader.displayImage(getSmallImageUrl(url),
					holder._image, options, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {

								int width = loadedImage.getWidth();
								int height = loadedImage.getHeight();

								// Takes the larger of the two ratios of slot width to image width
								// and to image height, so the shorter side is scaled to the slot
								// width. For example, slot 176 and image 100x200 give 1.76 and
								// 0.88, so the bitmap becomes 176x352.
								float sl = widthlay / width;
								float sl2 = widthlay / height;
								float slmax = sl;
								if (sl > sl2)
									slmax = sl;
								else
									slmax = sl2;

								Matrix matrix = new Matrix();
								matrix.postScale(slmax, slmax); // 长和宽放大缩小的比例

								Bitmap resizeBmp = Bitmap.createBitmap(
										loadedImage, 0, 0,
										loadedImage.getWidth(),
										loadedImage.getHeight(), matrix, true);
								holder._image.setImageBitmap(resizeBmp);

						}
					});
		}
		
		// Drops the last three characters of the stored time. For example, a 19-character value is
		// shown as its first 16. A value of three characters or fewer is not shown.
		if (objects.get(position).date != null
				&& objects.get(position).date.length() > 3)
			holder.date.setText(objects.get(position).date.substring(0,
					objects.get(position).date.length() - 3));
		holder._re.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
		
					// In edit mode, a tap anywhere on the row flips the checkbox, copies the flag
					// to the record and notifies the listener, just as a direct checkbox click
					// does.
					if(edit){
						holder._boxBox.setChecked(!holder._boxBox.isChecked());
						objects.get(position).ischeck=holder._boxBox.isChecked();
						_checckbox.checked(checkSelected());
	
					}else{
				Intent intent = new Intent();
				StringBuilder errorSb = new StringBuilder();
				// errorSb collects the server's FailInfo text, which the toast below shows when
				// parsing yields null.
				ProductInfo productInfo = parseJSON(
						objects.get(position).json, errorSb);
				// A scan the server found nothing for has no page to open; its failure is shown.
				if (productInfo == null) {
					ToastUtil.showToastCenter(contexts, errorSb.toString(), Toast.LENGTH_SHORT);
					return;
				}
				// The record's remark is passed on as isver, and type 1 records also flag the
				// result page as barcode-based.
				productInfo.isver = objects.get(position).remark;
				if(objects.get(position).type==1)
					intent.putExtra("isbarcode", true);
				
				intent.setClass(contexts, ResultActivity.class);
				intent.putExtra("productInfoId", objects.get(position).productid);
				intent.putExtra("productInfo", productInfo);
				intent.putExtra("isrecord", true);
				// The launching context's class name is sent, along with isrecord, so
				// ResultActivity knows it was opened from the record list.
				intent.putExtra("class",contexts.getClass().toString());
				contexts.startActivity(intent);
					}
			}

			// Parses a stored server response. A non-zero Result returns null after appending
			// FailInfo to error. Otherwise, the ids, the BaseInfo and ProductInfo arrays, the
			// optional ExInfo and the optional AddService block are copied into a new ProductInfo.
			// A JSONException at any step is logged, and the object filled up to that point is
			// returned.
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

						// Each top-level id is copied only when its key is present, so absent ids
						// keep ProductInfo's defaults.
						if (jsonObj.has("provienceid"))
							productInfo.provienceid = jsonObj
									.getInt("provienceid");
						if (jsonObj.has("authid"))
							productInfo.authid = jsonObj.getInt("authid");
						if (jsonObj.has("vendorid"))
							productInfo.vendorid = jsonObj.getInt("vendorid");
						if (jsonObj.has("typeid"))
							productInfo.typeid = jsonObj.getLong("typeid");
						if (jsonObj.has("productid"))
							productInfo.productid = jsonObj
									.getLong("productid");
						if (jsonObj.has("inspectid"))
							productInfo.inspectid = jsonObj.getInt("inspectid");
						if (jsonObj.has("inspectcode"))
							productInfo.inspectcode = jsonObj
									.getString("inspectcode");
						if (jsonObj.has("mcode"))
							productInfo.mcode = jsonObj.getString("mcode");

						JSONArray array = jsonObj.getJSONArray("BaseInfo");
						if (array == null) {
							productInfo = null;
						} else {
							productInfo.status = ProductInfo.ProductStatus
									.enumFromInt(HttpUtil.safeGetJsonInt(
											jsonObj, "Status"));
							// Status is stored twice: once as the ProductStatus enum and once as
							// the raw int.
							productInfo.Status = HttpUtil.safeGetJsonInt(
									jsonObj, "Status");
							productInfo.TagType = HttpUtil.safeGetJsonInt(
									jsonObj, "TagType");
							productInfo.SaleFlag = HttpUtil.safeGetJsonInt(
									jsonObj, "SaleFlag");
							productInfo.CoatCode = HttpUtil.safeGetJsonString(
									jsonObj, "CoatCode");
							productInfo.statusDesc = HttpUtil
									.safeGetJsonString(jsonObj, "StatusDesc");
							productInfo.IDType = HttpUtil.safeGetJsonInt(
									jsonObj, "IDType");

							// The same BaseInfo array feeds two lists: items holds plain
							// ProductInfoItem entries, and BaseInfo holds entries sorted by
							// display order.
							productInfo.items = parseProductInfoItems(array);
							productInfo.BaseInfo = parseProductBaseInfo(array);

							productInfo.tagType = ProductInfo._TagType
									.enumFromInt(HttpUtil.safeGetJsonInt(
											jsonObj, "TagType"));
							// ProductInfo is read with getJSONArray, which throws when the key is
							// absent, ending parsing through the catch below.
							array = jsonObj.getJSONArray("ProductInfo");
							productInfo.ProductInfo = parseProductInfoIntemsNew(
									array, productInfo);

							if (jsonObj.has("ExInfo")) {
								array = jsonObj.getJSONArray("ExInfo");
								productInfo.exInfo = parseProductExinfo(array,
										productInfo);
							}

							productInfo.CategoryType = HttpUtil
									.safeGetJsonInt(jsonObj, "CategoryType");

							// Once AddService is present, each of its sub-objects is fetched with
							// getJSONObject. If one is missing, the exception skips every later
							// assignment.
							if (jsonObj.has("AddService")) {
								JSONObject addService = jsonObj
										.getJSONObject("AddService");
								productInfo.ImageTextInfo.content = HttpUtil
										.safeGetJsonString(addService,
												"ImageTextInfo");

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
										.safeGetJsonString(section,
												"platform");

								section = addService
										.getJSONObject("GraphicIntro");
								productInfo._graphicIntro.content = HttpUtil
										.safeGetJsonString(section,
												"content");
								productInfo._graphicIntro.isdirect = HttpUtil
										.safeGetJsonInt(section, "isdirect");
								productInfo._graphicIntro.mode = HttpUtil
										.safeGetJsonInt(section, "mode");
								productInfo._graphicIntro.modulename = HttpUtil
										.safeGetJsonString(section,
												"modulename");
								productInfo._graphicIntro.resource = HttpUtil
										.safeGetJsonString(section,
												"resource");

								productInfo.CommentLevel = HttpUtil
										.safeGetJsonString(addService,
												"CommentLevel");

								productInfo.BestComment = HttpUtil
										.safeGetJsonString(addService, "BestComment");

								section = addService
										.getJSONObject("VendorIntro");
								productInfo._VendorIntro.content = HttpUtil
										.safeGetJsonString(section,
												"content");
								productInfo._VendorIntro.isdirect = HttpUtil
										.safeGetJsonInt(section, "isdirect");
								productInfo._VendorIntro.mode = HttpUtil
										.safeGetJsonInt(section, "mode");
								productInfo._VendorIntro.modulename = HttpUtil
										.safeGetJsonString(section,
												"modulename");
								productInfo._VendorIntro.resource = HttpUtil
										.safeGetJsonString(section,
												"resource");
								productInfo._VendorIntro.status = HttpUtil
										.safeGetJsonInt(section, "status");

								// Related products live inside VendorIntro. A bad entry stops the
								// loop but keeps the items already added.
								JSONArray relprods = section
										.getJSONArray("relprods");
								if (relprods != null) {
									try {
										for (int i = 0; i < relprods.length(); i++) {
											JSONObject obj = (JSONObject) relprods
													.get(i);
											Relprod item = new Relprod();
											item.image = HttpUtil
													.safeGetJsonString(obj,
															"image");
											item.name = HttpUtil
													.safeGetJsonString(obj,
															"name");
											item.url = HttpUtil
													.safeGetJsonString(obj,
															"url");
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
					Log.e("RecordListSwipeAdapter", e.getLocalizedMessage());
					e.printStackTrace();
				}
				return productInfo;
			}

			// 解析扩展信息为ArrayList<ExInfo>
			private ArrayList<ExInfo> parseProductExinfo(JSONArray array,
					ProductInfo pre) {
				ArrayList<ExInfo> resultArray = new ArrayList<ExInfo>();
				if (array != null) {
					try {
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = (JSONObject) array.get(i);
							ExInfo item = parseOneExt(obj, pre);
							if (item != null) {
								resultArray.add(item);
							}
						}
					} catch (JSONException e) {
					}
				}
				return resultArray;
			}

			// Besides building the entry, adds the value of any Attachment entry to pre.otherFile,
			// so that list fills as a side effect of parsing.
			private ExInfo parseOneExt(JSONObject obj, ProductInfo pre) {
				ExInfo item = null;
				if (obj == null) {
				} else {
					item = new ExInfo();
					item.key = HttpUtil.safeGetJsonString(obj, "key");
					item.text = HttpUtil.safeGetJsonString(obj, "text");
					item.value = HttpUtil.safeGetJsonString(obj, "value");
					item.type = HttpUtil.safeGetJsonInt(obj, "type");
					if ("Attachment".equals(item.key)) {
						pre.otherFile.add(item.value);
					}
				}
				return item;
			}

			// 解析项目明细为ArrayList<ProductInfoItem>
			private ArrayList<ProductInfoItem> parseProductInfoIntemsNew(
					JSONArray array, ProductInfo productInfo) {
				ArrayList<ProductInfoItem> resultArray = new ArrayList<ProductInfoItem>();
				if (array != null) {
					try {
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = (JSONObject) array.get(i);
							ProductInfoItem item = parseProductItemInfo(obj,
									productInfo);
							if (item != null) {
								resultArray.add(item);
							}
						}
					} catch (JSONException e) {
					}
				}
				return resultArray;
			}

			// 解析项目明细为ArrayList<ProductInfoItem>
			private ArrayList<ProductInfoItem> parseProductInfoItems(
					JSONArray array) {
				ArrayList<ProductInfoItem> resultArray = new ArrayList<ProductInfoItem>();
				if (array != null) {
					try {
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = (JSONObject) array.get(i);
							ProductInfoItem item = parseOneProductInfoItem(obj);
							if (item != null) {
								resultArray.add(item);
							}
						}
					} catch (JSONException e) {
					}
				}
				return resultArray;
			}

			public ProductInfoItem parseOneProductInfoItem(JSONObject obj) {
				ProductInfoItem item = null;
				if (obj == null) {
				} else {
					item = new ProductInfoItem();
					item.key = HttpUtil.safeGetJsonString(obj, "key");
					item.text = HttpUtil.safeGetJsonString(obj, "text");
					item.value = HttpUtil.safeGetJsonString(obj, "value");
					item.type = HttpUtil.safeGetJsonInt(obj, "type");
				}
				return item;
			}

			// Assigns display order by key: StatusDesc 1, Count 2 and ProductName 3. Only
			// StatusDesc also reads a color. Other keys keep the order a new BaseInfo starts with.
			public BaseInfo parseOneBaseInfo(JSONObject obj) {
				BaseInfo item = null;
				if (obj == null) {
				} else {
					item = new BaseInfo();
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
				}
				return item;
			}

			// Adds the value of a CNProofSample entry to chineseurl and the value of an
			// InspectReport entry to InspectReportUrl; every other field is read as in the
			// one-argument form.
			public BaseInfo parseOneBaseInfo(JSONObject obj,
					ProductInfo productInfo) {
				BaseInfo item = null;
				if (obj == null) {
				} else {
					item = new BaseInfo();
					item.key = HttpUtil.safeGetJsonString(obj, "key");
					item.text = HttpUtil.safeGetJsonString(obj, "text");
					item.value = HttpUtil.safeGetJsonString(obj, "value");
					item.type = HttpUtil.safeGetJsonString(obj, "type");
					item.url = HttpUtil.safeGetJsonString(obj, "url");

					if ("CNProofSample".equals(item.key)) {
						productInfo.chineseurl.add(item.value);
					}
					if ("InspectReport".equals(item.key)) {
						productInfo.InspectReportUrl.add(item.value);
					}
				}
				return item;
			}

			public ProductInfoItem parseProductItemInfo(JSONObject obj,
					ProductInfo productInfo) {
				ProductInfoItem item = null;
				if (obj == null) {
				} else {
					item = new ProductInfoItem();
					item.text = HttpUtil.safeGetJsonString(obj, "text");
					try {
						// A group without a data array logs the exception and is returned with an
						// empty data list, so it is still added by the caller.
						JSONArray array = obj.getJSONArray("data");
						for (int i = 0; i < array.length(); i++) {
							JSONObject entry = (JSONObject) array.get(i);
							BaseInfo items = parseOneBaseInfo(entry,
									productInfo);
							if (items != null) {
								item.data.add(items);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				return item;
			}

			// Reads every BaseInfo entry, then sorts ascending by order. Collections.sort is
			// stable, so entries with equal order keep the server's sequence. For example,
			// ProductName(3), StatusDesc(1) and Count(2) come out as StatusDesc, Count,
			// ProductName. If an element fails to parse, the items read so far are returned
			// unsorted.
			public ArrayList<BaseInfo> parseProductBaseInfo(JSONArray array) {
				ArrayList<BaseInfo> resultArray = new ArrayList<BaseInfo>();
				if (array != null) {
					try {
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = (JSONObject) array.get(i);
							BaseInfo item = parseOneBaseInfo(obj);
							if (item != null) {
								resultArray.add(item);
							}
						}
					} catch (JSONException e) {
						return resultArray;
					}

					// 按order字段排序
					Collections.sort(resultArray, new Comparator() {
						public int compare(Object arg0, Object arg1) {
							int x = ((BaseInfo) arg0).order;
							int y = ((BaseInfo) arg1).order;
							// Plain subtraction of orders, which stay small fixed values here.
							return x - y;
						}
					});

				}
				return resultArray;
			}

		});
		// The holder is stored as the row's tag, though each call builds a new one.
		_view.setTag(holder);

		return _view;
	}

	/**
	 * Keeps the views found in one inflated row together, so the click listeners can reach the
	 * checkbox and image.
	 */
	class ViewHolder {
		TextView title;
		TextView status;
		TextView date;
		ImageView _image;
		RelativeLayout _re;
		CheckBox _boxBox;
	}

}
