/*
 * Settings screen that shows the signed-in user's name, a notification checkbox stored in
 * preferences, and a preview of up to four comma-separated entries read from the user-love
 * preference, each with an icon. onCreate runs in this order: init binds the clickable rows, login
 * state sets the name and the visibility of the after-sales row, the stored values are loaded, the
 * preview views are bound, then the title bar is adjusted and the preview is filled. onResume
 * reloads the preference and refills the preview each time the screen comes back. Row clicks open
 * other screens, and resume and pause report the page "setting" to Umeng analytics.
 */
package com.garrofen.acscan.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.garrofen.acscan.R;
import com.garrofen.acscan.SystemBarTintManager;
import com.garrofen.acscan.exception.CrashApplication;
import com.garrofen.acscan.util.AndroidsPrefs;
import com.garrofen.acscan.util.Constants;
import com.garrofen.acscan.util.LoginStatus;

public class SettingActivity extends Activity implements View.OnClickListener {

    private ImageView _arrowid;
    private TextView titleid;
    private RelativeLayout _userlay = null;
    private RelativeLayout aboutlay = null;
    private RelativeLayout _userlove = null;
    private RelativeLayout _afterlay = null;
    private RelativeLayout _listViewDrawer;
    private TextView _textView = null;
    private TextView _username;
    private Button back;
    private CheckBox _cx;
    private TextView _love1;
    private TextView _love2;
    private TextView _love3;
    private TextView _love4;
    /**
     * Parallel slot arrays indexed 0 to 3: reds holds the label, redima the icon and redleand the
     * row container of the same preview slot, and initCheck writes all three with one index.
     */
    private TextView[] reds = new TextView[4];
    private ImageView[] redima = new ImageView[4];
    private LinearLayout[] redleand = new LinearLayout[4];
    /**
     * Stored notification setting; "0" checks _cx, and any other value leaves it unchecked.
     */
    private String message = "";
    /**
     * Raw user-love preference string; when it is empty the screen shows the placeholder row
     * instead of the preview.
     */
    private String message2 = "";
    /**
     * The same preference split on commas. It is replaced on every onCreate and onResume, so the
     * "更多" that initCheck writes into index 3 never carries over to the next read.
     */
    private String[] lovemessage = new String[0];
    private RelativeLayout _nouserlove;
    /**
     * Icon table indexed by the number Constants.getNumber returns for an entry; initCheck reads
     * it only for indexes 0 to 9, and any other number keeps the slot's current image.
     */
    private int[] loveim = { R.drawable.first, R.drawable.two,
            R.drawable.three, R.drawable.four, R.drawable.five, R.drawable.six,
            R.drawable.seven, R.drawable.eight, R.drawable.nine,
            R.drawable.smore };

