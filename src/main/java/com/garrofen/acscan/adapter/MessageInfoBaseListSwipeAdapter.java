/*
 * Shows stored messages as list rows with a thumbnail, name, description and a relative timestamp,
 * and turns row taps into either selection changes or navigation. getView builds each row from the
 * objects list. MessageActivity.isedit decides whether a tap toggles a checkbox or opens a detail
 * screen. After each toggle, the Checckbox callback is told whether every item is now checked.
 * Thumbnails go through the shared ImageLoader singleton, configured once per adapter and fetched
 * at a size derived from 88 by 94 dip. The adapter must be built with a MessageActivity context,
 * and the callback must be set before rows are tapped.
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
import android.widget.CheckBox;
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
import com.garrofen.acscan.activity.BrowserNewZiXuanActivity;
import com.garrofen.acscan.activity.MessageActivity;
import com.garrofen.acscan.activity.ResultActivity;
import com.garrofen.acscan.db.MessageInfoBase;
import com.garrofen.acscan.util.Constants;
import com.garrofen.acscan.util.DensityUtil;
import com.garrofen.acscan.util.ProductInfo;
import com.garrofen.acscan.util.ProductJosnUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MessageInfoBaseListSwipeAdapter extends ArrayAdapter<MessageInfoBase> {

	/**
	 * Backing list for getCount, getItem and getView, used in place of ArrayAdapter's own storage;
	 * each item's ischeck field holds that row's selection state.
	 */
	private List<MessageInfoBase> objects = new ArrayList<MessageInfoBase>();
	private Context contexts;
	private LayoutInflater mInflater;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	/**
	 * Guards initImageLoader so the loader configuration is built only once per adapter instance.
	 */
	private boolean loaded = false;
	
	private MessageActivity _messActivity;
	
	public MessageInfoBaseListSwipeAdapter(Context context,
			int textViewResourceId) {
		super(context, textViewResourceId);

		contexts = context;
		// The cast throws ClassCastException for any other kind of context; the activity's isedit
		// flag is read on every row build and every row click.
		_messActivity = (MessageActivity) context;
		mInflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Missing or failed images show the nomessage drawable; RGB_565 uses two bytes per pixel
		// instead of four and drops alpha.
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.nomessage)
		.showImageOnFail(R.drawable.nomessage)
		.resetViewBeforeLoading(true)
		.cacheOnDisc(true)
		.cacheInMemory(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new FadeInBitmapDisplayer(300)).build();
		
		imageLoader = ImageLoader.getInstance();
		initImageLoader(context);
	}
	
	/**
	 * Receives checkSelected() after each selection change; both click handlers call it without a
	 * null check, so it must be set before rows are tapped.
	 */
	private Checckbox _cChecckbox;
	
	

	public Checckbox get_cChecckbox() {
		return _cChecckbox;
	}

	public void set_cChecckbox(Checckbox _cChecckbox) {
		this._cChecckbox = _cChecckbox;
	}

	/**
	 * Stores the caller's list by reference, so later edits to that list are seen on the next
	 * getCount or getView.
	 */
	public void setObjects(List<MessageInfoBase> objects) {
		this.objects = objects;
	}

	@Override
	public int getCount() {
		return objects.size();
	}

	@Override
	public MessageInfoBase getItem(int position) {
		return objects.get(position);
	}

	public List<MessageInfoBase> getObjects() {
		return objects;
	}
	
	/**
	 * Builds a thumbnail request URL. A path starting with "/" gets a fixed server host prepended,
	 * then width and height query parameters are added as the pixel equivalents of 88 and 94 dip.
	 * For "/img/a.png" the result is host + "/img/a.png?w=" + width + "&h=" + height. A URL
	 * already containing "?" gets "&w=" instead of "?w=".
	 */
	private String getSmallImageUrl(String rawUrl) {
    	StringBuffer sb = new StringBuffer();
    	
    	if(rawUrl.startsWith("/")) {
    		sb.append("http://appserver.example");
    	}
    	
    	sb.append(rawUrl);
    	
    	if(rawUrl.contains("?")) {
    		sb.append("&w=");
    	} else {
    		sb.append("?w=");
    	}
    	
    	sb.append(DensityUtil.dip2px(contexts, 88));
    	sb.append("&h=");
    	sb.append(DensityUtil.dip2px(contexts, 94));
    	
    	return sb.toString();
	}	
	
	/**
	 * Only the first call per adapter configures the ImageLoader singleton; the lowered thread
	 * priority and LIFO ordering make the most recently requested rows load first.
	 */
	public void initImageLoader(Context context) {
		if(!loaded) {
			loaded = true;
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
					context).threadPriority(Thread.NORM_PRIORITY - 2)
					.denyCacheImageMultipleSizesInMemory()
					.discCacheFileNameGenerator(new Md5FileNameGenerator())
					.tasksProcessingOrder(QueueProcessingType.LIFO)
					.writeDebugLogs() // Remove for release app
					.build();
			// Initialize ImageLoader with configuration.
			ImageLoader.getInstance().init(config);
		}
	}


	class ViewHolder {

		RelativeLayout _re;
		ImageView _image;
		TextView title;
		TextView status;
		TextView date;
	}
	
	/**
	 * Returns true only if every item's ischeck is true, stopping at the first unchecked item; an
	 * empty list yields true.
	 */
	public boolean checkSelected(){
		boolean allcheckeds=true;
		for(int i=0;i<objects.size();i++){
			allcheckeds=objects.get(i).ischeck;
			if(allcheckeds==false){
				break;
			}
		}
		return allcheckeds;
	}
	/**
	 * Returns true if at least one item is checked; unlike checkSelected it scans the whole list,
	 * and an empty list yields false.
	 */
	public boolean isSelected(){
		boolean anyChecked=false;
		for(int i=0;i<objects.size();i++){
			if(objects.get(i).ischeck){
				anyChecked=true;
			}
		}
		return anyChecked;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// A fresh row is inflated on every call and convertView is ignored, so no view state from
		// another position can carry over.
		View row = mInflater.inflate(R.layout.record_message, parent, false);
		
		ImageView imageView=(ImageView) row.findViewById(R.id.imageid);
		
		TextView _textv=(TextView) row.findViewById(R.id.productname);
		
		TextView _texttime=(TextView) row.findViewById(R.id.timedate);
		
		TextView _maisu=(TextView) row.findViewById(R.id.miaosu);
		
		final CheckBox _cBox=(CheckBox) row.findViewById(R.id.cb);
		
		if(!_messActivity.isedit){
			_cBox.setVisibility(View.GONE);
		}else{
			_cBox.setVisibility(View.VISIBLE);
		}
		
		RelativeLayout _reLayout=(RelativeLayout) row.findViewById(R.id.messageclick);
		
		final MessageInfoBase infoBase=objects.get(position);
		
		_cBox.setChecked(infoBase.ischeck);
		_cBox.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Writes the new state back into the item so it survives the next getView, then
				// reports whether all items are now checked.
				objects.get(position).ischeck=((CheckBox)v).isChecked();
				
				_cChecckbox.checked(checkSelected());
			}
		});
		
		
		_texttime.setText(showTime(infoBase.updatetime));
		
		
		// Type 2 messages get a fixed description label instead of the layout default.
		if(objects.get(position).type==2){
			_maisu.setText("查询详情");
		}
		
		// An empty imgeurl skips loading; a null one passes this test and reaches
		// getSmallImageUrl.
		if(!"".equals(infoBase.imgeurl)&&imageView!=null){
			// Captured before loading: the layout width in pixels that the thumbnail is scaled to.
			final float widthlay = imageView.getLayoutParams().width;
        	imageLoader.displayImage(getSmallImageUrl(infoBase.imgeurl), imageView, options, new SimpleImageLoadingListener() {
    			@Override
    			public void onLoadingStarted(String imageUri, View view) {
    			}

    			@Override
    			public void onLoadingFailed(String imageUri, View view,
    					FailReason failReason) {
    			}

    			@Override
    			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
    				int width = loadedImage.getWidth();
    				int height = loadedImage.getHeight();
    				// Takes the larger of the two ratios so the bitmap's shorter side ends up
    				// equal to widthlay. For widthlay 200 and a 400x100 bitmap, the ratios are 0.5
    				// and 2, so the bitmap is scaled by 2 to 800x200.
    				float sl = widthlay / width;
    				float sl2 = widthlay / height;
    				float slmax = sl > sl2 ? sl : sl2;
    				Matrix matrix = new Matrix(); 
    		        matrix.postScale(slmax, slmax); //长和宽放大缩小的比例
    		        Bitmap resizeBmp = Bitmap.createBitmap(loadedImage,0,0,loadedImage.getWidth(),loadedImage.getHeight(),matrix,true);
    		        imageView.setImageBitmap(resizeBmp);
    			}
    		});
		}
		
		_textv.setText(infoBase.productname);
		
		if(infoBase.ischeck){
			_cBox.setChecked(true);
		}
		
		_reLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// In edit mode, a tap anywhere on the row toggles the same selection as the
				// checkbox.
				if(_messActivity.isedit){
					_cBox.setChecked(!_cBox.isChecked());
					objects.get(position).ischeck=_cBox.isChecked();
					_cChecckbox.checked(checkSelected());
				}else{
					
					// Type 2 opens the message detail page by id in the in-app browser. Other
					// types open ResultActivity with the product parsed from the stored JSON, and
					// type 1 also adds the isbarcode flag.
					if(objects.get(position).type==2){
						String url=Constants.URL+"/get_info.action?id="+objects.get(position).id;
						
						Intent intent=new Intent();
						intent.putExtra("url", url);
						intent.putExtra("name", "消息");
						intent.putExtra("first", true);
						intent.setClass(contexts, BrowserNewZiXuanActivity.class);
						contexts.startActivity(intent);
						
					}else{
						Intent intent=new Intent();
						StringBuilder errorSb=new StringBuilder();
						// Parse errors are collected into errorSb, which is not read afterwards;
						// productInfo is passed on exactly as returned.
						ProductInfo productInfo=ProductJosnUtil.parseJSON(infoBase.productinfo, errorSb);
						if(objects.get(position).type==1){
							intent.putExtra("isbarcode", true);
						}
						intent.setClass(contexts, ResultActivity.class);
						intent.putExtra("productInfoId", objects.get(position).productid);
						intent.putExtra("productInfo", productInfo);
						intent.putExtra("isrecord", true);
						intent.putExtra("ismessage", true);
						intent.putExtra("class", contexts.getClass().toString());
						contexts.startActivity(intent);
					}
				}
				
			}
		});


		return row;
	}

	/**
	 * Formats a millisecond timestamp. Anything after midnight today shows as zero-padded "HH:mm",
	 * with a morning prefix before 12:00 and an afternoon prefix otherwise. Earlier times show as
	 * "MM-dd HH:mm".
	 */
	private String showTime(long time) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date dateValue = new Date(time);
		
        // Both calendars start at the current time; copying the date from current and zeroing
        // hour, minute and second leaves today at the start of the current day, with milliseconds
        // not cleared.
        Calendar today = Calendar.getInstance();//今天  
        Calendar current = Calendar.getInstance();//当前时间  
       
        today.set(Calendar.YEAR, current.get(Calendar.YEAR));  
        today.set(Calendar.MONTH, current.get(Calendar.MONTH));  
        today.set(Calendar.DAY_OF_MONTH, current.get(Calendar.DAY_OF_MONTH));  
        //  Calendar.HOUR——12小时制的是时间; Calendar.HOUR_OF_DAY——24小时制的是时间;  
        today.set( Calendar.HOUR_OF_DAY, 0);  
        today.set( Calendar.MINUTE, 0);  
        today.set( Calendar.SECOND, 0);  
        String result = null;
        // Future timestamps also pass this test and are shown in the today format.
        if (today.getTimeInMillis() < time) {
			// 是今天
        	int Hour=dateValue.getHours();
        	int min=dateValue.getMinutes();
        	
        	String hours="";
        	if(Hour<10){
        		hours="0"+Hour;
        	}else{
        		hours=String.valueOf(Hour);
        	}
        	
        	String mins="";
        	if(min<10){
        		mins="0"+min;
        	}else{
        		mins=String.valueOf(min);
        	}
        	if(Hour<12){
        		result="上午 "+hours+":"+mins;
        	}else{
        		result="下午 "+hours+":"+mins;
        	}
		} else {
        	result = format.format(dateValue);
        	// Dropping the first five characters of a "yyyy-MM-dd HH:mm" string removes the year
        	// and its hyphen, leaving "MM-dd HH:mm".
        	result=result.substring(5, result.length());
		}
		
		return result;
	}

}
