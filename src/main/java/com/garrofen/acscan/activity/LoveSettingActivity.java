/*
 * Lets the user pick interests from nine checkbox tiles, each paired with an image, and sends the
 * choice to the server. onCreate loads the saved comma-separated choice from preferences, and
 * initcheckBox ticks the matching tiles and plays a staggered pop-in animation. Checking or
 * unchecking a tile pulses its image and then swaps its picture. On submit, the checked labels are
 * joined, stored locally and posted by UpdateThread, which reports back through handler messages
 * 1, 2 and 3 so that dialogs and toasts run on the UI thread.
 */
package com.garrofen.acscan.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.garrofen.acscan.R;
import com.garrofen.acscan.entity.LoginAction;
import com.garrofen.acscan.exception.CrashApplication;
import com.garrofen.acscan.util.AndroidsPrefs;
import com.garrofen.acscan.util.Constants;
import com.garrofen.acscan.util.HttpClientExample;
import com.garrofen.acscan.util.JsonUtils;
import com.garrofen.acscan.util.ToastUtil;

import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

public class LoveSettingActivity extends Activity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener  {
	private CheckBox check1;
	private CheckBox check2;
	private CheckBox check3;
	private CheckBox check4;
	private CheckBox check5;
	private CheckBox check6;
	private CheckBox check7;
	private CheckBox check8;
	private CheckBox check9;
	/**
	 * Parallel arrays indexed 0..8, filled in initcheckBox: id[i] is the checkbox and cnomd[i] the
	 * image it controls.
	 */
	private CheckBox[] id = new CheckBox[9];
	private ImageView[] cnomd = new ImageView[9];
	/**
	 * Picture for each slot when unchecked; checkeddata holds the picture for the same slot when
	 * checked.
	 */
	private int[] nocheckdata = { R.drawable.first,R.drawable.two,
			R.drawable.three, R.drawable.four,R.drawable.five,R.drawable.six,R.drawable.seven,R.drawable.eight,R.drawable.nine };
	private int[] checkeddata = { R.drawable.firstcheck , R.drawable.twocheck,
			R.drawable.threecheck,R.drawable.fourchecked, R.drawable.fivechecked,R.drawable.sixchecked,R.drawable.sevenchecked,
			R.drawable.eightcheck,R.drawable.ninechecked};
	/**
	 * Layout ids in slot order; getIndex searches this to map a clicked view back to its slot.
	 */
	private int[] CheckBoxid =new int[]{R.id.image1,R.id.image2,R.id.image3,R.id.image4,R.id.image5,R.id.image6,R.id.image7,R.id.image8,R.id.image9};
	private Button _submit;
	private Button _cancle;
	/**
	 * Saved choice read at startup; tmpString is the choice built on submit and sent by
	 * UpdateThread.
	 */
	private String loverString = "";
	private String tmpString="";
	public ProgressDialog ShowProgress;
	/**
	 * Failure text written by the worker thread just before it sends message 3, then read by the
	 * handler for the error dialog.
	 */
	private String sdsString="";

