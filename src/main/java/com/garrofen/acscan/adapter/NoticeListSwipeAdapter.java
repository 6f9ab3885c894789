/*
 * Renders Notice entries as rows showing a title and a locale-formatted date. getCount and getItem
 * read the list set through setObjects rather than ArrayAdapter's storage. getView inflates
 * notice_row, fills it from that list, and tags the row with its ViewHolder.
 */
package com.garrofen.acscan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrofen.acscan.R;
import com.garrofen.acscan.entity.Notice;

import java.util.ArrayList;
import java.util.List;

public class NoticeListSwipeAdapter extends ArrayAdapter<Notice>  {
	/**
	 * Held by reference from setObjects; getView indexes it directly, so every position passed in
	 * must be within its size.
	 */
	private List<Notice> objects = new ArrayList<Notice>();
	private Context contexts;
	private LayoutInflater mInflater;
	
	
	public void setObjects(List<Notice> objects) {
		this.objects = objects;
	}		
	
	@Override
	public int getCount() {
		return objects.size();
	}

	@Override
	public Notice getItem(int position) {
		return objects.get(position);
	}
	
	public List<Notice> getObjects(){
		return objects;
	}
	
	public NoticeListSwipeAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);

        contexts = context;
        mInflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
	
	 class ViewHolder{
			LinearLayout _re;
			TextView title;
			TextView date;
	 }

     public View getView(int position, View convertView, ViewGroup parent) {
     	
             // v starts as null, so the inflate branch runs on every call and convertView is not
             // used.
             View v = null;
             ViewHolder holder;
              
             if(v== null) {
            	 v = mInflater.inflate(R.layout.notice_row, parent, false);
            	 
            	 holder=new ViewHolder();
            	 holder.title=(TextView) v.findViewById(R.id.titlename);
            	 holder.date=(TextView) v.findViewById(R.id.date);
            	 holder._re=(LinearLayout) v.findViewById(R.id.noticelayRow);
            	 
            	 holder.title.setText(objects.get(position).title);
            	 // Date.toLocaleString formats using the device's default locale; the date field
            	 // must be non-null here.
            	 holder.date.setText(objects.get(position).date.toLocaleString());
            	 
            	 v.setTag(holder);
            	 
             }else 
            	 holder=(ViewHolder) v.getTag();

         return v;

     }

}
