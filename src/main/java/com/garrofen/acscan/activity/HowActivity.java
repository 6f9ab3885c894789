/*
 * Displays a static page from activity_about whose only action is the back button, which finishes
 * the activity. On KitKat and later, onCreate makes the status bar translucent and tints it, then
 * grows the top bar by the status bar height so the title row sits below it. The activity
 * registers itself with CrashApplication and reports page start and end to MobclickAgent on resume
 * and pause.
 */
package com.garrofen.acscan.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.garrofen.acscan.R;
import com.garrofen.acscan.SystemBarTintManager;
import com.garrofen.acscan.exception.CrashApplication;

/**
 * 关于界面
 */
public class HowActivity extends Activity implements View.OnClickListener {

	// 返回按钮
    private Button _back;

    // 填充按钮所占位置
	private RelativeLayout _listViewDrawer;
	private TextView titleid;
	private ImageView _arrowid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        _back = (Button) findViewById(R.id.back);
        _back.setOnClickListener(this);

		_listViewDrawer = (RelativeLayout) findViewById(R.id.login_top_layout);
		titleid = (TextView) findViewById(R.id.title);
		_arrowid = (ImageView) findViewById(R.id.arrowid);
		 // Must run after the views are looked up, since it resizes _listViewDrawer and pads the
		 // title, back button and arrow.
		 initSystemBar();
		CrashApplication.getInstance().addActivity(this);;
	}

	private void initSystemBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            setTranslucentStatus(true);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.titlebar);//通知栏所需颜色
            // Example: with statusbar at 25px and a bar height of 48px, the bar becomes 73px and
            // the three views each get 25px top padding, so their content starts below the status
            // bar.
            int height = getResources().getDimensionPixelSize(
    				R.dimen.statusbar);
            RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) _listViewDrawer.getLayoutParams();
            linearParams.height = linearParams.height + height;
            _listViewDrawer.setLayoutParams(linearParams);
            titleid.setPadding(0, height, 0, 0);
            _back.setPadding(0, height, 0, 0);
            _arrowid.setPadding(0, height, 0, 0);
        }
        // Runs on every API level; 255 makes the top bar background fully opaque.
        _listViewDrawer.getBackground().setAlpha(255);
    }
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        // Sets or clears only the translucent-status bit, so the window's other flags keep their
        // values.
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// 返回键事件
		case R.id.back:
			this.finish();
			break;
		default:
			break;
		}
	}


	@Override
	protected void onDestroy() {
		System.out.println("---------------onDestroy---------------");
		super.onDestroy();
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("HowActivity"); // activity名称
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("HowActivity"); // activity名称
		MobclickAgent.onPause(this);
	}
}
