/*
 * Screen that shows the string from the "url" intent extra as plain text in a TextView, under a
 * title bar whose back button closes it. The status-bar handling matches the other screens: on
 * KitKat and later the title bar grows by the status-bar height and its children move down. Resume
 * and pause report the page "TextView" to Umeng analytics.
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

public class TextViewActivity extends Activity {

    final Activity activity = this;
    private Button imabutton;
    private TextView _web;
    private String url;
    private ImageView _arrowid;
    private TextView titleid;
    private RelativeLayout _listViewDrawer;

    /**
     * Uses views bound in onCreate, so it must run after they are found. Here the bar is
     * resultLayout.
     */
    private void initSystemBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            SystemBarTintManager tintManager = new SystemBarTintManager(this);

            setTranslucentStatus(true);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.titlebar);// 通知栏所需颜色

            int height = getResources().getDimensionPixelSize(
                    R.dimen.statusbar);
            RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) _listViewDrawer
                    .getLayoutParams(); // 取标题栏当前的布局参数
            linearParams.height += height;// 标题栏加上状态栏的高度
            _listViewDrawer.setLayoutParams(linearParams);
            titleid.setPadding(0, height, 0, 0);
            imabutton.setPadding(0, height, 0, 0);
            _arrowid.setPadding(0, height, 0, 0);
        }
        _listViewDrawer.getBackground().setAlpha(255);// 0~255透明度值
    }

    /**
     * Changes only the translucent-status bit and reapplies the window attributes.
     */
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_textview);
        // getStringExtra returns null when the extra is absent. The text is shown as given and is
        // never loaded or parsed.
        url = getIntent().getStringExtra("url");
        imabutton = (Button) findViewById(R.id.back);

        titleid = (TextView) findViewById(R.id.title);
        _arrowid = (ImageView) findViewById(R.id.arrowid);
        _listViewDrawer = (RelativeLayout) findViewById(R.id.resultLayout);
        imabutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        _web = (TextView) findViewById(R.id.webkit);

        // Must come after the bar, title, back button and arrow are bound, because it pads each of
        // them.
        initSystemBar();

        _web.setText(url);
        CrashApplication.getInstance().addActivity(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Pairs with the page-end and pause calls in onPause under the same page name.
        MobclickAgent.onPageStart("TextView");
        MobclickAgent.onResume(TextViewActivity.this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("TextView");
        MobclickAgent.onPause(TextViewActivity.this);
    }
}
