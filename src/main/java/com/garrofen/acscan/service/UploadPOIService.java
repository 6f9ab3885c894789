/*
 * Reminds the user of products that are near or past their expiry by posting notifications from a
 * background service. onCreate starts a worker thread whose run loads scan records from text
 * files, parses each line into a Record, saves them to the record store and reads them back keyed
 * by product id. Each product that the date store returns is matched to its record and given a day
 * count by daysBetween. showNotification is then queued on one Timer, two minutes apart, unless a
 * stored message already covers that product. showNotification turns the record's stored JSON
 * reply into a ProductInfo through parseJSON and its helpers, saves a message row and posts a
 * notification that opens ResultActivity. The shared mNotification and mManager must be set by
 * initNotifiManager before any timer task runs.
 */
package com.garrofen.acscan.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.garrofen.acscan.R;
import com.garrofen.acscan.activity.ResultActivity;
import com.garrofen.acscan.db.MessageInfoBase;
import com.garrofen.acscan.db.MessageInfoDaoService;
import com.garrofen.acscan.db.ProduceRecordDaoService;
import com.garrofen.acscan.db.ProducedateDaoService;
import com.garrofen.acscan.db.ProductInfoBase;
import com.garrofen.acscan.entity.Record;
import com.garrofen.acscan.util.AndroidsPrefs;
import com.garrofen.acscan.util.BaseInfo;
import com.garrofen.acscan.util.ExInfo;
import com.garrofen.acscan.util.FileHelper;
import com.garrofen.acscan.util.HttpUtil;
import com.garrofen.acscan.util.LoginStatus;
import com.garrofen.acscan.util.ProductInfo;
import com.garrofen.acscan.util.ProductInfoItem;
import com.garrofen.acscan.util.Relprod;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadPOIService extends Service implements Runnable{
	 private String TAG = UploadPOIService.class.getSimpleName();
	 private ProducedateDaoService dateService;
     private MessageInfoDaoService messageService;
		private NotificationManager mManager;
		 private Notification mNotification;
		 private Timer mTimer;
		 /**
		  * Shared formatter for the date field of lines in the user's own file, used to fill
		  * Record.updatetime. Only the worker thread uses it.
		  */
		 private  SimpleDateFormat sdf = new SimpleDateFormat(  
					"yyyy-MM-dd HH:mm:ss");
	  private ProduceRecordDaoService recordService;
	  /**
	   * Filled once in run from the record store. Each product id maps to one record, so a later
	   * row for the same product replaces an earlier one.
	   */
	  private HashMap<String, Record> recordsByProduct=new HashMap<String, Record>();
	 /**
	  * The heavy work goes to a separate thread because onCreate runs on the main thread; onCreate
	  * returns as soon as that thread starts.
	  */
	 public void onCreate() {
			super.onCreate();
		Log.i(TAG, "UploadPOIService oncreate here.... ");
		uploadPOIInfo(); 
		}
	 /**
	  * Legacy start callback: it only logs and delegates, and it does not start any work a second
	  * time.
	  */
	 @Deprecated
		public void onStart(Intent intent, int startId)
		{
			Log.i("UploadPOIService", "开机启动了我....................");

			super.onStart(intent, startId);
		}
	 public void onDestroy() {
			super.onDestroy();
			Log.i(TAG, "UploadPOIService onDestroy here.... ");
			}
	private void uploadPOIInfo()
	{
		new Thread(this).start();
	}
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	/**
	 * Runs once per service creation. Every step after the date query happens only when that query
	 * returns at least one product, so an empty list leaves no timer, no records written and no
	 * notifications.
	 */
	@Override
	public void run() {
		// The username is loaded first because readFileByLines(username) and
		// recordService.queryDateInfos both depend on it.
		LoginStatus.username=AndroidsPrefs.getUsername(this, "");
		 dateService=new ProducedateDaoService(this);
		messageService=new MessageInfoDaoService(this);
		recordService=new ProduceRecordDaoService(this);
		ArrayList<String> fileinfo=new ArrayList<String>();
		// Builds today's local midnight, with hours, minutes, seconds and milliseconds all
		// cleared, as the argument to queryDateInfos.
		Calendar  calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		ArrayList<ProductInfoBase> list=dateService.queryDateInfos(calendar.getTimeInMillis());
		Log.i("UploadPOIS", "过期提醒数据=="+list.size());
		    if(list.size()>0){
					 // The Timer is created only when there is something to remind of. Its thread
					 // runs each showNotification.
					 mTimer = new Timer();
					
						    FileHelper fileHelper=new FileHelper(UploadPOIService.this);
						    fileinfo=fileHelper.readFileByLines();
						    // Every line starts with its date field, so sorting the lines as
						    // strings puts same-format dates in time order before the records are
						    // inserted.
						    Collections.sort(fileinfo);
						  ArrayList<Record> records=new ArrayList<Record>();
						    for (int i = 0; i < fileinfo.size(); i++) {
						    		String fline = fileinfo.get(i);
							      Record record=new Record();
							      // A line is first split on "@". If that gives fewer than four
							      // fields, it is split on "Πα" instead. The fields are date,
							      // baseinfo, productid, json and an optional type. Lines with
							      // fewer than four fields under both separators are dropped. A
							      // non-numeric type becomes 0, for example "d@b@p@j@x", and a
							      // missing type keeps Record's default.
							      if(fline.split("@").length>=4){
							    	  String date=fline.split("@")[0];
							    	  String baseinfo=fline.split("@")[1];
							    	  String productid=fline.split("@")[2];
							    	  if(fline.split("@").length>=4){
							    	  record.json=fline.split("@")[3];
							    	  }
							    	  if(fline.split("@").length>=5)
							    		  {
							    		  try{
							    		  record.type=Integer.parseInt(fline.split("@")[4]);
							    		  }catch(Exception e){
							    			  record.type=0;
							    		  }
							    		  }
							    	  record.date=date;
							    	  record.baseinfo=baseinfo;
							    	  record.productid=productid;
							    	  records.add(record);
							      }else if(fline.split("Πα").length>=4){
							    	  String date=fline.split("Πα")[0];
							    	  String baseinfo=fline.split("Πα")[1];
							    	  String productid=fline.split("Πα")[2];
							    	  if(fline.split("Πα").length>=4){
							    	  record.json=fline.split("Πα")[3];
							    	  }
							    	  if(fline.split("Πα").length>=5)
							    		  {
							    		  try{
							    		  record.type=Integer.parseInt(fline.split("Πα")[4]);
							    		  }catch(Exception e){
							    			  record.type=0;
							    		  }
							    		  }
							    	  record.date=date;
							    	  record.baseinfo=baseinfo;
							    	  record.productid=productid;
							    	  records.add(record);
							      }
					    	}
						    
						    // Only a logged-in user's own file is read here. Its records also get
						    // username, and updatetime parsed from date with sdf. A date that does
						    // not fit the pattern leaves updatetime unset and prints the stack
						    // trace.
						    if(LoginStatus.islogin){
						    	//用户已经登录了
						    	ArrayList<String> fileinfos=fileHelper.readFileByLines(LoginStatus.username);
						    	 for (int i = 0; i < fileinfos.size(); i++) {
						    		 String fline=fileinfos.get(i);
						    		 Record record=new Record();
						    		 if(fline.split("@").length>=4){
								    	  String date=fline.split("@")[0];
								    	  String baseinfo=fline.split("@")[1];
								    	  String productid=fline.split("@")[2];
								    	  if(fline.split("@").length>=4){
								    	  record.json=fline.split("@")[3];
								    	  }
								    	  if(fline.split("@").length>=5)
								    		  {
								    		  try{
								    		  record.type=Integer.parseInt(fline.split("@")[4]);
								    		  }catch(Exception e){
								    			  record.type=0;
								    		  }
								    		  }
								    	  record.date=date;
								    	  record.baseinfo=baseinfo;
								    	  record.productid=productid;
								    	  try {
												record.updatetime=sdf.parse(record.date).getTime();
											} catch (ParseException e) {
												e.printStackTrace();
											}
								    	  record.username=LoginStatus.username;
								    	  records.add(record);
								      }else if(fline.split("Πα").length>=4){
								    	  String date=fline.split("Πα")[0];
								    	  String baseinfo=fline.split("Πα")[1];
								    	  String productid=fline.split("Πα")[2];
								    	  if(fline.split("Πα").length>=4){
								    	  record.json=fline.split("Πα")[3];
								    	  }
								    	  if(fline.split("Πα").length>=5)
								    		  {
								    		  try{
								    		  record.type=Integer.parseInt(fline.split("Πα")[4]);
								    		  }catch(Exception e){
								    			  record.type=0;
								    		  }
								    		  }
								    	  record.date=date;
								    	  record.baseinfo=baseinfo;
								    	  record.productid=productid;
								    	  try {
												record.updatetime=sdf.parse(record.date).getTime();
											} catch (ParseException e) {
												e.printStackTrace();
											}
								    	  record.username=LoginStatus.username;
								    	  records.add(record);
								      }
								    	
						    	 }
						    	 
						    	
						    	}
						    // All parsed records are stored first, and then the current user's
						    // records are read back. The reminder lookup therefore uses what the
						    // store returns, not the in-memory list.
						    recordService.insertList(records);
						    	 records=recordService.queryDateInfos(LoginStatus.username);
						    	 for (int i = 0; i <records.size(); i++) {
									recordsByProduct.put(records.get(i).productid, records.get(i));
								}
					
					ArrayList<MessageInfoBase> messages=new ArrayList<MessageInfoBase>();
					
					 // Delay in milliseconds for the next queued reminder. It grows by 120000 for
					 // each reminder that is scheduled, so the first fires at once, the second
					 // after 2 minutes and the third after 4.
					 int time=0;
					 // Must run before the first task is scheduled, because a delay of 0 can fire
					 // on the timer thread right away.
					 initNotifiManager(this);
			
							for (int j = 0; j < list.size(); j++) {
								String productid=list.get(j).productid;
								// A product with no stored record has nothing to show, so it is
								// logged and skipped.
								Record record=recordsByProduct.get(productid);
								//判断该产品的信息是否为空，超市没有该产品的信息，
								if(record==null){
									Log.i("erros", "不存在该产品信息!"+productid);
									continue;
								}
								record.productname=list.get(j).productname;
								Date expiry=new Date( list.get(j).expdate);
								try {
									 // Whole calendar days from today to expiry: 0 when the expiry
									 // falls today and negative once it has passed. If parsing
									 // fails, leftdata keeps its previous value.
									 record.leftdata=daysBetween(new Date(System.currentTimeMillis()), expiry);
								} catch (ParseException e) {
									e.printStackTrace();
								}
								
								if(record!=null){
						  Log.i("service", list.get(j).toString()+"record="+record.toString());
							messages=messageService.queryDateByTime(productid);
							// With no earlier message for this product, a reminder is always
							// queued.
							if(messages.size()==0){
						   	 // record is declared inside the loop, so each task keeps the record
						   	 // from its own iteration even though the tasks run later.
						   	 mTimer.schedule(new TimerTask() {

							      @Override
							      public void run() {
							        showNotification(UploadPOIService.this, record);

							      }

								    }, time);
								 time+=60*1000*2;
								 }else{
									 // The last stored message for this product carries the day
									 // count shown then (showNotification stores leftdata as
									 // expdate) and its update time. Adding that many days
									 // projects the expiry it announced. Only element 0 is read, so
									 // the result depends on the order queryDateByTime returns.
									 long days=messages.get(0).getExpdate();
									 long    times    = messages.get(0).getUpdatetime();
									    long dds=days*24*60*60l*1000;
										times+=dds;
										int date;
										try {
											date = daysBetween(new Date(times), expiry);
											Log.i("过期日志", "date==="+date);
											 // Reminds again when the real expiry lies later than
											 // the one last announced, or when the product now
											 // expires today and the last message still showed
											 // days left. Example: a message saying 3 days was
											 // stored 3 days ago, so the projection equals the
											 // expiry and date is 0. Because leftdata is 0 and
											 // days is 3, a reminder is still queued. The next run
											 // then finds days equal to 0 and skips it.
											 if(date>0||(record.leftdata==0&&days!=0)){
									        		 mTimer.schedule(new TimerTask() {

									    			      @Override
									    			      public void run() {
									    			        showNotification(UploadPOIService.this, record);

									    			      }

									    				    }, time);
									    			 time+=60*1000*2;
									        	
									         }
										} catch (ParseException e) {
											e.printStackTrace();
										}
									
									
								 }
						  
    }
								
			   	}
		    	}
	}
	
  /**
   * Builds the single Notification that every post reuses, with the icon, ticker text, default
   * sound and auto-cancel set. showNotification changes only its time and its content before each
   * post.
   */
  private void initNotifiManager(Context context) {
	    mManager = (NotificationManager) context
	        .getSystemService(Context.NOTIFICATION_SERVICE);
	    int icon = R.drawable.icon;
	    mNotification = new Notification();
	    mNotification.icon = icon;
        mNotification.tickerText = "你有新的过期提醒.";
	    mNotification.defaults |= Notification.DEFAULT_SOUND;
	    mNotification.flags = Notification.FLAG_AUTO_CANCEL;
	  }

	  /**
	   * 显示通知
	   * @param context
	   */
	  int id=0;
	  /**
	   * Runs on the timer thread. It stores a message row, then posts a notification with a new id
	   * each time, so earlier ones are not replaced; the id is also its intent's request code, so
	   * each opens its own product.
	   */
	  private void showNotification(Context context,Record record) {
	   
	    // Each post sets its own timestamp, because the notification object is shared between
	    // posts.
	    mNotification.when = System.currentTimeMillis();
	    Intent i = new Intent(context, ResultActivity.class);
	    
	    StringBuilder failinfo = new StringBuilder();
        ProductInfo result = parseJSON(record.json, failinfo);
        // A record whose reply was a failure names no product to remind of.
        if (result == null) {
            return;
        }
	    // Only type 1 adds the isbarcode flag; every other type leaves the extra absent.
	    if(record.type==1){
	      i.putExtra("isbarcode", true);
	    }
	    
	   
	    i.setClass(context, ResultActivity.class);
	      i.putExtra("productInfoId", record.productid);
	      i.putExtra("productInfo", result);
	      i.putExtra("isrecord", true);
	      i.putExtra("isnotice", true);
	    String baseinfo=record.baseinfo;
	    // The base info is split on "υ", falling back to spaces when that gives just one field.
	    // The image field is one that contains "商品图片" but not "商品图片多图". That label is four
	    // characters long, so substring(5) drops the label and the one character after it, which
	    // assumes the label starts the field. If several fields match, the last one wins.
	    String[] fields=baseinfo.split("υ");
	    if(fields.length<=1){
	    	 fields=baseinfo.split(" ");
	    }
	    String imgeurl="";
	    for (int j = 0; j < fields.length; j++) {
	    	 if(fields[j].indexOf("商品图片")>=0&&fields[j].indexOf("商品图片多图")<0){
	    		    imgeurl=fields[j].substring(5, fields[j].length());
	        			
	        			 }
	    }
	    MessageInfoBase message=new MessageInfoBase();
	    message.productid=record.productid;
	    message.productinfo=record.json;
	    message.imgeurl=imgeurl;
	    String tips = "";
		 
		    // Only a day count of exactly 0 gets the expired wording. Every other value, negative
		    // ones included, gets the about-to-expire wording.
		    if(record.leftdata==0){
		    	message.productname="您的商品:  \""+result.getProductname()+"\"已过期,请查看";
		    	 tips = "您的商品已过期，请查看";
		    }else{
		    	message.productname="您的商品:  \""+result.getProductname()+"\"即将过期,请查看";
	        	 tips = "您的商品即将过期，请查看";
		    }
		    // expdate here holds the day count, not a date. run reads it back that way to project
		    // the expiry that was announced.
		    message.expdate=record.leftdata;
		    
		    message.type=0;
		    messageService.insert(message);
		    // FLAG_UPDATE_CURRENT replaces the extras of a pending intent that has the same
		    // request code. Since id changes with every post, each pending intent keeps its own
		    // product.
		    PendingIntent contentIntent = PendingIntent.getActivity(context,
		    		 id,i, PendingIntent.FLAG_UPDATE_CURRENT);
	   
	    mNotification.setLatestEventInfo(context, context.getResources()
	        .getString(R.string.app_name), tips, contentIntent);
	    mManager.notify(id, mNotification);
	    // The counter starts at 0 for each service instance and rises by one for each notification
	    // posted.
	    id++;
	  }
	  
	 
	  /**
	   * Returns null only when Result is non-zero, after appending FailInfo to the given builder.
	   * A JSONException from a missing Result, a missing BaseInfo or ProductInfo array, or a
	   * missing AddService section is logged, and the ProductInfo is returned holding only the
	   * fields filled before the failure.
	   */
	  private ProductInfo parseJSON(String productinfo, StringBuilder result) {
		    ProductInfo pi = new ProductInfo();

		    try {
		      JSONObject jobj = new JSONObject(productinfo);
		      int status = jobj.getInt("Result");
		      if (status != 0) {
		        String failinfo = jobj.getString("FailInfo");
		        if (failinfo != null)
		        {
		          result.append(failinfo);
		        }
		        return null;
		      }
		      
		      // Each of these optional ids is read only when present; an absent one keeps the
		      // ProductInfo default.
		      if (jobj.has("provienceid"))
		        pi.provienceid = jobj.getInt("provienceid");
		      if (jobj.has("authid"))
		        pi.authid = jobj.getInt("authid");

		      if (jobj.has("vendorid")) {
		        pi.vendorid = jobj.getInt("vendorid");
		      }
		      
		      if (jobj.has("typeid")) {
			        pi.typeid = jobj.getLong("typeid");
			      }
		      if (jobj.has("productid")) {
			        pi.productid = jobj.getLong("productid");
			      }
		      
		      if (jobj.has("inspectid")) {
			        pi.inspectid = jobj.getInt("inspectid");
			      }
		      
		      if (jobj.has("inspectcode")) {
			        pi.inspectcode = jobj.getString("inspectcode");
			      }
		      
		      if (jobj.has("mcode")) {
			        pi.mcode = jobj.getString("mcode");
			   }
		      
		      JSONArray ja = jobj.getJSONArray("BaseInfo");
		      if (ja == null)
		      {
		        return null;
		      }
		      // Status is kept both as the enum mapped from its value and as the raw int. TagType
		      // is handled the same way further down.
		      int iStatus = HttpUtil.safeGetJsonInt(jobj, "Status");
		      pi.status = ProductInfo.ProductStatus.enumFromInt(iStatus);
		      
		      pi.Status = HttpUtil.safeGetJsonInt(jobj, "Status"); 
		      pi.TagType =HttpUtil.safeGetJsonInt(jobj, "TagType");
		      pi.SaleFlag =HttpUtil.safeGetJsonInt(jobj, "SaleFlag");
		      pi.CoatCode =HttpUtil.safeGetJsonString(jobj, "CoatCode");
		      pi.statusDesc =HttpUtil.safeGetJsonString(jobj, "StatusDesc");
		      pi.CategoryType =HttpUtil.safeGetJsonInt(jobj, "CategoryType");
		      pi.IDType =HttpUtil.safeGetJsonInt(jobj, "IDType");
		      
		      // The same BaseInfo array feeds two lists: plain items in array order, and BaseInfo
		      // entries sorted by order.
		      pi.items = parseProductInfoItems(ja);
		      
		      pi.BaseInfo = parseProductBaseInfo(ja);
		      
		      int itag = HttpUtil.safeGetJsonInt(jobj, "TagType");
		      pi.tagType = ProductInfo._TagType.enumFromInt(itag);
		      // ProductInfo is read with getJSONArray, which throws when the key is absent, so
		      // ExInfo and AddService would then be skipped.
		      ja = jobj.getJSONArray("ProductInfo");
		      pi.ProductInfo =  parseProductInfoIntemsNew(ja, pi);
		      if(jobj.has("ExInfo")) {
		    	  ja = jobj.getJSONArray("ExInfo");
		    	  pi.exInfo =  parseProductExinfo(ja, pi);
		      }
		      if(jobj.has("AddService")){
		    	  // ActivityInfo, SaleInfo, GraphicIntro and VendorIntro are each fetched with
		    	  // getJSONObject. When one is absent, the sections after it are skipped and the
		    	  // fields already set are kept.
		    	  JSONObject addService=jobj.getJSONObject("AddService");
		    	  pi.ImageTextInfo.content=HttpUtil.safeGetJsonString(addService, "ImageTextInfo");
		    	  JSONObject section=addService.getJSONObject("ActivityInfo");
		    	  pi.ActivityInfo.activitydetail=HttpUtil.safeGetJsonString(section, "activitydetail");
		    	  pi.ActivityInfo.url=HttpUtil.safeGetJsonString(section, "url");
		    	  
		    	  section=addService.getJSONObject("SaleInfo");
		    	  pi._saleinfo.price=HttpUtil.safeGetJsonString(section, "price");
		    	  pi._saleinfo.url=HttpUtil.safeGetJsonString(section, "url");
		    	  pi._saleinfo.platform=HttpUtil.safeGetJsonString(section, "platform");
		    	  
		    	  section=addService.getJSONObject("GraphicIntro");
		    	  pi._graphicIntro.content=HttpUtil.safeGetJsonString(section, "content");
		    	  pi._graphicIntro.isdirect=HttpUtil.safeGetJsonInt(section, "isdirect");
		    	  pi._graphicIntro.mode=HttpUtil.safeGetJsonInt(section, "mode");
		    	  pi._graphicIntro.modulename=HttpUtil.safeGetJsonString(section, "modulename");
		    	  pi._graphicIntro.resource=HttpUtil.safeGetJsonString(section, "resource");
		    	  
		    	  pi.CommentLevel=HttpUtil.safeGetJsonString(addService, "CommentLevel");
		    	  pi.BestComment=HttpUtil.safeGetJsonString(addService, "BestComment");
		    	  
		    	  section=addService.getJSONObject("VendorIntro");
		    	  pi._VendorIntro.content=HttpUtil.safeGetJsonString(section, "content");
		    	  pi._VendorIntro.isdirect=HttpUtil.safeGetJsonInt(section, "isdirect");
		    	  pi._VendorIntro.mode=HttpUtil.safeGetJsonInt(section, "mode");
		    	  pi._VendorIntro.modulename=HttpUtil.safeGetJsonString(section, "modulename");
		    	  pi._VendorIntro.resource=HttpUtil.safeGetJsonString(section, "resource");
		    	  pi._VendorIntro.status=HttpUtil.safeGetJsonInt(section, "status");
		    	  JSONArray relprods=section.getJSONArray("relprods");
		    	  if(relprods!=null){
			    	  // Stops at the first entry that cannot be read and keeps the related
			    	  // products collected before it.
			    	  for (int i=0;i<relprods.length();i++) {
			    		   try {
								JSONObject entry=(JSONObject) relprods.get(i);
								Relprod item= new Relprod();
								item.image=HttpUtil.safeGetJsonString(entry, "image");
								item.name=HttpUtil.safeGetJsonString(entry, "name");
								item.url=HttpUtil.safeGetJsonString(entry, "url");
								if(item!=null)
									pi._VendorIntro.relprods.add(item);
							} catch (JSONException e) {
								break;
							}
						}
		    	  }
		      }
		    } catch (JSONException e) {
		     Log.e("UploadPOIService", e.getLocalizedMessage());
		      e.printStackTrace();
		    }

		    return pi;
		  }
	  /**
	   * Sorts ascending by order, which parseOneBaseInfo sets to 1 for StatusDesc, 2 for Count and
	   * 3 for ProductName. Other keys keep BaseInfo's default order. Collections.sort is stable,
	   * so entries with equal order keep their array order. On a JSONException the entries
	   * collected so far are returned unsorted.
	   */
	  public ArrayList<BaseInfo> parseProductBaseInfo(JSONArray ja) {
          ArrayList<BaseInfo> ar = new ArrayList<BaseInfo>();

          if (ja != null) {
              // 遍历json数组
              for (int i = 0; i < ja.length(); ++i) {
                  try {
                      JSONObject jobj = (JSONObject) ja.get(i);
                      BaseInfo obj = parseOneBaseInfo(jobj);

                      if (obj != null)
                          ar.add(obj);
                  } catch (JSONException e) {
                      return ar;
                  }
              }
              
            
          Collections.sort(ar,new Comparator<BaseInfo>(){
				@Override
				public int compare(BaseInfo s, BaseInfo e) {
					return s.order-e.order;
				}});  
          }
          
          return ar;
      }
	  
	  /**
	   * Stops at the first entry that fails to read and keeps the earlier ones. A null array gives
	   * an empty list.
	   */
	  private ArrayList<ExInfo> parseProductExinfo(JSONArray ja,ProductInfo product) {
            ArrayList<ExInfo> ar = new ArrayList<ExInfo>();

          if (ja != null) {
              // 遍历json数组
              for (int i = 0; i < ja.length(); ++i) {
                  try {
                      JSONObject jobj = (JSONObject) ja.get(i);
                      ExInfo obj = parseOneExt(jobj,product);

                      if (obj != null)
                          ar.add(obj);
                  } catch (JSONException e) {
                      break;
                  }
              }
          }
          
          return ar;
      }
	  
	  
	  /**
	   * Besides building the entry, this appends the value of every entry whose key is Attachment
	   * to product.otherFile.
	   */
	  private ExInfo parseOneExt(JSONObject obj,ProductInfo product) {
	        if (obj == null)
	            return null;
	        ExInfo item = new ExInfo();
	        item.key = HttpUtil.safeGetJsonString(obj, "key");
	        item.text = HttpUtil.safeGetJsonString(obj, "text");
	        item.value = HttpUtil.safeGetJsonString(obj, "value");
	        item.type = HttpUtil.safeGetJsonInt(obj, "type");
	        
	        if("Attachment".equals(item.key))
	        {
	        	product.otherFile.add(item.value);
	        }
	       
	        return item;
	    } 
	  
	  
		/**
		 * Each entry of the ProductInfo array becomes an item whose nested data entries are parsed
		 * with the two-argument parseOneBaseInfo.
		 */
		private ArrayList<ProductInfoItem> parseProductInfoIntemsNew(JSONArray ja,ProductInfo productInfo) {
	        ArrayList<ProductInfoItem> ar = new ArrayList<ProductInfoItem>();

	        if (ja != null) {
	            // 遍历json数组
	            for (int i = 0; i < ja.length(); ++i) {
	                try {
	                    JSONObject jobj = (JSONObject) ja.get(i);
	                    ProductInfoItem obj = parseProductItemInfo(jobj,productInfo);

	                    if (obj != null)
	                        ar.add(obj);
	                } catch (JSONException e) {
	                    break;
	                }
	            }
	        }
	        
	        return ar;
	    }

		
		  /**
		   * Maps each BaseInfo entry to a plain key, text, value and type item. It does no sorting
		   * and stops at the first entry that fails.
		   */
		  private ArrayList<ProductInfoItem> parseProductInfoItems(JSONArray ja) {
		        ArrayList<ProductInfoItem> ar = new ArrayList<ProductInfoItem>();

		        if (ja != null) {
		            // 遍历json数组
		            for (int i = 0; i < ja.length(); ++i) {
		                try {
		                    JSONObject jobj = (JSONObject) ja.get(i);
		                    ProductInfoItem obj = parseOneProductInfoItem(jobj);

		                    if (obj != null)
		                        ar.add(obj);
		                } catch (JSONException e) {
		                    break;
		                }
		            }
		        }
		        
		        return ar;
		    }

		    public ProductInfoItem parseOneProductInfoItem(JSONObject obj) {
		        if (obj == null)
		            return null;
		        ProductInfoItem item = new ProductInfoItem();
		        item.key = HttpUtil.safeGetJsonString(obj, "key");
		        
		        item.text = HttpUtil.safeGetJsonString(obj, "text");
		        item.value = HttpUtil.safeGetJsonString(obj, "value");
		        item.type = HttpUtil.safeGetJsonInt(obj, "type");
		        return item;
		    }

		    /**
		     * Sets the display order used by parseProductBaseInfo. Only StatusDesc also reads a
		     * color.
		     */
		    public BaseInfo parseOneBaseInfo(JSONObject obj) {
		        if (obj == null)
		            return null;
		        BaseInfo item = new BaseInfo();
		        item.key = HttpUtil.safeGetJsonString(obj, "key");
		        
		        item.text = HttpUtil.safeGetJsonString(obj, "text");
		        item.value = HttpUtil.safeGetJsonString(obj, "value");
		        item.type = HttpUtil.safeGetJsonString(obj, "type");
		        item.url = HttpUtil.safeGetJsonString(obj, "url");
		        
		        if("ProductName".equals(item.key))
		        {
		        	item.order = 3;
		        }
		        else if("StatusDesc".equals(item.key))
		        {
		        	item.order = 1;
		        	item.color = HttpUtil.safeGetJsonString(obj, "color");
		        }
		        else if("Count".equals(item.key))
		        {
		        	item.order = 2;
		        }
		        
		        return item;
		    }
		    
		    /**
		     * Used for nested data entries. It sets no order, but it appends CNProofSample values
		     * to info.chineseurl and InspectReport values to info.InspectReportUrl.
		     */
		    public BaseInfo parseOneBaseInfo(JSONObject obj,ProductInfo info) {
		        if (obj == null)
		            return null;
		        BaseInfo item = new BaseInfo();
		        item.key = HttpUtil.safeGetJsonString(obj, "key");
		        
		        item.text = HttpUtil.safeGetJsonString(obj, "text");
		        item.value = HttpUtil.safeGetJsonString(obj, "value");
		        item.type = HttpUtil.safeGetJsonString(obj, "type");
		        item.url = HttpUtil.safeGetJsonString(obj, "url");
		        
		        if("CNProofSample".equals(item.key))
		        {
		        	info.chineseurl.add(item.value);
		        }
		        if("InspectReport".equals(item.key))
		        {
		        	info.InspectReportUrl.add(item.value);
		        }
		        
		        return item;
		    }
		    
		    /**
		     * When data is missing or an entry fails, the exception is printed and the item is
		     * returned with its text and any data entries parsed before the failure.
		     */
		    public ProductInfoItem parseProductItemInfo(JSONObject obj,ProductInfo productInfo) {
		        if (obj == null)
		            return null;
		        ProductInfoItem item = new ProductInfoItem();
		        item.text = HttpUtil.safeGetJsonString(obj, "text");
		        try {
					JSONArray subja = obj.getJSONArray("data");
					for (int i = 0; i < subja.length(); i++) {
						JSONObject subobj = (JSONObject) subja.get(i);
						BaseInfo sitem = parseOneBaseInfo(subobj, productInfo);
						if (sitem != null) {
							item.data.add(sitem);
							
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
		        return item;
		    }
		 /**
		  * Cuts both dates down to their calendar day in the default time zone by formatting and
		  * reparsing them as yyyy-MM-dd, so the time of day is ignored. The result is bdate minus
		  * smdate in days. For example, 23:50 one day and 00:10 the next give 1, and a bdate
		  * earlier than smdate gives a negative count.
		  */
		 public int daysBetween(Date smdate,Date bdate) throws ParseException    
		    {    
		        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");  
		        smdate= sdf.parse(sdf.format(smdate));
		        bdate=sdf.parse(sdf.format(bdate));  
		        Calendar cal = Calendar.getInstance();    
		        cal.setTime(smdate);    
		        long time1 = cal.getTimeInMillis();                 
		        cal.setTime(bdate);    
		        long time2 = cal.getTimeInMillis();         
		        // Midnights a daylight saving change apart are 23 or 25 hours apart; rounding counts
		        // that as one day.
		        long between_days=Math.round((time2-time1)/(1000.0*3600*24)); 
		       
		       return Integer.parseInt(String.valueOf(between_days));           
		    }     
		    
}
