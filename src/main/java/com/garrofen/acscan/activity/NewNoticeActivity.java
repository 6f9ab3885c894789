/*
 * Lists notices in a NoticeListSwipeAdapter. Tapping a row opens NoticeInfo with that notice
 * serialized under "message". The list is filled locally with two notices, and the display size is
 * logged on creation. A static helper opens this screen in place of the calling activity.
 */
package com.garrofen.acscan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.umeng.analytics.MobclickAgent;
import com.garrofen.acscan.R;
import com.garrofen.acscan.adapter.NoticeListSwipeAdapter;
import com.garrofen.acscan.entity.Notice;
import com.garrofen.acscan.exception.CrashApplication;
import com.garrofen.acscan.zxing.CaptureActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NewNoticeActivity extends Activity implements View.OnClickListener {
	private NoticeListSwipeAdapter mAdapter;
	private ListView listview;
	private List<Notice> _listnotice;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_noticelist);
		listview=(ListView)findViewById(R.id.listnotice);
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		float density = metrics.density;
		
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		 
	    // Reads the window's display metrics only to log the width, height and density.
	    getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
	    int width = mDisplayMetrics.widthPixels;
	    int height = mDisplayMetrics.heightPixels;
	    float sd = mDisplayMetrics.density;
	    Log.i("Main", "Width = " + width+"sd="+sd);
	    Log.i("Main", "Height = " + height);
		// Two notices, both titled "1111" and dated at creation time; the adapter receives this
		// same list through setObjects.
		_listnotice=new ArrayList<Notice>();
		Notice _ds=new  Notice();
		_ds.title="1111";
		_ds.date=new Date();
		_listnotice.add(_ds);
		_ds=new  Notice();
		_ds.title="1111";
		_ds.date=new Date();
		_listnotice.add(_ds);
		mAdapter=new NoticeListSwipeAdapter(this,R.layout.notice_row);
		mAdapter.setObjects(_listnotice);
		listview.setAdapter(mAdapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				Intent intent = new Intent();
				
				intent.setClass(NewNoticeActivity.this, NoticeInfo.class);
				Bundle bundle = new Bundle();
				// The row position indexes _listnotice. The Notice is cast to Serializable to
				// travel as a bundle extra.
				bundle.putSerializable("message", (Serializable) _listnotice.get(position));
				intent.putExtras(bundle);
				startActivity(intent);
				
			}



		});
		CrashApplication.getInstance().addActivity(this);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		initImageForWidth();
	}
	
	public void initImageForWidth() {
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sscrecord: {
			Intent intent = new Intent();
			intent.setClass(this, CaptureActivity.class);
			startActivity(intent);
		}
			break;
		case R.id.lagout: {
			Intent intent = new Intent();
			intent.setClass(this, AboutActivity.class);
			startActivity(intent);
		}
			break;
		}
	}
	/**
	 * Opens this screen and finishes the caller, so back does not return to it.
	 */
	public static  void startActivity(Activity  activity){
		activity.startActivity(new Intent(activity,NewNoticeActivity.class));	
		activity.finish();
	}
	@Override
	public void onResume() {
		super.onResume();
		// Opens the "NewNotice" analytics page here; onPause closes it.
		MobclickAgent.onPageStart("NewNotice");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("NewNotice");
		MobclickAgent.onPause(this);
	}
}
