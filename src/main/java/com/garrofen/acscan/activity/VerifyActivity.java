/*
 * Shows a loading animation while NFCVerifyThread checks the product id passed in the intent, then
 * acts on the message the thread sends back. onCreate reads the extras and sets shouldStartVerify.
 * Verification starts the next time the window gains focus, and the flag is cleared before
 * starting so one arming gives one run. A success opens ResultActivity. A network error lets the
 * user arm a retry or leave. Any other failure shows its error and closes the screen.
 */
package com.garrofen.acscan.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;
import com.garrofen.acscan.R;
import com.garrofen.acscan.exception.CrashApplication;
import com.garrofen.acscan.thread.NFCVerifyThread;
import com.garrofen.acscan.util.ProductInfo;

/**
 * 验证界面
 */
public class VerifyActivity extends Activity{
    /**
     * Extras copied in onCreate and passed both to the thread and on to ResultActivity.
     */
    private String productInfoId;
    private boolean isNFCCode;
    private NFCVerifyThread thread;
    private AnimationDrawable rocketAnimation;
    /**
     * Set in onCreate and by the retry button. It is cleared when verification starts, so later
     * focus changes do not start a second thread.
     */
    private boolean shouldStartVerify;
    private boolean isbarcode;

    private Handler verifyHandler =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // onDestroy sets thread to null, so a result that arrives after the screen is gone is
            // ignored. For any other message the animation stops first.
            if(thread!=null){
                rocketAnimation.stop();
                switch(msg.what){
                case 1://查询成功
                    // msg.obj holds a ProductInfo for code 1 and a possibly null String for code
                    // 2.
                    ProductInfo productInfo= (ProductInfo) msg.obj;
                    Intent intent=new Intent();
                    intent.setClass(VerifyActivity.this, ResultActivity.class);
                    intent.putExtra("productInfoId", productInfoId);
                    intent.putExtra("productInfo", productInfo);
                    intent.putExtra("isbarcode", isbarcode);
                    intent.putExtra("scan", true);
                    startActivity(intent);
                    finish();
                    break;
                case -1:
                    new AlertDialog.Builder(VerifyActivity.this).setTitle(R.string.prompt).setMessage(R.string.network_error).setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only the flag is set here. When the dialog closes the activity
                            // window regains focus, and onWindowFocusChanged starts a new run.
                            shouldStartVerify=true;
                        }
                    }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).setCancelable(false).show();
                    break;
                case 2:
                    String error= (String) msg.obj;
                    AlertDialog.Builder builder = new AlertDialog.Builder(VerifyActivity.this).setTitle("获取防伪信息失败").setNegativeButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).setCancelable(false);
                    if (error != null) {
                        builder.setMessage(error);
                    }
                    builder.show();
                    break;

                }
            }
        }
    };

    private void initThread(){
        // Each run gets a new thread that reports back through verifyHandler.
        thread=new NFCVerifyThread(verifyHandler, productInfoId, isNFCCode,this,isbarcode);
        thread.start();
    }
    private void showLoadingAnimation(){
        // The drawable is looked up once and reused, so a retry restarts the same animation.
        if(rocketAnimation==null){
            ImageView rocketImage = (ImageView) findViewById(R.id.verifyLoadingImageView);
            rocketImage.setBackgroundResource(R.drawable.verify_anim);
            rocketAnimation = (AnimationDrawable) rocketImage
                    .getBackground();
        }
        rocketAnimation.start();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify);
        Intent intent=getIntent();
        productInfoId=intent.getStringExtra("productInfoId");
        isNFCCode=intent.getBooleanExtra("isNFC", false);
        isbarcode=intent.getBooleanExtra("isBarcode",false);
        shouldStartVerify=true;
        CrashApplication.getInstance().addActivity(this);
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Starting on focus rather than in onCreate means the image view is already attached to
        // the window, so the animation can run.
        if(hasFocus) {
            if(shouldStartVerify){
                shouldStartVerify=false;
                showLoadingAnimation();
                initThread();
            }
        }
    }
    @Override
    protected void onDestroy() {
        System.out.println("---------------onDestroy---------------");
        // Dropping the reference is what makes verifyHandler ignore late results.
        thread=null;
        super.onDestroy();
    }
    @Override
    public void onResume() {
        super.onResume();
        //友盟统计
        MobclickAgent.onPageStart("Verify");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("Verify");
        MobclickAgent.onPause(this);
    }
}
