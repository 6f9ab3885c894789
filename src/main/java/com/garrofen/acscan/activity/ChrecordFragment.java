/*
 * Shows a list of records fetched from the server in a ListView, with an image placeholder that
 * appears only when the list is empty. onCreateView builds the adapter over the empty _records
 * list and starts MySearchTask, and onResume starts another one, so the first display runs two
 * fetches. Each task posts the login and device fields from LoginStatus and Constants in the
 * background. On the main thread it then swaps the adapter data and sends UPDATE_LIST, and the
 * handler sets the placeholder from the adapter count.
 */
package com.garrofen.acscan.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.umeng.analytics.MobclickAgent;
import com.garrofen.acscan.R;
import com.garrofen.acscan.adapter.JdRecordListSwipeAdapter;
import com.garrofen.acscan.entity.ChDataRecord;
import com.garrofen.acscan.entity.ChRecords;
import com.garrofen.acscan.entity.Record;
import com.garrofen.acscan.util.Constants;
import com.garrofen.acscan.util.HttpClientExample;
import com.garrofen.acscan.util.JsonUtils;
import com.garrofen.acscan.util.LoginStatus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

public class ChrecordFragment extends Fragment {

	private ImageView _imageview;
	private JdRecordListSwipeAdapter _record;
	private ArrayList<ChDataRecord> _records = new ArrayList<ChDataRecord>();
	private ArrayList<Record> _lvcode = new ArrayList<Record>();
	private ListView listview;
	private Button _back;

	private static final int UPDATE_LIST = 0x00;

	/**
	 * Runs on the main thread after onPostExecute has replaced the adapter data, so the count
	 * reflects the latest fetch. The placeholder shows on an empty list and hides otherwise.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_LIST:
				_imageview.setVisibility(_record.getCount() == 0 ? View.VISIBLE : View.GONE);
				break;
			default:
				break;
			}
		}
	};

	public ChrecordFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.activity_cgrecordframe,
				container, false);

		// The adapter starts on _records, which stays empty, so the list shows no rows until a
		// task finishes.
		_record = new JdRecordListSwipeAdapter(getActivity(), R.id.aboutlay);
		_record.setObjects(_records);
		_imageview = (ImageView) rootView.findViewById(R.id.imageview);
		listview = (ListView) rootView.findViewById(R.id.listrecord);
		listview.setAdapter(_record);
		new MySearchTask().execute("");
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ChrecordFragment");
		// Runs on every resume, so the list is refetched each time the fragment comes back; each
		// finished task replaces the adapter data in the order the tasks finish.
		new MySearchTask().execute("");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ChrecordFragment");
	}

	public class MySearchTask extends AsyncTask<String, Void, List<ChDataRecord>> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(List<ChDataRecord> result) {
			_record.setObjects(result);
			_record.notifyDataSetChanged();
			handler.sendEmptyMessage(UPDATE_LIST);
		}

		@Override
		protected List<ChDataRecord> doInBackground(String... params) {
			// Starts empty, so a non-200 status, a result code other than 0 or a caught
			// IOException or HttpException all return an empty list, and the handler then shows
			// the placeholder.
			ArrayList<ChDataRecord> records = new ArrayList<ChDataRecord>();
			_lvcode.clear();
			HttpClientExample htc = new HttpClientExample();
			// Sends one form field, json, whose value is a single-quoted object; each field value
			// is concatenated in as it stands.
			String requestBody = "json={'username':'" + LoginStatus.username
					+ "','usermobilephone':'" + Constants.phonenum + "','imei':'"
			+ Constants.imei + "','imsi':'" + Constants.imsi
			+ "','model':'" + Constants.model + "','manufacturer':'"
			+ Constants.manufacturer + "','winsize':'" + Constants.winsize
			+ "','versioninfo':'" + Constants.versioninfo + "','uuid':'"
			+ Constants.uuid + "'}";

			try {
				// Posts the body bytes, encoded with the default charset since getBytes takes no
				// argument, to getpatrollogapi.action under Constants.URL, passing 30000 as the
				// third argument.
				HttpResponse post = htc.getPostMethod(Constants.URL
						+ "/getpatrollogapi.action", requestBody.getBytes(),
						30000);
				if (post.getStatusLine().getStatusCode() == 200) {
					String result = EntityUtils.toString(post.getEntity());
					ChRecords _log = JsonUtils.fromJson(result,
							ChRecords.class);
					// Only a result of 0 takes the server's data; any other code returns the empty
					// list.
					if (_log.getResult() == 0) {
						records = _log.getData();
					}
				}
			} catch (IOException e) {
			} catch (HttpException e) {
				e.printStackTrace();
			}

			return records;
		}
	}

}
