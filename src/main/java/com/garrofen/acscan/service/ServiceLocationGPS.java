/*
 * Gets a device location through the AMap library and posts it, with a scanned code and login and
 * device details, to the server. A bound client calls initSchedule and then startSchedule, so the
 * timer runs startLocation periodically. Each fix lands in onLocationChanged, which stores
 * latitude, longitude and address as strings and stops updates. If an upload was requested
 * earlier, that callback then starts an UploadThread. uploadLocation either uploads at once when
 * all three strings are set, or sets a flag so the next fix uploads. UploadThread reads the same
 * fields the callbacks, the timer and the client write, then clears them.
 */
package com.garrofen.acscan.service;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.garrofen.acscan.entity.LoginAction;
import com.garrofen.acscan.util.Constants;
import com.garrofen.acscan.util.HttpClientExample;
import com.garrofen.acscan.util.JsonUtils;
import com.garrofen.acscan.util.LoginStatus;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

/**
 * 此服务负责获取手机的gps信息并上传位置信息
 * 申明此服务时，使用Startservice可以启动该服务，此时该服务只在后台运行，不与用户交互
 * 可以调用getService方法，创建服务对象，调用服务提供的类与用户交互
 */
public class ServiceLocationGPS extends Service implements
		AMapLocationListener {
	private LocationManagerProxy aMapLocManager = null;
	private AMapLocation aMapLocation;
	private ServiceBinder sc = new ServiceBinder();
	/**
	 * Set by uploadLocation when a field is still empty, so that the next fix callback starts the
	 * upload; UploadThread resets it.
	 */
	private boolean isneedUpload = false;
	/**
	 * True sends oto as barCode with an empty authCode; false sends it as authCode with an empty
	 * barCode.
	 */
	private boolean isbar = false;
	private HttpClientExample htc = new HttpClientExample();
	/**
	 * Read only when startSchedule schedules the task, so changing it later does not alter a
	 * schedule already running.
	 */
	public Integer period = 10;//默认循环时间为10秒
	public Integer count = 0;
	
	private String oto;//验证码或条形码
	/**
	 * The empty string means no fix since the last upload, which uploadLocation tests for.
	 */
	private String longitude = "";
	private String latitude = "";
	private String position = "";
	private String barcode;//条形码
	
	public boolean isIsbar() {
		return isbar;
	}

	public void setIsbar(boolean isbar) {
		this.isbar = isbar;
	}

	public String getBarcode() {
		return barcode;
	}

	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}

	public String getOto() {
		return oto;
	}

	public void setOto(String oto) {
		this.oto = oto;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	/**
	 * A Handler built with no arguments uses the looper of the thread that creates the service; it
	 * only posts the delayed stop in startLocation.
	 */
	private Handler mHandler = new Handler() {
	};

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// Cancels the timer so no further startLocation runs are scheduled once the service is
		// gone.
		stoptime();
		super.onDestroy();
	}

	@Override
	@Deprecated
	public void onStart(Intent intent, int startId) {
		Log.i("ServiceLocationGPS", "开机启动了我....................");
		super.onStart(intent, startId);
	}
	
	
	
	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {
      
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returns a fresh binder rather than sc; either way getService yields this same instance.
		return new ServiceBinder();
	}

	/**
	 * 开始定位
	 */
	public void startLocation() {
		// stopLocation nulls the proxy, so each run after a fix gets a new instance here.
		if (aMapLocManager == null) {
			aMapLocManager = LocationManagerProxy.getInstance(this);
		}
		aMapLocManager.setGpsEnable(true);
		// Requests updates from the "lbs" provider at a 90000 ms interval, with this service as
		// the listener.
		aMapLocManager.requestLocationData("lbs",
				90000, -1, ServiceLocationGPS.this);
		// 两分钟后停止监听定位
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// A fix that arrives first has already called stopLocation and nulled the proxy;
				// this check skips removal in that case.
				if (aMapLocManager != null) {
					aMapLocManager.removeUpdates(ServiceLocationGPS.this);
				}
			}
		}, 1000 * 120);
	}

	/**
	 * 定位发生变化时，调用的方法
	 */
	@Override
	public void onLocationChanged(Location location) {
		if (location != null) {

			// The cast assumes the library delivers AMapLocation objects to this overload.
			aMapLocation = (AMapLocation) location;
			this.latitude = String.valueOf(location.getLatitude());
			this.longitude = String.valueOf(location.getLongitude());
			this.position = aMapLocation.getAddress();
			// Takes one fix per request: updates are removed and the proxy destroyed as soon as a
			// location arrives.
			stopLocation();
			if(isneedUpload){
				new UploadThread().start();
				}
		}
	}

	/**
	 * 停止定位
	 */
	public void stopLocation() {
		if (aMapLocManager != null) {
			aMapLocManager.removeUpdates(this);
			aMapLocManager.destory();
		}
		// Nulled even when it was already null, so that startLocation always creates a proxy
		// afresh.
		aMapLocManager = null;
	}
	
	/**
	 * 手动更新地理位置信息
	 */
	public void uploadLocation() {
		// uploadLocation does not itself start a location request. If latitude is still "" after
		// the previous upload cleared it, only the flag is set, and the upload waits for the next
		// fix.
		if("".equals(latitude)||"".equals(longitude)||"".equals(position))
		{
			this.isneedUpload =true;
		}else{
			new UploadThread().start();
		}
	}
	/**
     * 做定时器
     * delay时间位初始延迟
     */
    public void startSchedule(int delay){
        // Does nothing unless initSchedule ran first. With delay 5 and period 10, startLocation
        // first runs after 5000 ms and then every 10000 ms. Scheduling the same TimerTask a second
        // time throws IllegalStateException.
        if (timer !=null && task !=null){
            timer.schedule(task, (delay*1000), period*1000);
        }
    }
    public void initSchedule(){
        if (timer == null){
            timer = new Timer();
        }
        if (task == null){
            task = new TimerTask(){
                @Override
                public void run() {
                    // Runs on the Timer's own thread.
                    startLocation();
                }
            };
        }
    }
    private void stoptime()
    {
        if (timer !=null){
            // A cancelled Timer or TimerTask cannot be scheduled again; nulling both lets
            // initSchedule build new ones.
            timer.cancel();
            timer = null;
        }
        if (task !=null){
            task.cancel();
            task = null;
        }
    }
    public Timer timer;
    TimerTask task;

	/**
	 * 定位成功后回调函数
	 */
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		
		if (amapLocation != null) {
			this.aMapLocation = amapLocation;
			this.latitude = String.valueOf(amapLocation.getLatitude());
			this.longitude = String.valueOf(amapLocation.getLongitude());
			this.position = aMapLocation.getAddress();
			stopLocation();
			if(isneedUpload){
			new UploadThread().start();
			}
		}
	}

	public class ServiceBinder extends Binder {
		/**
		 * Bound clients use this instance to call the setters, uploadLocation and the schedule
		 * methods directly.
		 */
		public ServiceLocationGPS getService() {
			return ServiceLocationGPS.this;
		}
	}
	
	class UploadThread extends Thread {
		// 上传线程
		@Override
		public void run() {
			String codes;
			if(isbar){
				codes = "'authCode':'','barCode':"+JsonUtils.formText(oto)+",";
			}else{
				codes = "'authCode':"+JsonUtils.formText(oto)+",'barCode':'',";
			}
			if("".equals(LoginStatus.userid))
			{
				// Writes "0" into the shared LoginStatus itself, so later requests also see it.
				LoginStatus.userid = "0";
			}
			// The body is "json=" followed by single-quoted object text. position and oto pass
			// through JsonUtils.formText; the other values are inserted as they are, and roleid is
			// not quoted.
			String requestBody = "json={" + "'username':'"
					+ LoginStatus.username + "',"+ "'longitude':'"
					+ longitude + "'," + "'latitude':'"
					+ latitude + "',"
					+ "'uposition':" + JsonUtils.formText(position) + ",'roleid':"
					+ LoginStatus.roleid + ",'userid':'"+LoginStatus.userid+"'," 
					+ codes + "'imei':'"+Constants.imei+"','imsi':'"+Constants.imsi+"','model':'"+Constants.model+"','manufacturer':'"+Constants.manufacturer+
					"','winsize':'"+Constants.winsize+"','usermobilephone':'"+Constants.phonenum+"','versioninfo':'"+Constants.versioninfo+"','uuid':'"+Constants.uuid+"'}";
			// The request holds the values now, so the fields are cleared here. A code or fix set
			// while this upload runs is kept for the next one.
			longitude = "";
			latitude = "";
			position = "";
			oto = "";
			isneedUpload = false;
			try {
				HttpResponse response = htc.getPostMethod(Constants.URL
						+ "/addScanpositionapi.action", requestBody.getBytes(),
						30 * 1000);
				int statusCode = response.getStatusLine().getStatusCode();
				// Any status other than 200 is dropped without a retry; the fields were cleared
				// before the request either way.
				if (statusCode == 200) {
					String json = EntityUtils.toString(response.getEntity());
					LoginAction _log = JsonUtils.fromJson(json,
							LoginAction.class);
					_log.getResult();
				}
			} catch (HttpException e) {
				// Failures are only printed, and the cleared fields are not restored.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
