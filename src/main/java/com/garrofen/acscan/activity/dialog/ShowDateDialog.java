/*
 * Shows how many days remain until a product's stored expiry date, as three single-digit views in
 * a custom font, with a red title and warning text once the date has passed. onCreate reads the
 * expiry for productid from ProducedateDaoService, so setProductid must be called before show().
 * The confirm button opens ChangeDateDialog filled with that date and saves the chosen date
 * through the same service. The other button casts the context to ResultActivity and opens either
 * the login screen or the rating screen. Every click ends by dismissing this dialog.
 */
package com.garrofen.acscan.activity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrofen.acscan.R;
import com.garrofen.acscan.activity.LoginActivity;
import com.garrofen.acscan.activity.RatingActivity;
import com.garrofen.acscan.activity.ResultActivity;
import com.garrofen.acscan.db.ProducedateDaoService;
import com.garrofen.acscan.util.LoginStatus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ShowDateDialog extends Dialog implements View.OnClickListener {

	private Context context;

	private TextView _num1, _num2, _num3, _tian;
	private TextView _tv_share_title;
	private ImageView btnCancel;
	private Button btnSure;
	private Button quButton;
	private ProducedateDaoService dateService;
	/**
	 * Read in onCreate to look up the expiry and reused by the date listener to save a new one.
	 */
	private String productid;
	/**
	 * Set in onCreate from the stored milliseconds; the confirm button uses it to fill the date
	 * picker.
	 */
	private Date expDate;

	public String getProductid() {
		return productid;
	}

	/**
	 * @param productid the productid to set
	 */
	public void setProductid(String productid) {
		this.productid = productid;
	}

	public ShowDateDialog(Context context) {
		super(context, R.style.ShareDialog);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The asset font is loaded on each creation and applied only to the four number views.
		Typeface typeFace = Typeface.createFromAsset(context.getAssets(),
				"fonts/lantt.ttf");
		this.setContentView(R.layout.dialog_myinfo_showdate);
		btnSure = (Button) findViewById(R.id.btn_myinfo_sure);
		quButton = (Button) findViewById(R.id.qupingjia);
		btnCancel = (ImageView) findViewById(R.id.btn_myinfo_cancel);
		_tv_share_title = (TextView) findViewById(R.id.tv_share_title);
		_num1 = (TextView) findViewById(R.id.num1);
		_num2 = (TextView) findViewById(R.id.num2);
		_num3 = (TextView) findViewById(R.id.num3);
		_tian = (TextView) findViewById(R.id.num4);
		_num1.setTypeface(typeFace);
		_num2.setTypeface(typeFace);
		_num3.setTypeface(typeFace);
		_tian.setTypeface(typeFace);
		this.btnSure.setOnClickListener(this);
		this.btnCancel.setOnClickListener(this);
		this.quButton.setOnClickListener(this);

		dateService = new ProducedateDaoService(context);
		long be = dateService.getExpDate(productid);
		expDate = new Date(be);
		// Stays 0 if the date parse fails, which sends the display into the expired branch.
		int dateb = 0;
		try {
			dateb = daysBetween(new Date(System.currentTimeMillis()), expDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// There are only three digit slots, so anything over 999 days is shown as 999.
		if (dateb > 999) {
			_num1.setText("9");
			_num2.setText("9");
			_num3.setText("9");
		} else if (dateb <= 0) {
			_num1.setText("0");
			_num2.setText("0");
			_num3.setText("0");
			_tv_share_title.setTextColor(context.getResources().getColor(
					R.color.redn));
			_tv_share_title.setText("商品已过期，请及时处理！");
		} else if (dateb <= 10 && dateb > 0) {
			// Ten is handled apart because its two characters would not fit the last single slot;
			// other values 1 to 9 go there directly, e.g. 7 shows 0, 0, 7.
			if (dateb == 10) {
				_num1.setText("0");
				_num2.setText("1");
				_num3.setText("0");
			} else {
				_num1.setText("0");
				_num2.setText("0");
				_num3.setText(String.valueOf(dateb));
			}
			_tv_share_title.setTextColor(context.getResources().getColor(
					R.color.redn));
		} else if (dateb > 10 && dateb <= 999) {
			String values = String.valueOf(dateb);
			if (values.length() <= 2) {
				values = "0" + values;
			}
			_num1.setText(values.substring(0, 1));
			_num2.setText(values.substring(1, 2));
			_num3.setText(values.substring(2, 3));
		}

	}

	/**
	 * 计算两个时间之间差异
	 * 
	 * @param smdate 较小时间
	 * @param bdate 较大日期
	 * @return 相差天数
	 * @throws ParseException
	 */
	public int daysBetween(Date smdate, Date bdate) throws ParseException {
		// Formatting to a date string and parsing it back drops the time of day, so both dates sit
		// at local midnight; an expiry tomorrow at any hour gives 1.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		smdate = sdf.parse(sdf.format(smdate));
		bdate = sdf.parse(sdf.format(bdate));
		Calendar cal = Calendar.getInstance();
		cal.setTime(smdate);
		long time1 = cal.getTimeInMillis();
		cal.setTime(bdate);
		long time2 = cal.getTimeInMillis();
		// Both dates are at local midnight, so the span is whole days give or take a daylight
		// saving hour; rounding keeps a 23- or 25-hour day as one day.
		long between_days = Math.round((time2 - time1) / (1000.0 * 3600 * 24));
		// The day count is turned from long to int by way of its decimal string.
		return Integer.parseInt(String.valueOf(between_days));
	}

	@Override
	public void onClick(View v) {
		// Calendar months start at 0, hence the +1 before passing the month to the picker.
		if (v == this.btnSure) {
			this.dismiss();

			// 选择到期日期
			ChangeDateDialog changeDateDialog = new ChangeDateDialog(context);
			Calendar c = Calendar.getInstance();
			c.setTime(expDate);
			int year = c.get(Calendar.YEAR); // 到期年份
			int month = c.get(Calendar.MONTH) + 1;// 到期月份
			int day = c.get(Calendar.DAY_OF_MONTH);// 到期日
			changeDateDialog.setDate(year, month, day);
			changeDateDialog.setProductid(productid);
			changeDateDialog.show();

			// The callback rebuilds a "year-month-day" string, parses it and stores its
			// milliseconds; a parse failure is printed and nothing is saved, and expDate here is
			// not updated.
			changeDateDialog
					.setDateListener(new ChangeDateDialog.OnDateListener() {

						@Override
						public void onClick(String year, String month, String day) {

							String dateString = new StringBuilder(
									String.valueOf(year)).append("-").append(month)
									.append("-").append(day).toString();
							// 指定一个日期模板对象
							SimpleDateFormat sdf = new SimpleDateFormat(
									"yyyy-MM-dd");
							try {
								// 将字符串解析为Data实例
								Date date = sdf.parse(dateString);
								dateService.update(productid, date.getTime());
							} catch (ParseException e) {
								e.printStackTrace();
							}
						}
					});
		} else if (v == this.quButton) {
			// A user who is not logged in and whose ResultActivity data list is empty goes to
			// login with ismain false; anyone else goes to rating with the product details.
			if (!LoginStatus.islogin && ((ResultActivity)context).get_rfInfo().getData().size()<=0) {
				Intent intent=new Intent();
				intent.putExtra("ismain", false);
				intent.setClass(context, LoginActivity.class);
				context.startActivity(intent);
			}else {
				Intent intent=new Intent();
				intent.setClass(context, RatingActivity.class);
				intent.putExtra("productinfo", ((ResultActivity)context).getProductInfo());
				intent.putExtra("productid", ((ResultActivity)context).getProductInfoId());
				intent.putExtra("scores", ((ResultActivity)context).getScore());
				intent.putExtra("isbar", ((ResultActivity)context).isIsbar());
				intent.putExtra("isman", ((ResultActivity)context).isIsman());
				context.startActivity(intent);
			}
			
		} else {
			
			this.dismiss();
		}
		
		this.dismiss();

	}
}
