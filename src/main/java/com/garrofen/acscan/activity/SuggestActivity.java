/*
 * Feedback screen: when the text is not empty, the commit button starts SuggestThread, which
 * escapes and URL-encodes the text, builds a single-quoted JSON-like body with user and device
 * fields, and posts it to the feedback endpoint. The worker never touches the dialogs itself. It
 * sends message 1, 2 or 3 to USHandler, which runs on the main thread and shows the progress
 * dialog, reports success and closes the screen, or shows a failure dialog. The failure text
 * passes through the field sdsString, which the worker sets before it sends message 3.
 */
package com.garrofen.acscan.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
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

import com.garrofen.acscan.R;
import com.garrofen.acscan.SystemBarTintManager;
import com.garrofen.acscan.entity.LoginAction;
import com.garrofen.acscan.exception.CrashApplication;
import com.garrofen.acscan.util.Constants;
import com.garrofen.acscan.util.HttpClientExample;
import com.garrofen.acscan.util.JsonUtils;
import com.garrofen.acscan.util.LoginStatus;
import com.garrofen.acscan.util.ToastUtil;

import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

public class SuggestActivity extends Activity implements View.OnClickListener {

    private EditText _suggest;
    private Button _back;
    private Button _commit;

    private ImageView _arrowid;
    private TextView titleid;
    private RelativeLayout _listViewDrawer;
    /**
     * Created along with the activity on the main thread, so it is bound to that thread's looper
     * and handleMessage runs there.
     */
    private USHandler handler = new USHandler();
    public ProgressDialog ShowProgress;
    public AlertDialog alertProgress;

