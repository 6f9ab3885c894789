/*
 * Lets the user change their password. The confirm button starts a PasswordThread, which checks
 * the form and, if the input passes, posts a JSON string with MD5 hashes of the new and old
 * passwords and device fields from Constants to the modify endpoint. The thread reports back only
 * through handler codes: 1 shows progress, 2 reports success, 3 shows a failure dialog and 4 shows
 * a validation toast. The text for codes 3 and 4 is left in sdsString before the message is sent,
 * so the handler reads it on the UI thread afterwards.
 */
package com.garrofen.acscan.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.garrofen.acscan.R;
import com.garrofen.acscan.SystemBarTintManager;
import com.garrofen.acscan.entity.LoginAction;
import com.garrofen.acscan.exception.CrashApplication;
import com.garrofen.acscan.util.AndroidsPrefs;
import com.garrofen.acscan.util.Constants;
import com.garrofen.acscan.util.HttpClientExample;
import com.garrofen.acscan.util.JsonUtils;
import com.garrofen.acscan.util.LoginStatus;
import com.garrofen.acscan.util.MD5;
import com.garrofen.acscan.util.ToastUtil;

import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

public class ChangePasswordActivity extends Activity {
	private EditText mPassword,passwordagain;
	/**
	 * Fields written by the worker thread: password and passagain hold the raw new-password
	 * entries, and sdsString carries the message text for handler cases 3 and 4.
	 */
	private String password;
	private Button back,login_login_btn;
	private String username;
	private EditText oldpassword;
	private String oldpass;
	public ProgressDialog ShowProgress;
	public AlertDialog alertProgress;
	private String sdsString;
	private String passagain;
	private RelativeLayout _listViewDrawer;
	private TextView titleid;
	private ImageView _arrowid;