    /**
     * On KitKat and later the status bar becomes translucent and tinted, so the title bar grows by
     * the status-bar dimension and its title, back button and arrow are pushed down by the same
     * amount to stay below it. It needs _listViewDrawer, titleid, back and _arrowid already bound;
     * onCreate calls it once, and a second call would add the height again.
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
            back.setPadding(0, height, 0, 0);
            _arrowid.setPadding(0, height, 0, 0);
        }
        // Runs on every version and makes the title bar background fully opaque.
        _listViewDrawer.getBackground().setAlpha(255);// 0~255透明度值
    }

    /**
     * Sets or clears only the translucent-status bit and keeps every other window flag, then
     * reapplies the attributes so the window picks up the change.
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
        setContentView(R.layout.activity_setting);
        // init must run first, because the login block and the checkbox update below both use
        // views it binds.
        init();
        if (LoginStatus.islogin) {
            // 登入
            _username.setText(LoginStatus.username);
            // Roles 0 and 1 are hidden, role 2 and role 3 with supflag 1 are shown as "后续监管",
            // other role 3 users are hidden with the "售后服务" label, and other roles keep the
            // layout default.
            if (LoginStatus.roleid == 0 || LoginStatus.roleid == 1) {
                _afterlay.setVisibility(View.GONE);
            }
            if (LoginStatus.roleid == 2
                    || (LoginStatus.roleid == 3 && LoginStatus.supflag == 1)) {
                _afterlay.setVisibility(View.VISIBLE);
                _textView.setText("后续监管");
            } else if (LoginStatus.roleid == 3) {
                _afterlay.setVisibility(View.GONE);
                _textView.setText("售后服务");
            }
        }
        // For example "a,b" gives two entries, while an empty preference gives one empty entry;
        // split also drops trailing empty entries, so "a,b," gives two.
        lovemessage = AndroidsPrefs.getUserLove(SettingActivity.this, "").split(
                ",");
        message2 = AndroidsPrefs.getUserLove(SettingActivity.this, "");
        // The default "0" means an unset preference shows the checkbox checked.
        message = AndroidsPrefs.getmsnotice(SettingActivity.this, "0");
        if ("0".equals(message)) {
            // The listener from init is already attached, so if this call changes the box state it
            // also writes "0" or "1" back to preferences to match.
            _cx.setChecked(true);
        } else {
            _cx.setChecked(false);
        }
        // These views must be bound here, because initSystemBar and initCheck below use them.
        _listViewDrawer = (RelativeLayout) findViewById(R.id.login_top_layout);
        _nouserlove = (RelativeLayout) findViewById(R.id.noloveuser);
        _nouserlove.setOnClickListener(this);
        titleid = (TextView) findViewById(R.id.title);
        _arrowid = (ImageView) findViewById(R.id.arrowid);
        _love1 = (TextView) findViewById(R.id.text1);
        _love2 = (TextView) findViewById(R.id.text2);
        _love3 = (TextView) findViewById(R.id.text3);
        _love4 = (TextView) findViewById(R.id.text4);
        reds[0] = _love1;
        reds[1] = _love2;
        reds[2] = _love3;
        reds[3] = _love4;
        redima[0] = (ImageView) findViewById(R.id.imgimages1);
        redima[1] = (ImageView) findViewById(R.id.imgimages2);
        redima[2] = (ImageView) findViewById(R.id.imgimages3);
        redima[3] = (ImageView) findViewById(R.id.imgimages4);
        redleand[0] = (LinearLayout) findViewById(R.id.layout1);
        redleand[1] = (LinearLayout) findViewById(R.id.layout2);
        redleand[2] = (LinearLayout) findViewById(R.id.layout3);
        redleand[3] = (LinearLayout) findViewById(R.id.layout4);
        initSystemBar();
        initCheck();
        CrashApplication.getInstance().addActivity(this);
    }

    /**
     * Shows either the empty placeholder or the preview, then fills at most four slots. With more
     * than four entries the fourth slot shows "更多" in place of its own entry, so "a,b,c,d,e" shows
     * a, b, c, 更多. Blank entries leave their slot untouched.
     */
    private void initCheck() {
        // The two rows exclude each other: an empty preference shows only the placeholder row, and
        // any stored text shows only the preview row.
        if ("".equals(message2)) {
            _nouserlove.setVisibility(View.VISIBLE);
            _userlove.setVisibility(View.GONE);
        } else {
            _nouserlove.setVisibility(View.GONE);
            _userlove.setVisibility(View.VISIBLE);
        }
        // 如果数据大于4
        if (lovemessage.length > 4) {
            lovemessage[3] = "更多";
        }
        for (int i = 0; i < lovemessage.length; i++) {
            if (!"".equals(lovemessage[i].trim()) && i <= 3) {
                // The icon depends on the trimmed text. A number outside 0 to 9 leaves the slot's
                // previous image.
                Integer imageid = Constants.getNumber(lovemessage[i].trim());
                if (imageid < loveim.length && imageid >= 0) {
                    redima[i].setImageResource(loveim[imageid]);
                }
                reds[i].setText(lovemessage[i].trim());
                redleand[i].setVisibility(View.VISIBLE);
            }
        }
        // Hides the slots past the entry count; for example, two entries hide slots 2 and 3.
        // INVISIBLE keeps their space in the layout. With an empty preference the single blank
        // entry counts, so slot 0 is not hidden by this loop.
        for (int i = lovemessage.length; i < redleand.length; i++) {
            redleand[i].setVisibility(View.INVISIBLE);
        }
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

    /**
     * Binds the clickable rows, the after-sales label, the user name text, the back button and the
     * notification checkbox, and sends every click to onClick.
     */
    private void init() {
        _userlay = (RelativeLayout) findViewById(R.id.phonelay);
        _userlay.setOnClickListener(this);
        aboutlay = (RelativeLayout) findViewById(R.id.aboutlay);
        aboutlay.setOnClickListener(this);
        _userlove = (RelativeLayout) findViewById(R.id.userlove);
        _userlove.setOnClickListener(this);
        _afterlay = (RelativeLayout) findViewById(R.id.afterlay);
        _afterlay.setOnClickListener(this);
        _textView = (TextView) findViewById(R.id.chhow);
        _username = (TextView) findViewById(R.id.phoneinfo);
        back = (Button) findViewById(R.id.back);
        back.setOnClickListener(this);
        _cx = (CheckBox) findViewById(R.id.ischeck);
        // Writes the notification preference on each state change, "0" when checked and "1" when
        // unchecked, which is the value onCreate tests.
        _cx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                if (isChecked) {
                    // 开启通知
                    AndroidsPrefs.setmsnotice(SettingActivity.this, "0");
                } else {
                    // 关闭通知
                    AndroidsPrefs.setmsnotice(SettingActivity.this, "1");
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Dispatches on the clicked view's id. The preview row and the empty placeholder open the
        // same editing screen.
        switch (v.getId()) {
        case R.id.back:
            finish();
            break;
        case R.id.phonelay:
            // LoginStatus.islogin is read at click time: the profile screen opens when signed in,
            // the login screen otherwise.
            if (LoginStatus.islogin) {
                intent = new Intent(this, MeActivity.class);
            } else {
                intent = new Intent(this, LoginActivity.class);
            }
            startActivity(intent);
            break;
        case R.id.userlove:
            intent = new Intent(this, LoveSettingActivity.class);
            startActivity(intent);
            break;
        case R.id.noloveuser:
            intent = new Intent(this, LoveSettingActivity.class);
            startActivity(intent);
            break;
        case R.id.aboutlay:
            intent = new Intent(this, AboutActivity.class);
            startActivity(intent);
            break;
        case R.id.afterlay:
            intent = new Intent(this, NewRecordActivity.class);
            startActivity(intent);
            break;
        default:
            break;
        }
    }

    /**
     * Opens the settings screen with CLEAR_TOP, so an existing instance in the task comes to the
     * front with the activities above it cleared, then finishes the calling activity.
     */
    public static void startActivity(Activity activity) {
        Intent intent = new Intent(activity, SettingActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the preference on every resume so the preview matches what is stored after
        // another screen was on top. initCheck then redraws every slot.
        lovemessage = AndroidsPrefs.getUserLove(SettingActivity.this, "").split(
                ",");
        message2 = AndroidsPrefs.getUserLove(SettingActivity.this, "");
        initCheck();
        // Pairs with the page-end and pause calls in onPause under the same page name.
        MobclickAgent.onPageStart("setting");
        MobclickAgent.onResume(SettingActivity.this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("setting");
        MobclickAgent.onPause(SettingActivity.this);
    }
}