	/**
	 * Created during activity construction, so it handles messages on the UI thread. Message 1
	 * shows a non-cancelable progress dialog, 2 dismisses it, toasts and closes the screen, and 3
	 * dismisses it and shows sdsString in an alert.
	 */
	private Handler handler=new Handler(){
		@SuppressLint("ShowToast") @Override
		public void handleMessage(Message msg) {
			Log.i("isndsd", "waht="+msg.what);
			switch (msg.what){
			case 1:
				ShowProgress = ProgressDialog.show(LoveSettingActivity.this, "请稍候..","更新中..", true,false);	
				break;
			case 2:
				if(null!=ShowProgress){ShowProgress.dismiss();}
				ToastUtil.showToastCenter(LoveSettingActivity.this, "修改成功", Toast.LENGTH_LONG);
				finish();
				break;
			case 3:
				if(ShowProgress != null && ShowProgress.isShowing()){
					ShowProgress.dismiss();
				}
				AlertDialog alertProgress = new AlertDialog.Builder(LoveSettingActivity.this)
				.setIcon(
						getResources().getDrawable(R.drawable.login_error_icon))
						.setTitle("信息提交失败").setMessage(sdsString).create();
				alertProgress.show();
				break;
		default:
			break;
		}
		}
		
	};
	/**
	 * Linear search over CheckBoxid, for example R.id.image3 gives 2; an id not in the list gives
	 * -1.
	 */
	private int getIndex(int i)
	{
		for(int j=0;j<CheckBoxid.length;j++)
		{
			if(CheckBoxid[j]==i)
				return j;
		}
		return -1;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_lovesetting);
		_submit = (Button) findViewById(R.id.submit);
		_cancle = (Button) findViewById(R.id.cancle);
		_cancle.setOnClickListener(this);
		_submit.setOnClickListener(this);
		// Falls back to "" when nothing is saved, which leaves every tile unchecked.
		loverString = AndroidsPrefs.getUserLove(this, "");
		CrashApplication.getInstance().addActivity(this);
		// Must run after setContentView because it looks up the views by id.
		initcheckBox(loverString); 
	}

	public void initcheckBox(String loverString) {
		// "".split(",") yields one empty element, which the check in the loop below skips.
		String[] lovearrStrings = loverString.split(",");
		check1 = (CheckBox) findViewById(R.id.image1);
		check2 = (CheckBox) findViewById(R.id.image2);
		check3 = (CheckBox) findViewById(R.id.image3);
		check4 = (CheckBox) findViewById(R.id.image4);
		check5 = (CheckBox) findViewById(R.id.image5);
		check6 = (CheckBox) findViewById(R.id.image6);
		check7 = (CheckBox) findViewById(R.id.image7);
		check8 = (CheckBox) findViewById(R.id.image8);
		check9 = (CheckBox) findViewById(R.id.image9);
		cnomd[0] = (ImageView) findViewById(R.id.imgimage1);
		cnomd[1] = (ImageView) findViewById(R.id.imgimage2);
		cnomd[2] = (ImageView) findViewById(R.id.imgimage3);
		cnomd[3] = (ImageView) findViewById(R.id.imgimage4);
		cnomd[4] = (ImageView) findViewById(R.id.imgimage5);
		cnomd[5] = (ImageView) findViewById(R.id.imgimage6);
		cnomd[6] = (ImageView) findViewById(R.id.imgimage7);
		cnomd[7] = (ImageView) findViewById(R.id.imgimage8);
		cnomd[8] = (ImageView) findViewById(R.id.imgimage9);
		id[0] = check1;
		id[1] = check2;
		id[2] = check3;
		id[3] = check4;
		id[4] = check5;
		id[5] = check6;
		id[6] = check7;
		id[7] = check8;
		id[8] = check9;
		for (int i = 0; i < lovearrStrings.length; i++) {
			if(!"".equals(lovearrStrings[i]))
			{
				// The token is turned into a slot index that is used directly on id, cnomd and
				// checkeddata, so it has to be in 0..8.
				int zd=Constants.getNumber(lovearrStrings[i].toString());
				// The tile is ticked before any listener is attached below, so restoring the saved
				// state plays no pulse animation.
				id[zd].setChecked(true);
				cnomd[zd].setImageResource(checkeddata[zd]);
			}
			
		}
        for(int i=0;i<id.length;i++)
        {
        	// Grows each image from 0 to 1.1 around its centre over 285 ms, and the i*71 offset
        	// staggers the tiles: slot 0 starts at 0 ms and slot 8 at 568 ms.
        	ScaleAnimation sc=new ScaleAnimation(0,1.1f,0f,1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        	sc.setDuration(285);
        	sc.setStartOffset(i*71);
        	AnimationSet as=new AnimationSet(true);
        	as.addAnimation(sc);
        	cnomd[i].startAnimation(as);
        }
		// Listeners are attached only after the saved state is restored.
		for (int i = 0; i < id.length; i++) {
			id[i].setOnCheckedChangeListener(this);
		}

	}

	/**
	 * Both branches play a two-step pulse, each step 71 ms with the second offset by 71, for 142
	 * ms in total. A check grows the image to 1.1 and back, and an uncheck shrinks it to 0.89 and
	 * back. The picture is swapped only when the second step ends.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) 
		{	
			//第一个动画，放大的
			ScaleAnimation sc1=new ScaleAnimation(1, 1.1f,1f,1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			sc1.setDuration(71);
			
			//第二个动画缩小为原来
			ScaleAnimation sc2=new ScaleAnimation(1.1f, 1f, 1.1f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			sc2.setDuration(71);
			sc2.setStartOffset(71);
			
			//组合动画遵守顺播放第一，第二循环的顺序
			AnimationSet as2=new AnimationSet(true);
			as2.addAnimation(sc1);
			as2.addAnimation(sc2);
			// Copied into final locals so the anonymous listener can read them when the animation
			// ends.
			final int i=getIndex(buttonView.getId());
			final boolean ischeck=isChecked;
			final CheckBox cb=(CheckBox) buttonView;
			sc2.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					if(ischeck)
					{
						cnomd[i].setImageResource(checkeddata[i]);
						
					}
					else{
						cnomd[i].setImageResource(nocheckdata[i]);
					}
					
				}
			});
			cnomd[i].startAnimation(as2);
		}
		else{
	
			//第一个动画，缩小的
			ScaleAnimation sc1=new ScaleAnimation(1, 0.89f,1f,0.89f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			sc1.setDuration(71);
			
			//第二个动画恢复为原来
			ScaleAnimation sc2=new ScaleAnimation(0.89f, 1f, 0.89f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			sc2.setDuration(71);
			sc2.setStartOffset(71);
			
			//组合动画遵守顺播放第一，第二循环的顺序
			AnimationSet as2=new AnimationSet(true);
			as2.addAnimation(sc1);
			as2.addAnimation(sc2);
			final int i=getIndex(buttonView.getId());
			final boolean ischeck=isChecked;
			final CheckBox cb=(CheckBox) buttonView;
			sc2.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					if(ischeck)
					{
						
						cnomd[i].setImageResource(checkeddata[i]);
					}
					else{
						
						cnomd[i].setImageResource(nocheckdata[i]);
					}
					
				}
			});
			cnomd[i].startAnimation(as2);
	
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit:
			// Cleared first so a repeated submit does not append to the previous string.
			tmpString="";
			for(int i=0;i<id.length;i++)
			{
				
				if(id[i].isChecked()){
					// Builds a string with a trailing comma. For example, with slots 0 and 2
					// checked and labels A and C, it gives "A,C,", which is trimmed to "A,C"
					// below.
					tmpString=tmpString+Constants.userloveS[i].trim()+",";	
				}	
			}
			// With nothing checked the string stays empty, so the user is told to pick at least
			// one item and nothing is sent.
			if(tmpString.trim().length()>1){
				tmpString=tmpString.substring(0,tmpString.length()-1).trim();
			}else
			{
				ToastUtil.showToastCenter(this, "请至少选择一项", Toast.LENGTH_LONG);
				return;
			}
			// Stored locally before the request, so the local choice is kept even when the upload
			// later fails.
			AndroidsPrefs.setUserLove(this, tmpString);
			new UpdateThread().start();						
			break;
		case R.id.cancle:
			finish();
			break;
		default:
			break;
		}
	}
	
/**
 * Inner class so it can read tmpString and write sdsString on the activity and post to its
 * handler.
 */
class UpdateThread extends Thread{

	@Override
	public void run() {
		HttpClientExample htc = new HttpClientExample();
		// Form-style body: "json=" followed by a JSON object carrying Constants.uuid as idfa and
		// the joined labels as favors.
		String requestBody = "json={\"idfa\" : \""+ Constants.uuid
				+ "\",\"favors\" : \""+ tmpString
				+ "\"}";
		// Shows the progress dialog before the blocking network call.
		handler.sendEmptyMessage(1);
		try {
		HttpResponse post = htc.getPostMethod(Constants.URL
				+ "/updateUserFavor.action",requestBody.getBytes(),30*1000);
		AndroidsPrefs.setUserLove(LoveSettingActivity.this, tmpString);
			// A non-200 status puts the numeric code in sdsString as the error text.
			if(post.getStatusLine().getStatusCode()==200){
				String result=EntityUtils.toString(post.getEntity());
				LoginAction _log = JsonUtils.fromJson(result,LoginAction.class);
				// A result of 0 is treated as success; any other value shows the server's
				// failInfo.
				if(_log.getResult()==0){
					handler.sendEmptyMessage(2);
				}
				else{
					// Set before the message is sent so the handler reads the new text.
					sdsString= _log.getFailInfo();
					handler.sendEmptyMessage(3);
				}//修改失败
			}
			else{
				sdsString= String.valueOf(post.getStatusLine().getStatusCode());
				handler.sendEmptyMessage(3);
			}
		} catch (IOException e) {
			e.printStackTrace();
			sdsString=e.getLocalizedMessage();
			handler.sendEmptyMessage(3);
		} catch (HttpException e) {
			e.printStackTrace();
			sdsString=e.getLocalizedMessage();
			handler.sendEmptyMessage(3);
		}	
	}
		
	}
}
