/*
 * Lists ChDataRecord rows from its own list, which setObjects replaces, while getCount and getItem
 * read that list instead of ArrayAdapter's storage. getView builds a fresh row on every call,
 * fills the shortened name, position and creation time, opens ChRecordInfoActivity with the record
 * on a row click, and loads a thumbnail through the shared Universal Image Loader. The constructor
 * sets the display options and configures the loader before any row is drawn. Loaded images are
 * rescaled so their shorter side matches the image view's declared width.
 */
package com.garrofen.acscan.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.garrofen.acscan.activity.ChRecordInfoActivity;
import com.garrofen.acscan.entity.ChDataRecord;
import com.garrofen.acscan.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class JdRecordListSwipeAdapter extends ArrayAdapter<ChDataRecord> {
	/**
	 * Starts empty, so the count is 0 until setObjects is called.
	 */
	private List<ChDataRecord> objects = new ArrayList<ChDataRecord>();

	class ViewHolder {
		TextView title;
		TextView status;
		TextView date;
		ImageView _image;
		RelativeLayout _re;

	}
	
	/**
	 * Guards the loader setup once per adapter instance only.
	 */
	private boolean loaded = false;

	private LayoutInflater mInflater;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private Context contexts;

	/**
	 * @param context
	 * @param textViewResourceId
	 */
	public JdRecordListSwipeAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
		contexts = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		 // A missing or failed image falls back to the app icon; images are cached in memory and
		 // on disk, decoded as RGB_565 (two bytes per pixel) and faded in over 300 ms.
		 options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.icon)
		.showImageOnFail(R.drawable.icon)
		.resetViewBeforeLoading(true)
		.cacheOnDisc(true)
		.cacheInMemory(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new FadeInBitmapDisplayer(300))
		.build();
		imageLoader = ImageLoader.getInstance();
		initImageLoader(context);
	}

	/**
	 * Only swaps the reference; the list redraws after the caller calls notifyDataSetChanged.
	 */
	public void setObjects(List<ChDataRecord> objects) {
		this.objects = objects;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		return objects.size();
	}

	/* (non-Javadoc)
	 * @see android.widget.ArrayAdapter#getItem(int)
	 */
	@Override
	public ChDataRecord getItem(int position) {
		return objects.get(position);
	}

	public List<ChDataRecord> getObjects() {
		return objects;
	}

	/**
	 * 将网络图片地址转为缩略图地址
	 * 
	 * @param rawUrl
	 * @return
	 */
	private String getSmallImageUrl(String rawUrl) {
		// Null gives an empty string; paths starting with "/" get the server host prefixed.
		if (rawUrl == null)
			return "";

		StringBuffer sb = new StringBuffer();
		if (rawUrl.startsWith("/")) {
			sb.append("http://appserver.example");
		}
		sb.append(rawUrl);

		// 如果已经存在其它参数
		if (rawUrl.contains("?"))
			sb.append("&w=");
		else
			sb.append("?w=");

		sb.append(DensityUtil.dip2px(contexts,88));
		sb.append("&h=");
		sb.append(DensityUtil.dip2px(contexts,94));

		return sb.toString();
	}

	/**
	 *  初始话 UniversalImageLoader 参数.
	 * @param context
	 */
	public void initImageLoader(Context context) {
		if (!loaded) {
			loaded = true;
			// Loader threads run below normal priority, the memory cache keeps one size per image,
			// disk files are named by MD5, and LIFO order loads the latest requests first.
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

	/* (non-Javadoc)
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		ViewHolder holder;
		// view is null here, so this branch runs on every call and inflates a new row with a new
		// holder.
		if (null == view) {
			view = mInflater.inflate(R.layout.record_jhrow, parent, false);
			holder = new ViewHolder();
			holder.title = (TextView) view.findViewById(R.id.productname);
			holder.status = (TextView) view.findViewById(R.id.status);
			holder.date = (TextView) view.findViewById(R.id.recorddate);
			holder._image = (ImageView)view.findViewById(R.id.imageid);
			// Read before loading so the completion callback can scale the bitmap to this width.
			float widthlay = holder._image.getLayoutParams().width;
			holder._re = (RelativeLayout) view.findViewById(R.id.noticelayRow);
			ChDataRecord dc = getItem(position);
			String name = dc.getProductname();
			// Names over 22 characters keep their first 21 plus "...", so a 30-character name
			// shows as 24.
			if(name.length()>22)
			{
				name=name.substring(0, 21)+"...";
			}
			holder.title.setText(name);
			holder.status.setText(dc.getUposition());
			holder.date.setText(dc.getCreatetime());
			final ViewHolder _holder=holder;
			holder._re.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(contexts, ChRecordInfoActivity.class);
					// The record is passed whole as an extra for the detail screen.
					intent.putExtra("productInfo", dc);
					contexts.startActivity(intent);
				}
			});
			
			// A thumbnail is requested only when labelproof is neither null nor empty.
			if(!(dc.getLabelproof() == null||"".equals(dc.getLabelproof()))){
				
				imageLoader.displayImage(getSmallImageUrl(dc.getLabelproof()), holder._image, options, new SimpleImageLoadingListener(){
				@Override public void onLoadingStarted(String imageUri, View view) { }
				
				@Override
				public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) { }
				
				@Override
				public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage)
				{
					int width= loadedImage.getWidth();
					int height= loadedImage.getHeight();
					
					// Taking the larger ratio makes the shorter side reach widthlay: with widthlay
					// 100 and a 200×400 bitmap, 0.5 beats 0.25, giving 100×200.
					float sl1=widthlay/width;
					float sl2=widthlay/height;
					float slmax;
					if(sl1>sl2)
					{
						slmax=sl1;
					}else {
						slmax=sl2;
					}
					Matrix matrix = new Matrix();  
					matrix.postScale(slmax, slmax); //长和宽放大缩小的比例  
					// Builds a new filtered, scaled copy instead of changing the cached bitmap.
					Bitmap resizeBmp = Bitmap.createBitmap(loadedImage,0,0,loadedImage.getWidth(),loadedImage.getHeight(),matrix,true); 
					_holder._image.setImageBitmap(resizeBmp);
					}
				});
			}			
			
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		
		
		return view;
	}

}