    /**
     * Same status-bar handling as the other screens, and it also pushes the commit button down by
     * the status-bar height.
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
            linearParams.height = linearParams.height + height;// 标题栏加上状态栏的高度
            _listViewDrawer.setLayoutParams(linearParams);
            titleid.setPadding(0, height, 0, 0);
            _back.setPadding(0, height, 0, 0);
            _arrowid.setPadding(0, height, 0, 0);
            _commit.setPadding(0, height, 0, 0);
        }
        _listViewDrawer.getBackground().setAlpha(255);// 0~255透明度值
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
        // This must come before setContentView, because window features cannot be requested once
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 不显示程序的标题栏
        setContentView(R.layout.activity_suggest);
        _suggest = (EditText) findViewById(R.id.suggest);
        _back = (Button) findViewById(R.id.back);
        _commit = (Button) findViewById(R.id.commit);
        _back.setOnClickListener(this);
        _commit.setOnClickListener(this);
        _listViewDrawer = (RelativeLayout) findViewById(R.id.login_top_layout);
        titleid = (TextView) findViewById(R.id.title);
        _arrowid = (ImageView) findViewById(R.id.arrowid);
        initSystemBar();
        CrashApplication.getInstance().addActivity(this);
    }

    public static void startActivity(Activity activity) {
        Intent intent = new Intent(activity, SuggestActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Local time in the device's default time zone on a 24-hour clock; it fills the restime field
     * of the request.
     */
    public String getNowDate() {
        Date currentTime = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateString = formatter.format(currentTime);
        return dateString;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back:
            finish();
            break;
        case R.id.commit:
            String suggest = _suggest.getEditableText().toString();
            // Only an exactly empty string is rejected, so text made only of spaces is still sent.
            if ("".equals(suggest)) {
                ToastUtil.showToastCenter(this, "请输入内容", Toast.LENGTH_LONG);
            } else {
                new SuggestThread().start();
            }
            break;
        }
    }

    /**
     * Failure text for message 3: the server's failInfo, the HTTP status code as text, or the
     * network-error message.
     */
    String sdsString = "";

    private class USHandler extends Handler {

        @SuppressLint("ShowToast")
        @Override
        public void handleMessage(Message msg) {
            // Each message number marks a step of SuggestThread: 1 before the request, 2 on
            // success, 3 on any failure.
            Log.i("isndsd", "waht=" + msg.what);
            switch (msg.what) {
            case 1:
                // Indeterminate and not cancelable, so the user cannot dismiss it while the
                // request runs.
                ShowProgress = ProgressDialog.show(SuggestActivity.this,
                        "请稍候..", "意见提交中..", true, false);
                break;
            case 2:
                if (ShowProgress != null) {
                    ShowProgress.dismiss();
                }
                ToastUtil.showToastCenter(SuggestActivity.this,
                        "您的意见已经成功提交!", Toast.LENGTH_LONG);
                // Closes the screen after the success toast.
                finish();
                break;
            case 3:
                // The progress dialog is dismissed only when it exists and is still showing; the
                // failure dialog then shows sdsString.
                if (ShowProgress != null && ShowProgress.isShowing()) {
                    ShowProgress.dismiss();
                }
                alertProgress = new AlertDialog.Builder(SuggestActivity.this)
                        .setIcon(
                                getResources().getDrawable(
                                        R.drawable.login_error_icon))// 设置对话框图标
                        .setTitle("信息提交失败").setMessage(sdsString).create();
                alertProgress.show();
                break;
            }
        }
    }

    class SuggestThread extends Thread {
        @Override
        public void run() {
            // Reads the field again at run time, so the body carries whatever the field holds when
            // the thread starts.
            String suggest = _suggest.getEditableText().toString();
            HttpClientExample htc = new HttpClientExample();
            // Requests the progress dialog before any network work begins.
            handler.sendEmptyMessage(1);
            // Backslashes are doubled before quotes are escaped. In the other order, the
            // backslashes added for quotes would be doubled too. For example, a"b becomes a\"b,
            // a'b becomes a\'b (the value sits in single quotes) and a\b becomes a\\b.
            suggest = suggest.replaceAll("\\\\", "\\\\\\\\")
                    .replaceAll("\"", "\\\\\"").replaceAll("'", "\\\\'");
            // Falls back to "\n" when the property is missing. Each system line separator becomes
            // the two characters backslash and n. The whole text is then URL-encoded with the
            // platform default charset, so "a", a line break, then "b" ends up as a%5Cnb.
            String lineSeparator = System.getProperty("line.separator", "\n");
            suggest = URLEncoder
                    .encode(suggest.replaceAll(lineSeparator, "\\\\n"));
            // An empty user id is replaced by "0" in the shared LoginStatus, so the change lasts
            // beyond this request.
            if ("".equals(LoginStatus.userid)) {
                LoginStatus.userid = "0";
            }

            // Values are placed inside single quotes as they are; only the feedback text was
            // escaped above, and roleid goes in as a bare number. The body starts with json= and
            // is sent as raw bytes.
            String requestBody = "json={'username':'" + LoginStatus.username
                    + "','roleid':" + LoginStatus.roleid + ",'userid':'"
                    + (LoginStatus.userid) + "','restime':'" + getNowDate()
                    + "','res':'" + (suggest) + "','usermobilephone':'"
                    + Constants.phonenum + "','imei':'" + Constants.imei
                    + "','imsi':'" + Constants.imsi + "','model':'"
                    + Constants.model + "','manufacturer':'"
                    + Constants.manufacturer + "','winsize':'"
                    + Constants.winsize + "','versioninfo':'"
                    + Constants.versioninfo + "','uuid':'" + Constants.uuid
                    + "'}";
            HttpResponse response;
            try {
                response = htc.getPostMethod(Constants.URL
                        + "/feedbackapi.action", requestBody.getBytes(),
                        30000);
                // Only status 200 is parsed. The reply maps to LoginAction, where a result of 0
                // means success and any other value shows its failInfo.
                if (response.getStatusLine().getStatusCode() == 200) {
                    String result = EntityUtils.toString(response.getEntity());
                    LoginAction _log = JsonUtils
                            .fromJson(result, LoginAction.class);
                    if (_log.getResult() == 0) {
                        handler.sendEmptyMessage(2);
                    } else {
                        sdsString = _log.getFailInfo();
                        handler.sendEmptyMessage(3);
                    }
                } else {
                    // Any other status shows its numeric code; for example, 500 shows as "500".
                    sdsString = String
                            .valueOf(response.getStatusLine().getStatusCode());
                    handler.sendEmptyMessage(3);
                }
            } catch (IOException e) {
                e.printStackTrace();
                sdsString = "网络连接异常!";
                handler.sendEmptyMessage(3);
            } catch (HttpException e) {
                sdsString = "网络连接异常!";
                handler.sendEmptyMessage(3);
            }
        }
    }

}
