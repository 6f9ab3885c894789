/*
 * Shows the user's scan history as a list and lets them select and delete records or go to the
 * scanner. onCreate wires the views and the adapter, then starts MySearchTask. The task merges
 * history lines from a shared file and a per-user file, and fetches the server's scan log when the
 * user has no local history at all. It stores the merged records in the database, reads them back
 * and hands them to the UI thread. List redraws go through the handler, and the editstatus flag
 * decides whether the edit bar and footer are shown.
 */
package com.garrofen.acscan.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garrofen.acscan.R;
import com.garrofen.acscan.SystemBarTintManager;
import com.garrofen.acscan.adapter.Checckbox;
import com.garrofen.acscan.adapter.RecordListSwipeAdapter;
import com.garrofen.acscan.db.MessageInfoDaoService;
import com.garrofen.acscan.db.ProduceRecordDaoService;
import com.garrofen.acscan.db.ProducedateDaoService;
import com.garrofen.acscan.entity.DataRecord;
import com.garrofen.acscan.entity.Record;
import com.garrofen.acscan.entity.Records;
import com.garrofen.acscan.exception.CrashApplication;
import com.garrofen.acscan.util.BaseInfo;
import com.garrofen.acscan.util.Constants;
import com.garrofen.acscan.util.FileHelper;
import com.garrofen.acscan.util.HttpClientExample;
import com.garrofen.acscan.util.HttpUtil;
import com.garrofen.acscan.util.JsonUtils;
import com.garrofen.acscan.util.LoginStatus;
import com.garrofen.acscan.util.ProductInfo;
import com.garrofen.acscan.util.Relprod;
import com.garrofen.acscan.util.ToastUtil;
import com.garrofen.acscan.zxing.CaptureActivity;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordActivity extends Activity implements OnClickListener,Checckbox{

	/**
	 * List adapter. It is given _recode in onCreate, and its getObjects() list is what the delete
	 * dialog passes to all three DAO services.
	 */
	private RecordListSwipeAdapter _record;
	/**
	 * Backing list given to the adapter. onPostExecute clears and refills this same object rather
	 * than assigning a new list.
	 */
	private ArrayList<Record> _recode = new ArrayList<Record>();
	private ProduceRecordDaoService recordService;
	private MessageInfoDaoService _messecord;
	private ProducedateDaoService _prodate;
	private ListView listview;
	private RelativeLayout _norecord;
	private RelativeLayout _deletere;
	private Button _back;
	private Button _edit;
	private LinearLayout _editre;
	private EditText _edits;
	private Button _goascan;
	public CheckBox _cb;
	/**
	 * True while the list is not in edit mode. The edit button flips it, and the handler reads it
	 * to show or hide the footer and the edit bar.
	 */
	public boolean editstatus = true;
	private RelativeLayout _listViewDrawer;
	private TextView titleid;
	/**
	 * Handler message that redraws the list. The handler's other message, 1, shows the "select
	 * records to delete" toast.
	 */
	private static final int UPDATE_LIST = 0;
	/**
	 * Footer row inflated in onCreate. Outside edit mode the handler hides it and collapses it
	 * with negative padding.
	 */
	private View fooView;
	private ImageView _arrowid;
	private ImageView _imageview;

	/**
	 * On KitKat and later, makes the status bar translucent and tinted. It then grows the top bar
	 * by the status bar height and pads the title, buttons and arrow down by the same amount, so
	 * they sit below the status bar. For example, a 25 px status bar turns a 48 px top bar into 73
	 * px. It must run after those views are looked up. Each call adds the height again, which is
	 * why onResume calls resumeSystemBar instead.
	 */
	private void initSystemBar() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
		    SystemBarTintManager tintManager = new SystemBarTintManager(this);
		    setTranslucentStatus(true);
		    tintManager.setStatusBarTintEnabled(true);
		    tintManager.setStatusBarTintResource(R.color.titlebar);
		    int statusBarHeight = getResources().getDimensionPixelSize(R.dimen.statusbar);
		    RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams)_listViewDrawer.getLayoutParams();
		    linearParams.height += statusBarHeight;
		    _listViewDrawer.setLayoutParams(linearParams);
		    titleid.setPadding(0, statusBarHeight, 0, 0);
		    _back.setPadding(0, statusBarHeight, 0, 0);
		    _edit.setPadding(0, statusBarHeight, 0, 0);
		    _arrowid.setPadding(0, statusBarHeight, 0, 0);
		    _listViewDrawer.getBackground().setAlpha(255);
		}
		 _listViewDrawer.getBackground().setAlpha(255);
	}
	/**
	 * Reapplies only the translucency and tint on resume, leaving layout sizes alone so repeated
	 * resumes do not keep growing the top bar.
	 */
	private void resumeSystemBar() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
		    SystemBarTintManager tintManager = new SystemBarTintManager(this);
		    setTranslucentStatus(true);
		    tintManager.setStatusBarTintEnabled(true);
		    tintManager.setStatusBarTintResource(R.color.titlebar);
		 _listViewDrawer.getBackground().setAlpha(255);
		}
		 _listViewDrawer.getBackground().setAlpha(255);
	}
	@Override
	protected void onResume() {
		resumeSystemBar();
		super.onResume();
	}
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setTranslucentStatus(boolean on) {
	    Window win = getWindow();
	    WindowManager.LayoutParams winParams = win.getAttributes();
	    final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
	    if(on) {
	        winParams.flags |= bits;
	    } else {
	        winParams.flags &= ~bits;
	    }
	    win.setAttributes(winParams);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record);
		_imageview = (ImageView) findViewById(R.id.imageview);
		// The adapter is built before the list view is found, so the footer and the data list can
		// be attached to it in the next steps.
		_record = new RecordListSwipeAdapter(this, R.id.aboutlay);
		fooView = LayoutInflater.from(this).inflate(R.layout.listrecordfooter, null);	
		_record.setObjects(_recode);
		listview = (ListView) findViewById(R.id.listrecord);
		// Before API 19, ListView accepts addFooterView only before setAdapter, so this call has
		// to stay ahead of the next line.
		listview.addFooterView(fooView);
		listview.setAdapter(_record);
		_back = (Button) findViewById(R.id.back);
		_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		_listViewDrawer = (RelativeLayout) findViewById(R.id.login_top_layout);
		titleid = (TextView) findViewById(R.id.title);
		_cb = (CheckBox) findViewById(R.id.cb);
		_arrowid = (ImageView) findViewById(R.id.arrowid);
		_norecord = (RelativeLayout) findViewById(R.id.norecord);
		_deletere = (RelativeLayout) findViewById(R.id.deletere);
		_edit = (Button) findViewById(R.id.editbutton);
		_editre = (LinearLayout) findViewById(R.id.buttonbo2);
		// The edit bar starts hidden, matching editstatus being true.
		_editre.setVisibility(View.GONE);
		_goascan = (Button) findViewById(R.id.goscan);
		recordService = new ProduceRecordDaoService(this);
		_messecord = new MessageInfoDaoService(this);
		// Registers this activity with the adapter as its Checckbox callback, so the adapter can
		// update the select-all box through checked().
		_record.set_checckbox(this);
		_deletere.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Asks for confirmation only when the adapter reports a selection. Otherwise it
				// sends message 1, which shows the "select records to delete" toast.
				if (_record.isSelected()) {
					showDelateDialog();
				}else{
					handler.sendEmptyMessage(1);
				}
			
			}
		});
		_cb.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Applies the select-all box to every row, then redraws.
				CheckStatus(_cb.isChecked());
				handler.sendEmptyMessage(UPDATE_LIST);
			}
		});
		_norecord.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(RecordActivity.this,
						CaptureActivity.class);
				RecordActivity.this.startActivity(intent);
			}
		});
		_edit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The button reads "取消" (cancel) while editing and "编辑" (edit) otherwise. The
				// redraw that follows shows or hides the edit bar to match.
				if (editstatus) {
					_record.setEdit(true);
					_edit.setText("取消");
					editstatus = false;
				}else{
					_edit.setText("编辑");
					_record.setEdit(false);
					editstatus = true;
				}
				handler.sendEmptyMessage(UPDATE_LIST);
			}
		});
		_goascan.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(RecordActivity.this,
						CaptureActivity.class);
				RecordActivity.this.startActivity(intent);
			}
		});
		// Runs after the title bar views have been looked up, since initSystemBar pads them.
		initSystemBar();
		_prodate = new ProducedateDaoService(this);
		// History loads off the UI thread. The list shows as empty until onPostExecute refills
		// _recode.
		new MySearchTask().execute("");
		CrashApplication.getInstance().addActivity(this);
	}
	/**
	 * Sets the checked state of every row at once. The caller must send UPDATE_LIST for the change
	 * to appear.
	 */
	public void CheckStatus(boolean ischecked){
		_record.setAllchecked(ischecked);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		initImageForWidth();
	}
	public void initImageForWidth() {
	};
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sscrecord:
			Intent intent = new Intent();
			intent.setClass(
					RecordActivity.this,
					CaptureActivity.class);
			startActivity(intent);
			break;
		case R.id.lagout:{
			Intent intent1 = new Intent();
			intent1.setClass(
					RecordActivity.this,
					AboutActivity.class);
			startActivity(intent1);
		}
			
		default:
			break;
		}
	}

	/**
	 * Opens this screen and closes the calling activity, so Back does not return to the caller.
	 */
	public static void startActivity(Activity activity) {
		activity.startActivity(new Intent(activity, RecordActivity.class));
		activity.finish();
	}
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_LIST:
				// Redraws from the adapter's current objects, then chooses between the empty view
				// and the list based on the count.
				_record.notifyDataSetChanged();
				if (_record.getCount()==0) {
					// With no records, the norecord panel replaces the list, and tapping it opens
					// the scanner.
					_norecord.setVisibility(View.VISIBLE);
					listview.setVisibility(View.GONE);
				}else{
					_norecord.setVisibility(View.GONE);
					listview.setVisibility(View.VISIBLE);
				}
				if (editstatus) {
					fooView.setVisibility(View.GONE);
					_editre.setVisibility(View.GONE);
					// A top padding equal to minus the footer's own height pulls the footer up so
					// it takes no space. While editing, the padding returns to 0.
					fooView.setPadding(0,
							-fooView.getHeight(), 0, 0);
				}else{
					fooView.setVisibility(View.VISIBLE);
					_editre.setVisibility(View.VISIBLE);
					fooView.setPadding(0,
							0, 0, 0);
				}
				break;
			case 1:
				ToastUtil.showToastCenter(RecordActivity.this, "请选择要删除的记录", Toast.LENGTH_SHORT);
				break;
			}
		};
	};

	/**
	 * Asks before deleting, warning that the product messages tied to the scans are removed too.
	 * Cancelling only closes the dialog.
	 */
	private void showDelateDialog() {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(RecordActivity.this);
		dialogBuilder.setTitle("提示");
		dialogBuilder.setMessage("删除扫描记录后，商品的相关消息也将删除，确定要删除吗？");
		dialogBuilder.setPositiveButton(R.string.confirm,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// On confirm, the adapter's objects go to the record table, then to the
						// message states, then to the produce-date table. The list is then
						// reloaded from the database, so it shows what remains after the deletes.
						recordService.deleteList(_record.getObjects());
						_messecord.updateStatesProduct(_record.getObjects());
						_prodate.delete(_record.getObjects());
						_record.setObjects(recordService.queryDateInfos(LoginStatus.username));
						handler.sendEmptyMessage(UPDATE_LIST);
					}
				});
		dialogBuilder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		dialogBuilder.setCancelable(true);
		dialogBuilder.show();
	}
	@Override
	public void checked(boolean ischec) {
		// Callback from the adapter that keeps the select-all box in step with the row checks.
		_cb.setChecked(ischec);
	}
	/**
	 * Loads the history on a worker thread and publishes it in onPostExecute. As an AsyncTask,
	 * each instance can be executed only once, so onCreate creates a new one.
	 */
	public class MySearchTask extends AsyncTask<String, Void, List<Record>>{
		/**
		 * Format used to turn each record's date text into epoch milliseconds for updatetime. It
		 * parses in the device's default time zone.
		 */
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		/**
		 * Accumulates the records parsed from the server and from the files. At the end of
		 * doInBackground it is replaced by the database query result.
		 */
		ArrayList<Record>  records  = new ArrayList<Record>();
		@Override
		protected void onPreExecute() {
		}
		@Override
		protected void onPostExecute(List<Record> result) {
			// Reads the records field rather than result. Both hold the same list, because
			// doInBackground returns records right after reassigning it.
			_recode.clear();
			_recode.addAll(records);
			handler.sendEmptyMessage(UPDATE_LIST);
		}

		@Override
		protected List<Record> doInBackground(String... params) {

			FileHelper fileHelper = new FileHelper(RecordActivity.this);
			ArrayList<String> sl = fileHelper.readFileByLines();
			// Each line starts with its date in yyyy-MM-dd HH:mm:ss form, so sorting the text also
			// sorts by time; for example, a line at 09:05 comes before one at 10:00 on the same
			// day.
			Collections.sort(sl);
			// The per-user file, the database check and the server fetch all apply only to a
			// logged-in user.
			if (LoginStatus.islogin) {
				ArrayList<String> s2 = fileHelper
						.readFileByLines(LoginStatus.username);
				ArrayList<Record> dateArrayList = recordService
						.queryAllDateInfos(LoginStatus.username);
				// No local history for this user, deleted rows included: fetch the scan log from the
				// server
				if (s2.size() <= 0 && dateArrayList.size() <= 0) {
					// This request runs only when both the per-user file and the database have
					// nothing for the user; any exception below leaves records holding whatever
					// was added before it.
					HttpClientExample htc =new HttpClientExample();
					// Sent as a form field named json whose value is an object written with single
					// quotes, describing the user and the device.
					String requestBody =
							"json={'username':'"+LoginStatus.username+"',"
									+ "'usermobilephone':'"+Constants.phonenum+"',"
									+ "'imei':'"+Constants.imei+"',"
									+ "'imsi':'"+Constants.imsi+"',"
									+ "'model':'"+Constants.model+"',"
									+ "'manufacturer':'"+Constants.manufacturer+"',"
									+ "'winsize':'"+Constants.winsize+"',"
									+ "'versioninfo':'"+Constants.versioninfo+"',"
									+ "'uuid':'"+Constants.uuid+"'}";
					
					try {
						HttpResponse post = 	htc.getPostMethod(Constants.URL+"/getscanlogapi.action",requestBody.getBytes(),30*1000);
						
						// Any status other than 200 adds nothing and falls through to the file
						// parsing.
						if (post.getStatusLine().getStatusCode() == 200) {
							String result=EntityUtils.toString(post.getEntity());
							Records _log = JsonUtils.fromJson(result,Records.class);
							// A Result of 0 means success, and each returned entry becomes one
							// Record. Any other value leaves records unchanged.
							if (_log.getResult()==0) {
								 ArrayList<DataRecord> ad = _log.getData();

								for (int i = 0; i < ad.size(); i++) {
									Record sd = new Record();
									DataRecord _wdod = ad.get(i);
									sd.date = _wdod.getCreatetime();
									sd.updatetime = sdf.parse(sd.date).getTime();
									sd.json = _wdod.getResjson();
									sd.productid = _wdod.getCcode();
									// A scan the server found nothing for keeps no product text.
									ProductInfo found = parseJSON(sd.json, new StringBuilder());
									sd.baseinfo = found == null ? "" : found.getinfo();
									sd.username =  LoginStatus.username;
								    JSONObject jsonObj = new JSONObject(sd.json);
								    // A TagType of 4 marks the record as type 1. Any other value
								    // leaves the Record's default type.
								    int types=HttpUtil.safeGetJsonInt(jsonObj, "TagType");
								    if (types==4) {
								    	sd.type = 1;
							        }
								    records.add(sd);
								    for (int z = 0;z<records.size();z++) {		
										parseJSON(sd.json, new StringBuilder());
									}
								}
							}
						}
					} catch (IOException e) {
					} catch (HttpException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
				// Lines are stored as date, baseinfo, productid, json and optional type,
				// separated by "@" or by "Πα"
				for (int i = 0; i < s2.size(); i++) {
					String sz = s2.get(i);
					Record sd = new Record();
					// A line is split on "@" when that gives at least four parts, and otherwise on
					// "Πα". A line with fewer than four parts either way is dropped. For example,
					// "d@b@p@j@2" gives type 2, while a non-numeric fifth part gives type 0.
					if (sz.split("@").length >= 4) {
						String date = sz.split("@")[0];
						String baseinfo = sz.split("@")[1];
						String productid = sz.split("@")[2];
						if (sz.split("@").length >= 4) {
							sd.json = sz.split("@")[3];
						}
						if (sz.split("@").length >= 5) {
							try {
								sd.type = Integer.parseInt(sz.split("@")[4]);
							} catch (Exception e) {
								sd.type = 0;
							}

						}
						sd.date = date;
						sd.baseinfo = baseinfo;
						sd.productid = productid;
						try {
							// If the date does not parse, updatetime keeps its default and the
							// record is still added.
							sd.updatetime = sdf.parse(sd.date).getTime();
						} catch (ParseException e) {
							e.printStackTrace();
						}
						sd.username = LoginStatus.username;
						records.add(sd);

					} else if (sz.split("Πα").length >= 4) {
						String date = sz.split("Πα")[0];
						String baseinfo = sz.split("Πα")[1];
						String productid = sz.split("Πα")[2];
						if (sz.split("Πα").length >= 4) {
							sd.json = sz.split("Πα")[3];
						}
						if (sz.split("Πα").length >= 5) {
							try {
								sd.type = Integer.parseInt(sz.split("Πα")[4]);
							} catch (Exception e) {
								sd.type = 0;
							}

						}
						sd.date = date;
						sd.baseinfo = baseinfo;
						sd.productid = productid;
						try {
							sd.updatetime = sdf.parse(sd.date).getTime();
						} catch (ParseException e) {
							e.printStackTrace();
						}
						sd.username = LoginStatus.username;
						records.add(sd);
					}
				}
			}
			
			
			// Shared-file lines are parsed the same way whether or not a user is logged in. Unlike
			// the per-user lines, they get no username or updatetime here.
			for (int i=0;i<sl.size();i++) {
				String sz = sl.get(i);
		     	Record sd =new Record();
				if (sz.split("@").length>=4) {
					String date = sz.split("@")[0];
					String baseinfo = sz.split("@")[1];
					String productid = sz.split("@")[2];
					if (sz.split("@").length>=4) {
						sd.json =sz.split("@")[3];
					}
					if (sz.split("@").length>=5) {
						try {
							sd.type = Integer.parseInt(sz.split("@")[4]);
						} catch (Exception e) {
							sd.type = 0;
						}	
						
					}
					sd.date = date;
					sd.baseinfo = baseinfo;
					sd.productid = productid;
		        records.add(sd);
				}else if (sz.split("Πα").length>=4) {
					String date = sz.split("Πα")[0];
					String baseinfo = sz.split("Πα")[1];
					String productid = sz.split("Πα")[2];
					if (sz.split("Πα").length>=4) {
						sd.json =sz.split("Πα")[3];
					}
					if (sz.split("Πα").length>=5) {
						try {
							sd.type = Integer.parseInt(sz.split("Πα")[4]);
						} catch (Exception e) {
							sd.type = 0;
						}	
						
					}
					sd.date = date;
					sd.baseinfo = baseinfo;
					sd.productid = productid;
				 records.add(sd);
				}
			}
			// Inserts only when something was parsed, so an empty run writes nothing.
			if (records.size()>0) {
				recordService.insertList(records);
			}

		 // The published list is whatever the database returns for LoginStatus.username, not the
		 // merged list. This query also runs when no user is logged in.
		 records = recordService.queryDateInfos(
					LoginStatus.username);
			for (int z = 0;z<records.size();z++) {
				
				ProductInfo  sdInfo =	 parseJSON(records.get(z).json, new StringBuilder());
				// A record whose stored JSON has a non-zero Result gets no picture list.
				records.get(z).propic = sdInfo == null ? null : sdInfo.ProdPics;
			}
			return records;
	}
		
		/**
		 * Builds a ProductInfo from a scan's JSON. It returns null when Result is non-zero, and
		 * appends FailInfo to error in that case. On a JSONException it returns the object filled
		 * up to the failing key, so malformed input still gives a non-null result. Callers in this
		 * class pass throwaway builders.
		 */
		private ProductInfo parseJSON(String jsonStr,StringBuilder error){
			ProductInfo productInfo = new ProductInfo();
			try {
				 JSONObject jsonObj = new JSONObject(jsonStr);
				  int result = jsonObj.getInt("Result");
				  if (result != 0) {
						String failInfo = jsonObj.getString("FailInfo");
						if(failInfo != null)
						{
							error.append(failInfo);
						}
						productInfo = null;
					}
				  else
					{
						// These keys are read only when present. Absent keys leave ProductInfo's
						// defaults in place.
						if (jsonObj.has("provienceid"))
						{
							productInfo.provienceid = jsonObj.getInt("provienceid");
						}
						if (jsonObj.has("authid"))
						{
							productInfo.authid = jsonObj.getInt("authid");
						}
						if (jsonObj.has("vendorid"))
						{
							productInfo.vendorid = jsonObj.getInt("vendorid");
						}
						if (jsonObj.has("typeid"))
						{
							productInfo.typeid = jsonObj.getLong("typeid");
						}
						
						if (jsonObj.has("productid"))
						{
							productInfo.productid = jsonObj.getLong("productid");
						}
						if (jsonObj.has("inspectid"))
						{
							productInfo.inspectid = jsonObj.getInt("inspectid");
						}
						if (jsonObj.has("inspectcode"))
						{
							productInfo.inspectcode = jsonObj.getString("inspectcode");
						}
						if (jsonObj.has("mcode"))
						{
							productInfo.mcode = jsonObj.getString("mcode");
						}
						if (jsonObj.has("ProdPics"))
						{
							// Copies the picture array into a String array of the same length. For
							// example, two URLs give a two-element array.
							JSONArray JS = jsonObj.getJSONArray("ProdPics");
							productInfo.ProdPics = new String[JS.length()];
							for(int i =0;i<JS.length();i++)
							{
								productInfo.ProdPics[i] = JS.getString(i);
							}
						}
						JSONArray array = jsonObj.getJSONArray("BaseInfo");
						if(array == null)
						{
							productInfo = null;
						}
						else
						{
							// Status is kept twice: as the enum from enumFromInt and as the raw
							// int.
							productInfo.status = ProductInfo.ProductStatus.enumFromInt(HttpUtil.safeGetJsonInt(jsonObj, "Status"));
							productInfo.Status = HttpUtil.safeGetJsonInt(jsonObj, "Status");
							productInfo.TagType = HttpUtil.safeGetJsonInt(jsonObj, "TagType");
							productInfo.SaleFlag = HttpUtil.safeGetJsonInt(jsonObj, "SaleFlag");
							productInfo.CoatCode  = HttpUtil.safeGetJsonString(jsonObj, "CoatCode");
							
							productInfo.statusDesc = HttpUtil.safeGetJsonString(jsonObj, "StatusDesc");
							
							productInfo.IDType = HttpUtil.safeGetJsonInt(jsonObj, "IDType");
							
							productInfo.BaseInfo = parseProductBaseInfo(array);
							productInfo.CategoryType = HttpUtil.safeGetJsonInt(jsonObj, "CategoryType");
							
							
							if (jsonObj.has("AddService"))
							{
								// The four sections under AddService are read with getJSONObject,
								// which throws when a key is missing. The outer catch then stops
								// the parse and keeps the fields already set.
								JSONObject addService = jsonObj.getJSONObject("AddService");
								productInfo.ImageTextInfo.content = HttpUtil.safeGetJsonString(addService, "ImageTextInfo");
								JSONObject section =addService.getJSONObject("ActivityInfo");
								
								productInfo.ActivityInfo.activitydetail = HttpUtil.safeGetJsonString(section, "activitydetail");
								
								productInfo.ActivityInfo.url = HttpUtil.safeGetJsonString(section, "url");
								
								section =addService.getJSONObject("SaleInfo");
								
								productInfo._saleinfo.price = HttpUtil.safeGetJsonString(section, "price");
								productInfo._saleinfo.url = HttpUtil.safeGetJsonString(section, "url");
								productInfo._saleinfo.platform = HttpUtil.safeGetJsonString(section, "platform");
								section =addService.getJSONObject("GraphicIntro");
								
								productInfo._graphicIntro.content = HttpUtil.safeGetJsonString(section, "content");
								productInfo._graphicIntro.isdirect = HttpUtil.safeGetJsonInt(section, "isdirect");
								productInfo._graphicIntro.mode = HttpUtil.safeGetJsonInt(section, "mode");
								productInfo._graphicIntro.modulename = HttpUtil.safeGetJsonString(section, "modulename");
								productInfo._graphicIntro.resource = HttpUtil.safeGetJsonString(section, "resource");
								
								productInfo.CommentLevel = HttpUtil.safeGetJsonString(addService,"CommentLevel");
								
								productInfo.BestComment = HttpUtil.safeGetJsonString(addService, "BestComment");
								
								
								section =addService.getJSONObject("VendorIntro");
								productInfo._VendorIntro.content = HttpUtil.safeGetJsonString(section, "content");
								productInfo._VendorIntro.isdirect = HttpUtil.safeGetJsonInt(section, "isdirect");
								productInfo._VendorIntro.mode = HttpUtil.safeGetJsonInt(section, "mode");
								productInfo._VendorIntro.modulename = HttpUtil.safeGetJsonString(section, "modulename");
								productInfo._VendorIntro.resource  = HttpUtil.safeGetJsonString(section, "resource");
								productInfo._VendorIntro.status  = HttpUtil.safeGetJsonInt(section, "status");
								JSONArray relprods = section.getJSONArray("relprods");
								if (relprods!=null) {
									 // A failure inside this loop stops adding vendor items but
									 // keeps those added before it.
									 try
										{
										     
											for(int i = 0; i < relprods.length(); i++)
												{
													JSONObject obj = (JSONObject) relprods.get(i);	
													Relprod item = new Relprod();
													
													item.image = HttpUtil.safeGetJsonString(obj, "image");
													
													item.name = HttpUtil.safeGetJsonString(obj, "name");
													
													item.url =  HttpUtil.safeGetJsonString(obj, "url");
													
													if(item != null)
														productInfo._VendorIntro.relprods.add(item);
												}
										}catch(JSONException e){
										
										}
								}
									
								
								
							}
							
						}
					}
				} catch (JSONException e) {
					Log.i("eee", e.getLocalizedMessage());
					e.printStackTrace();
				}
			

			return productInfo;
		}
		
		/**
		 * Turns each BaseInfo element into an item and sorts by order. If an element fails to
		 * parse, it returns the items read so far, unsorted. A null array gives an empty list.
		 */
		public ArrayList<BaseInfo> parseProductBaseInfo(JSONArray array)
		{
			ArrayList<BaseInfo> resultArray = new ArrayList<BaseInfo>();
			if(array != null)
			{
					
					try
					{
						for(int i = 0; i < array.length(); i++)
					
						{
							JSONObject obj = (JSONObject) array.get(i);	
							BaseInfo item = parseOneBaseInfo(obj);
							if(item != null)
								resultArray.add(item);
						}
					}catch(JSONException e){
						return resultArray;
					}
					// Sorts ascending by order. Collections.sort is stable, so equal orders keep
					// their array order. For example, ProductName, Count and StatusDesc come out
					// as StatusDesc (1), Count (2), ProductName (3).
					Collections.sort(resultArray, new Comparator() {
						@Override
						public int compare(Object a, Object b) {
							int one = ((BaseInfo) a).order;
							int two = ((BaseInfo) b).order;
							return one - two;
						}
					});	
			}
			return resultArray;
		}
		/**
		 * Copies the common string fields and assigns a sort rank from the key. A null object
		 * gives null, which the caller skips.
		 */
		public BaseInfo parseOneBaseInfo(JSONObject obj)
		{
			BaseInfo item = null;
			if(obj == null)
				item = null;
			else
			{	
				item = new BaseInfo();
				
				
				item.key = HttpUtil.safeGetJsonString(obj, "key");
				
				item.text = HttpUtil.safeGetJsonString(obj, "text");
				
				
				item.value = HttpUtil.safeGetJsonString(obj, "value");
				
				item.type =  HttpUtil.safeGetJsonString(obj, "type");
				
				item.url = HttpUtil.safeGetJsonString(obj, "url");
				
				// Only these three keys get a rank. Other keys keep whatever order a new BaseInfo
				// starts with.
				if("ProductName".equals(item.key))
				{
					item.order = 3;
				}
				else if("StatusDesc".equals(item.key))
				{
					item.order = 1;
					
					// Colour is read only for the StatusDesc row.
					item.color=HttpUtil.safeGetJsonString(obj, "color");
					
				}
				else if("Count".equals(item.key))
				{
					item.order = 2;
				}
			}
			return item;
		}
	}
}
