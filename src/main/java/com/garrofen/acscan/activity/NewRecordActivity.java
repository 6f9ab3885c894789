/*
 * Both fragments are added once to the same container, and the tabs only show one and hide the
 * other, so each keeps its state across switches. setEditing keeps the editing flag, the edit
 * button's label, the edit bar and the select-all box in step, and it tells the scan-records
 * fragment to redraw in or out of edit mode. The fragment reports the rows' checked state back
 * through checked().
 */
package com.garrofen.acscan.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

import com.garrofen.acscan.R;
import com.garrofen.acscan.adapter.Checckbox;
import com.garrofen.acscan.exception.CrashApplication;
import com.garrofen.acscan.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * The supervisor's records: the scan records (RecordFragment) and the patrol log
 * (ChrecordFragment) as two tabs. Edit, select-all and delete work on the scan records, as
 * RecordActivity does for its own list.
 */
public class NewRecordActivity extends FragmentActivity implements View.OnClickListener, Checckbox {

	private RecordFragment recordFragment;
	private ChrecordFragment chrecordFragment;
	private Button edit;
	private CheckBox selectAll;
	private View editBar;
	private boolean editing;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newrecord);
		recordFragment = new RecordFragment();
		chrecordFragment = new ChrecordFragment();
		// The patrol tab starts hidden, so the scan records show first.
		getSupportFragmentManager().beginTransaction().add(R.id.newrecord_content, recordFragment)
				.add(R.id.newrecord_content, chrecordFragment).hide(chrecordFragment).commit();
		edit = (Button) findViewById(R.id.editbutton);
		editBar = findViewById(R.id.buttonbo2);
		// The rows of the records list have a box with the same id, so the select-all box is
		// looked up in its bar.
		selectAll = (CheckBox) editBar.findViewById(R.id.cb);
		selectAll.setOnClickListener(this);
		for (int id : new int[] { R.id.back, R.id.editbutton, R.id.deletere, R.id.tab_scan, R.id.tab_patrol }) {
			findViewById(id).setOnClickListener(this);
		}
		CrashApplication.getInstance().addActivity(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		// Edit mode is left as it is here; switching to the patrol tab has already ended it.
		case R.id.tab_scan:
			getSupportFragmentManager().beginTransaction().show(recordFragment).hide(chrecordFragment).commit();
			edit.setVisibility(View.VISIBLE);
			break;
		case R.id.tab_patrol:
			// Edit mode is ended before the fragment is hidden, so no selection or edit bar stays
			// behind for records that are no longer shown. The edit button is hidden because the
			// patrol log has no edit mode.
			setEditing(false);
			getSupportFragmentManager().beginTransaction().show(chrecordFragment).hide(recordFragment).commit();
			edit.setVisibility(View.GONE);
			break;
		case R.id.editbutton:
			setEditing(!editing);
			break;
		case R.id.cb:
			// Passes the box's new state as doreload's third argument, with edit mode on (first)
			// and false in the second place, where the confirmed delete passes true.
			recordFragment.doreload(true, false, selectAll.isChecked());
			break;
		case R.id.deletere:
			// While no row is selected the screen shows a toast asking to pick records, and no
			// dialog opens.
			if (!recordFragment.isselect()) {
				ToastUtil.showToastCenter(this, "请选择要删除的记录", Toast.LENGTH_SHORT);
				break;
			}
			new AlertDialog.Builder(this).setTitle("提示").setMessage("删除扫描记录后，商品的相关消息也将删除，确定要删除吗？")
					.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The confirmed delete reloads with the second argument true and stays
							// in edit mode. The select-all box is then cleared.
							recordFragment.doreload(true, true, false);
							selectAll.setChecked(false);
						}
					}).setNegativeButton(R.string.cancel, null).show();
			break;
		}
	}

	/**
	 * Every change of mode, on or off, clears the select-all box and reloads the list, so a
	 * selection never carries over from one edit session to the next.
	 */
	private void setEditing(boolean editing) {
		this.editing = editing;
		edit.setText(editing ? "取消" : "编辑");
		editBar.setVisibility(editing ? View.VISIBLE : View.GONE);
		selectAll.setChecked(false);
		recordFragment.doreload(editing, false, false);
	}

	@Override
	public void checked(boolean isChecked) {
		selectAll.setChecked(isChecked);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page timing starts here and ends in onPause under the same page name, so the two names
		// must match.
		MobclickAgent.onPageStart("NewRecordActivity");
		MobclickAgent.onResume(this);
		// The product page fades the shared title-bar colour; this screen's bar is opaque.
		findViewById(R.id.login_top_layout).getBackground().setAlpha(255);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("NewRecordActivity");
		MobclickAgent.onPause(this);
	}
}
