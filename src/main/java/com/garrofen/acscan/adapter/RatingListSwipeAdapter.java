/*
 * Shows user ratings as rows with a star count, a masked or plain user name, a comment and a
 * day-only date. getView inflates record_rating afresh for each position and fills it from the
 * Rate returned by getItem, which reads the list passed to setObjects.
 */
package com.garrofen.acscan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrofen.acscan.R;
import com.garrofen.acscan.entity.Rate;
import com.garrofen.acscan.util.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class RatingListSwipeAdapter extends ArrayAdapter<Rate> {

	private List<Rate> objects = new ArrayList<Rate>();
	private Context contexts;
	private LayoutInflater mInflater;
	private boolean loaded = false;
	/**
	 * Used both to parse createtime and to reformat it, so only the date part reaches the screen.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

	public RatingListSwipeAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);

		contexts = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	public void setObjects(ArrayList<Rate> objects) {
		this.objects = objects;
	}

	@Override
	public int getCount() {
		return objects.size();
	}

	@Override
	public Rate getItem(int position) {
		return objects.get(position);
	}

	public List<Rate> getObjects() {
		return objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = mInflater.inflate(R.layout.record_rating, parent, false);
		Rate _rate=getItem(position);
		

		
		ImageView img1=(ImageView) view.findViewById(R.id.image_1);
		ImageView img2=(ImageView) view.findViewById(R.id.image_2);
		ImageView img3=(ImageView) view.findViewById(R.id.image_3);
		ImageView img4=(ImageView) view.findViewById(R.id.image_4);
		ImageView img5=(ImageView) view.findViewById(R.id.image_5);
		
		ImageView[] _imaImageViews={img1,img2,img3,img4,img5};
		
		TextView commTextView=(TextView) view.findViewById(R.id.rateinfobaks);
		TextView username=(TextView) view.findViewById(R.id.ratenamebak);
		TextView date=(TextView) view.findViewById(R.id.ratedatebak);
		
		// Makes the first levelscore of the five star views visible; levelscore must be at most 5
		// or the array index throws, and zero or a negative value changes none.
		for(int i=0;i<_rate.levelscore;i++){
			_imaImageViews[i].setVisibility(View.VISIBLE);
		}
		
		// Prefers uname, falls back to username, and leaves the name empty if both are null or
		// empty.
		String showname="";
		if(_rate.uname!=null&&!"".equals(_rate.uname)){
			if(Util.isMobile(_rate.uname)){
				// Masks four characters in the middle of a name that Util.isMobile accepts. For an
				// 11-character value, left is 7 and right is 3, so the first 3 characters are
				// shown, then "****", then the last 4.
				int left=_rate.uname.length()-4;
				int right=left/2;
				showname=_rate.uname.substring(0, right)+"****"+_rate.uname.substring(right+4, _rate.uname.length());
			}else{
				showname=_rate.uname;
			}
		}else if(_rate.username!=null&&!"".equals(_rate.username)){
			if(Util.isMobile(_rate.username)){
				int left=_rate.username.length()-4;
				int right=left/2;
				showname=_rate.username.substring(0, right)+"****"+_rate.username.substring(right+4, _rate.username.length());
			}else{
				showname=_rate.username;
			}
		}

		
		// A null comment is cleared explicitly.
		if(_rate.ccomment!=null){
			commTextView.setText(_rate.ccomment);
		}else{
			commTextView.setText("");
		}
		
		username.setText(showname);
		
		try {
			// parse reads a leading yyyy-MM-dd and ignores any trailing text such as a time, so
			// the row shows only the day; on ParseException the date view keeps its layout text.
			date.setText(sdf.format(sdf.parse(_rate.createtime)));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		

		return view;
	}
}
