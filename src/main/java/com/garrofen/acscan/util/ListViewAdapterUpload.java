/*
 * Builds the rows of the upload screen's list from a mixed list of ProductInfo and TitleBar
 * objects. For each ProductInfo or TitleBar item, getView inflates a new row, walks the item's
 * entries and appends one horizontal LinearLayout per shown entry to the row's container. For a
 * ProductInfo, a LabelProof entry is loaded as a thumbnail through the ImageLoader singleton,
 * which the constructor configures via initImageLoader before any row is drawn. Tapping the row
 * image opens a gallery activity. The hosting context must be an UploadActivity, since the
 * constructor casts it.
 */
package com.garrofen.acscan.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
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
import com.garrofen.acscan.activity.ImageGalleryActivity;
import com.garrofen.acscan.activity.ImageGalleryBgActivity;
import com.garrofen.acscan.activity.UploadActivity;

import java.util.ArrayList;
import java.util.List;

public class ListViewAdapterUpload extends BaseAdapter{
	/**
	 * Holds ProductInfo and TitleBar items in display order; getCount, getItem and getView read
	 * whatever list this field currently references.
	 */
	private ArrayList<Object> list=new ArrayList<Object>();
	private Context context;
	private DisplayImageOptions options;
	private UploadActivity _acticy;
	private ImageLoader imageLoader;
	/**
	 * Guards initImageLoader so this adapter instance configures the global ImageLoader at most
	 * once.
	 */
	private boolean loaded=false;
	private boolean isfirst=true;
	public ListViewAdapterUpload(Context context){
		this.context=context;
		// Throws ClassCastException unless the context is an UploadActivity; the cast activity is
		// later used for toasts and to launch the gallery.
		_acticy=(UploadActivity) context;
		 // Thumbnails are cached in memory only, not on disc, and decoded as RGB_565, which uses
		 // half the bytes per pixel of ARGB_8888. Each view is cleared before loading, images fade
		 // in over 300 ms, and R.drawable.icon is shown for an empty URI or a failed load.
		 options = new DisplayImageOptions.Builder()
		    .showImageForEmptyUri(R.drawable.icon)
			.showImageOnFail(R.drawable.icon)
			.resetViewBeforeLoading(true) 
			.cacheOnDisc(false)
			.cacheInMemory(true) 
			.imageScaleType(ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.displayer(new FadeInBitmapDisplayer(300))
			.build();
		 
		// getInstance returns the process-wide singleton, so the configuration set in
		// initImageLoader applies to every user of the loader.
		imageLoader= ImageLoader.getInstance();
		initImageLoader(context);
	}
	
	// 初始化图片加载上传图片
	public void initImageLoader(Context context) {
		if(!loaded){
			loaded=true;
		// LIFO queueing starts the most recently requested image first, and loader threads run
		// below normal priority; disc cache file names are MD5 hashes of the URI.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
			.threadPriority(Thread.NORM_PRIORITY - 2)
			.denyCacheImageMultipleSizesInMemory()
			.discCacheFileNameGenerator(new Md5FileNameGenerator())
			.tasksProcessingOrder(QueueProcessingType.LIFO)
			.writeDebugLogs()
			.build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
		}
	}
	
	
	public ArrayList<Object> getList() {
		return list;
	}
	/**
	 * Replaces the backing list by reference, so later edits to the passed list become visible
	 * after notifyDataSetChanged.
	 */
	public void setList(ArrayList<Object> list) {
		this.list = list;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so an id matches an item only while the list order stays
		// the same.
		return position;
	}
	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Object obj=getItem(position);
		// Bottom margin shared by every text row, read once per call.
		int textMargin=(int)context.getResources().getDimensionPixelSize(R.dimen.result_text_margin);
		Resources resource = context.getResources();
		// csl is the default text color, cs2 marks passing results and cs3 marks failing, recalled
		// or expired ones.
		ColorStateList csl = resource.getColorStateList(R.color.maincolor);
		ColorStateList cs2 = resource.getColorStateList(R.color.titlebar);
		ColorStateList cs3 = resource.getColorStateList(R.color.redn);
		if(obj instanceof ProductInfo){
			  // A fresh layout is inflated instead of reusing convertView, because rows are built
			  // by appending children, and a reused row would keep the previous item's children.
			  convertView = LayoutInflater.from(context).inflate(R.layout.list_nproductinfoitem, null);
			  final LinearLayout _layout=(LinearLayout) convertView.findViewById(R.id.TextInfo);
			  TextView productName=(TextView) convertView.findViewById(R.id.productName);
			  String imageurls="";
			  boolean isMulti=false;
			 List<BaseInfo>  base=((ProductInfo) obj).BaseInfo;
			 final ImageView _image=(ImageView)convertView.findViewById(R.id.LabelProof);
			 // Only entries with type "1" become text rows. Image entries are matched by key only
			 // when their type is not "1", because the type test comes first in this chain.
			 for(int i=0;i<base.size();i++)
			 {
				 String _type=base.get(i).type;
				 if("1".equals(_type))
				 {
					 if("商品名称".equals(base.get(i).text))
					 {
						 String name=base.get(i).value;
						 // Names longer than 22 characters keep their first 21 plus "...": a
						 // 30-character name displays as 24 characters, while a 22-character name
						 // is shown whole.
						 if(name.length()>22)
					      name=name.substring(0,21)+"...";
						 productName.setText(name);
					 }
					 else if("CountMsg".equals(base.get(i).key)){
						    
					 }
					 else
					{
						LinearLayout viewLayout = new LinearLayout(context);
						LayoutParams params= new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
						viewLayout.setLayoutParams(params);
						// The query-count row puts text and value into one TextView with a "次"
						// suffix; for example, value 3 gives "查询次数 :    3次".
						if("查询次数".equals(base.get(i).text))
						{
							TextView keyView = new TextView(context);
							
							keyView.setText(base.get(i).text+" :    "+base.get(i).value+"次");
							keyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
							keyView.setTextColor(csl);
							LayoutParams params1= new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
							params1.setMargins(0, 0, 0, textMargin);
							params1.weight=4;
							keyView.setLayoutParams(params1);
							viewLayout.addView(keyView);
						}
						else
						{
						TextView valueView = new TextView(context);		
						valueView.setText(base.get(i).value);
						valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
						LayoutParams params1= new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
						params1.weight=2;
						// Both passing values are shown as "经检验检疫放行" in cs2; the three failing
						// values keep their own text and are shown in cs3.
						if("合格".equals(base.get(i).value.trim())||"经检验检疫放行".equals(base.get(i).value.trim()))
						{
							valueView.setTextColor(cs2);	
							valueView.setText("经检验检疫放行");
						}
						else if("不合格".equals(base.get(i).value.trim())||"紧急召回".equals(base.get(i).value.trim()) || "正规商品(过期)".equals(base.get(i).value.trim()))
						{
							valueView.setTextColor(cs3);	
						}
						else
						{
							valueView.setTextColor(csl);	
						}
						// A non-blank hex color on the entry overrides the status color, because
						// it is applied last.
						if(base.get(i).color!=null&&!"".equals(base.get(i).color.trim()))
						{
						    valueView.setTextColor(ColorUtil.HextoColor(base.get(i).color.trim()));
						}
						params1.setMargins(0, 0, 0, textMargin);
						valueView.setLayoutParams(params1);
						viewLayout.addView(valueView);
						}
						_layout.addView(viewLayout);
					}
					
				 }
				 else if("LabelProof".equals(base.get(i).key))
				 {
					
					// The ImageView's layout width in pixels is the scaling target; it is read
					// before loading starts and is captured by the listener.
					final float widthlay=_image.getLayoutParams().width;
					 ArrayList<String> url=new ArrayList<String>();
					 url.add(base.get(i).value);
					 // imageurls keeps the raw value, not the thumbnail URL, for the full-size
					 // gallery on tap.
					 imageurls=base.get(i).value;
					 _image.getLayoutParams();
					 ProgressBar spinner = (ProgressBar)	convertView.findViewById(R.id.progress);
					 // The request uses the thumbnail URL from getSmallImageUrl; the spinner is
					 // shown when loading starts and hidden on both failure and completion.
					 imageLoader.displayImage(getSmallImageUrl(base.get(i).value),
								 _image,
								 options,
								 new SimpleImageLoadingListener() {
								 @Override
								 public void onLoadingStarted(String imageUri, View view) {
								 spinner.setVisibility(View.VISIBLE);
								 }
								 @Override
								 public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
								 spinner.setVisibility(View.GONE);
							    }
								 @SuppressWarnings("deprecation")
								@Override
								 public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
									 spinner.setVisibility(View.GONE);
									 int width=loadedImage.getWidth();
									 int height=loadedImage.getHeight();
									 // Taking the larger ratio makes the bitmap's shorter side
									 // widthlay pixels. With widthlay 200 and a 400x100 bitmap, sl
									 // is 0.5, sl2 is 2 and slmax is 2, so the scaled bitmap is
									 // 800x200.
									 float sl=widthlay/width;
									 float sl2=widthlay/height;
									 float slmax=0;
									 if(sl>sl2)
									 {
										 slmax=sl;
									 }
									 else
									 {
										 slmax=sl2;
									 }
									 Matrix  matrix = new Matrix();
									 matrix.postScale(slmax, slmax);
									 // The matrix is applied with filtering, and the scaled copy
									 // replaces the bitmap the loader displayed.
									 final Bitmap resizeBmp = Bitmap.createBitmap(loadedImage, 0, 0,
											 loadedImage.getWidth(), loadedImage.getHeight(), matrix, true);
									 _image.setImageBitmap(resizeBmp);
								 }
					 });
				
				
				 }
				 else if("MultiLabelProof".equals(base.get(i).key))
				 {
					    // This entry's url field, not its value, supplies the gallery URL, and
					    // isMulti becomes the flag passed to ImageGalleryBgActivity.
					    imageurls=base.get(i).url;
					    isMulti=true;
				 }
				
			 }
			 // The last image entry in BaseInfo order decides the URL, and isMulti stays true once
			 // any MultiLabelProof entry has been seen; these final copies let the click listener
			 // capture both.
			 final String dxresult = imageurls;
			 final boolean sdresult=isMulti;
			 _image.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// With no image URL, a tap only shows a centered "暂无图片" toast.
						if (dxresult == null || "".equals(dxresult)) {
							ToastUtil.showToastCenter(_acticy, "暂无图片",
									Toast.LENGTH_LONG);
						} else {
							startImagePagerDoinActivity(dxresult, _acticy,sdresult);
						}
					}

				});
			  return convertView;
		}
		//商品信息标题
		if(obj instanceof TitleBar)
		{
			 convertView = LayoutInflater.from(context).inflate(R.layout.list_upbaseinfoitem, null);
			 final LinearLayout _baseInfoLayout=(LinearLayout) convertView.findViewById(R.id.baseinfo);
			 View vibase = LayoutInflater.from(context).inflate(R.layout.list_baseinfoname, null);                                        
			 TextView tcer=(TextView) vibase.findViewById(R.id.baseinfoname);
			 tcer.setText((((TitleBar) obj).text));
			 LayoutParams params1= new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			 // Each data entry whose type is not "2" becomes a row: its text has weight 3 and a 20
			 // px left margin, and its value has weight 2.
			 for(int i=0;i<((TitleBar) obj).data.size();i++)
			 {
					if(!"2".equals(((TitleBar) obj).data.get(i).type))
					{
						
						LinearLayout viewLayout = new LinearLayout(context);
						LayoutParams params= new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
						viewLayout.setLayoutParams(params);
						TextView keyView = new TextView(context);	
						keyView.setText((((TitleBar) obj).data.get(i).text));
						keyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
						keyView.setTextColor(context.getResources().getColor(R.color.textcolor));
						LayoutParams params31= new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
						params31.weight=3;
						params31.setMargins(20, 0, 0, textMargin);
						keyView.setLayoutParams(params31);
						viewLayout.addView(keyView);
						TextView valueView = new TextView(context);		
						valueView.setText((((TitleBar) obj).data.get(i).value));
						valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
						LayoutParams params41= new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
						params41.weight=2;
						params41.setMargins(0, 0, 0, textMargin);
						valueView.setLayoutParams(params41);
						valueView.setTextColor(context.getResources().getColor(R.color.tcolor));
						viewLayout.addView(valueView);
						_baseInfoLayout.addView(viewLayout);	
					}
			 }
			
		}
		
		// For any other item type, the convertView passed in is returned unchanged, and it may be
		// null.
		return convertView;
	}
	/**
	 * Appends without notifying; the list shows the new item only after notifyDataSetChanged.
	 */
	public void addList(Object obj)
	{
		list.add(obj);
	}
	
	/**
	 * A URL starting with "/" gets the app server host prefixed. The w and h parameters are then
	 * added after "&" if the URL already has a "?", otherwise after "?". For example, "/p/a.jpg"
	 * becomes the host, "/p/a.jpg?w=", the pixel size DensityUtil gives for 88 dp, "&h=", and the
	 * pixel size for 94 dp.
	 */
	private String getSmallImageUrl(String imageUrl) {
		StringBuffer sb = new StringBuffer();
		if (imageUrl.startsWith("/")) {
			sb.append("http://appserver.example");
		}
		sb.append(imageUrl);
		if (imageUrl.contains("?")) {
			sb.append("&w=");
		} else {
			sb.append("?w=");
		}
		sb.append(DensityUtil.dip2px(context, 88));
		sb.append("&h=");
		sb.append(DensityUtil.dip2px(context, 94));
		return sb.toString();
	}
	private void startImagePagerActivity(ArrayList<String> imageUrls,
			Activity activity) {
		// Does nothing for an empty list; otherwise opens ImageGalleryActivity at index 0 with the
		// URLs.
		if (!imageUrls.isEmpty()) {
			String[] urls = imageUrls.toArray(new String[1]);
			ImageGalleryActivity.startActivity(activity, urls, 0);
		}
	}
	
	private void startImagePagerDoinActivity(String imageUrls,
			Activity activity,boolean result) {
			// Passes one URL string and the isMulti flag to ImageGalleryBgActivity, starting at
			// index 0.
			ImageGalleryBgActivity.startActivity(activity, imageUrls, 0,result);
	}
  
}