	private void initSystemBar() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			setTranslucentStatus(true);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.titlebar);// 通知栏所需颜色
			// 获取状态栏的高度
			int height = getResources().getDimensionPixelSize(R.dimen.statusbar);
			RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) _listViewDrawer
					.getLayoutParams(); // 取控件当前的布局参数
			linearParams.height = linearParams.height + height;// 控件的高度
			_listViewDrawer.setLayoutParams(linearParams); // 使设置好的布局参数应用到控件
			
			titleid.setPadding(0, height, 0, 0);
			back.setPadding(0, height, 0, 0);
			_arrowid.setPadding(0, height, 0, 0);
			// Unlike the record screen, the confirm button also sits in the title bar, so it gets
			// the same status-bar top padding.
			login_login_btn.setPadding(0, height, 0, 0);
		}
		_listViewDrawer.getBackground().setAlpha(255);
		
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_password);
		AndroidsPrefs.getIsinfo(this, 0);
		mPassword = (EditText) findViewById(R.id.password);
		passwordagain=(EditText) findViewById(R.id.mewpassword_again);
		oldpassword=(EditText) findViewById(R.id.oldpassword);
		_listViewDrawer =  (RelativeLayout) findViewById(R.id.login_top_layout);
		titleid=(TextView)findViewById(R.id.titieid);
		_arrowid=(ImageView)findViewById(R.id.arrowid);
		// Username read from preferences when the screen is created; it is placed unhashed in the
		// request body.
		username = AndroidsPrefs.getUsername(this,"");
		login_login_btn=(Button)findViewById(R.id.login_login_btn);
		login_login_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each tap starts a new thread, so several requests can be in flight at once.
				new PasswordThread().start();
			}
		});
		back=(Button)findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		initSystemBar();
		CrashApplication.getInstance().addActivity(this);
	}
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ChangePasswordActivity");
		MobclickAgent.onResume(this);
	}
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ChangePasswordActivity");
		MobclickAgent.onPause(this);
	}
	class PasswordThread extends  Thread{
		public void run (){
			 password = mPassword.getText().toString();
			 passagain=passwordagain.getText().toString();
			 // Checks run in order and only the first failure is reported. "abc/defg" is rejected
			 // for containing "/" before its length is checked, "abc12" fails at length 5, and a
			 // new password whose repeat differs fails last.
			 if("".equals(password)){
				 sdsString="请输入密码";
				 handler.sendEmptyMessage(4);
			 }else if("".equals(oldpassword.getText().toString())){
				 sdsString="请输入旧密码";
				 handler.sendEmptyMessage(4);
			 }else if(password.indexOf("/")>=0){
				 sdsString="非法的密码格式";
				 handler.sendEmptyMessage(4);
			 }else if(password.length()<6){
				 sdsString="密码长度必须大于等于6";
				 handler.sendEmptyMessage(4);
			 }else if(!password.equals(passagain)){
				 sdsString="两次密码输入不一致";
				 handler.sendEmptyMessage(4);
			 }else{
				 // Shows the progress dialog before the blocking POST, so case 3 and case 2 have a
				 // dialog to dismiss.
				 handler.sendEmptyMessage(1);
				 HttpResponse post;
				 HttpClientExample htc=new HttpClientExample();
				String requestBody ="json={'username':'"+username+"','roleid':"+
						 LoginStatus.roleid+",'status':1,'userpassword':'"+MD5.GetMD5Code(
								 password)+"'," +
								 "'olduserpassword':'"+MD5.GetMD5Code(oldpassword.getText().toString())+"'," +
								 "'usermobilephone':'"+Constants.phonenum+"'," +
								 "'imei':'"+Constants.imei+"','imsi':'"+Constants.imsi+"'," +
								 "'model':'"+Constants.model+"','manufacturer':'"+Constants.manufacturer+"'," +
								 "'winsize':'"+Constants.winsize+"',"+
						 "'versioninfo':'"+Constants.versioninfo+"',"+
						"'uuid':'"+Constants.uuid+"'}";
				try {
					post = htc.getPostMethod(Constants.URL+"/modifyappuserapi.action",requestBody.getBytes(), 30000);
				
				if (post.getStatusLine().getStatusCode() == 200) {
					String status = EntityUtils.toString(post.getEntity());
					LoginAction _log = JsonUtils.fromJson(status,LoginAction.class);
					// Result 0 is success and also navigates to MeActivity. Result -10 means the
					// old password was wrong. Any other result shows the server's failInfo text.
					if (_log.getResult() == 0){//修改成功
						handler.sendEmptyMessage(2);
						MeActivity.startActivity(ChangePasswordActivity.this);
					}else if(_log.getResult() == -10){
						sdsString="原密码错误!";
						handler.sendEmptyMessage(3);
					} else {
						sdsString=_log.getFailInfo();
						handler.sendEmptyMessage(3);
						
					}
				} else {
					// A non-200 reply shows only the numeric status, for example "500", as the
					// dialog message.
					sdsString=String.valueOf(post.getStatusLine().getStatusCode());
					handler.sendEmptyMessage(3);
				}
			} catch (IOException e) {
					e.printStackTrace();
					sdsString="网络连接异常 ";
					handler.sendEmptyMessage(3);
			} catch (HttpException e) {
				sdsString="网络连接异常 ";
					e.printStackTrace();
					handler.sendEmptyMessage(3);
			}
				
			 }
			 
		}
	}
	/**
	 * The Handler is created while the activity is constructed on the main thread, so
	 * handleMessage runs there and can touch dialogs and toasts.
	 */
	private Handler  handler=new Handler(){
		public void handleMessage (Message msg){
			Log.i("isndsd", "waht="+msg.what);
		switch (msg.what) {
		case 1:
			// A second tap before the first answer replaces the progress dialog, not stacks it.
			if (ShowProgress != null && ShowProgress.isShowing()) {
				ShowProgress.dismiss();
			}
			ShowProgress = ProgressDialog.show(ChangePasswordActivity.this,"密码修改中..", "请稍候..", true, false);
			break;
			// Case 2 dismisses the dialog without the isShowing check that cases 1 and 3 use.
			case 2:
			if (ShowProgress != null) {
				ShowProgress.dismiss();
			}
			Toast.makeText(ChangePasswordActivity.this, "密码修改成功.",
					Toast.LENGTH_LONG).show();
			break;
		case 3:
			if (ShowProgress != null && ShowProgress.isShowing()) {
				ShowProgress.dismiss();
			}
			// Each failure builds a new dialog and assigns it to alertProgress; an earlier one is
			// not dismissed here.
			alertProgress = new AlertDialog.Builder(ChangePasswordActivity.this).setIcon(
					getResources().getDrawable(R.drawable.login_error_icon))
					.setTitle("修改失败 ").setMessage(sdsString)
					.create();
			alertProgress.show();
			break;
		case 4:
			ToastUtil.showToastCenter(ChangePasswordActivity.this, sdsString, Toast.LENGTH_SHORT);
			break;
		}
		};
	};
	
}
