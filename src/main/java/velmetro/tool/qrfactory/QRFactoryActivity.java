/*
 * Runs the main screen: a tabbed pager of fragments from FactoryPagerAdapter, a button that scans
 * a QR code through an external scanner app, and a button that opens QRCreateActivity. A scan
 * result arrives in onActivityResult and is kept in _rawFormat. The title dialog is then shown,
 * and its Ok handler turns that text into a QRCode record, stores it through SQLiteHelper and
 * refreshes every fragment. The Extras menu opens outside pages by matching item titles.
 */
package velmetro.tool.qrfactory;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.viewpagerindicator.TabPageIndicator;

import velmetro.tool.qrfactory.model.QRCode;
import velmetro.tool.qrfactory.sqlite.SQLiteHelper;
import velmetro.tool.qrfactory.ui.FactoryPagerAdapter;
import velmetro.tool.qrfactory.util.ImageHelper;

public class QRFactoryActivity extends SherlockFragmentActivity implements
		View.OnClickListener {

	private final String LOG_TAG = "QRFactoryActivity";

	private ViewPager _viewPager;
	private TabPageIndicator _tabIndicator;
	private FactoryPagerAdapter _factoryPagerAdapter;
	private Button _btnScanQR, _btnCreateQR;
	/**
	 * Matched in onActivityResult to pick out results that come back from the scanner.
	 */
	private static final int REQUEST_CODE_SCAN = 0;
	/**
	 * Id passed to showDialog and switched on in onCreateDialog; the two must stay equal.
	 */
	private static final int DIALOG_SET_TITLE = 10;
	/**
	 * _rawFormat carries the last scan result from onActivityResult to the title dialog's Ok
	 * handler; it is kept in the saved state, as the dialog is, so a restart keeps it.
	 */
	private String _rawFormat, _title, _url;
	private ImageHelper _imageHelper;

	private SQLiteHelper _sqLiteHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_qrfactory);
		if (savedInstanceState != null) {
			_rawFormat = savedInstanceState.getString("rawFormat");
		}

		_viewPager = (ViewPager) findViewById(R.id.activity_qrfactory_pager);
		// The indicator takes its tabs from the pager's adapter, so the adapter is set on the
		// pager before setViewPager is called.
		_factoryPagerAdapter = new FactoryPagerAdapter(
				getSupportFragmentManager());
		_viewPager.setAdapter(_factoryPagerAdapter);
		_tabIndicator = (TabPageIndicator) findViewById(R.id.activity_qrfactory_pagerindicator);
		_tabIndicator.setViewPager(_viewPager);

		_btnScanQR = (Button) findViewById(R.id.activity_qrfactory_btn_scan);
		_btnScanQR.setOnClickListener(this);
		_btnCreateQR = (Button) findViewById(R.id.activity_qrfactory_btn_create);
		_btnCreateQR.setOnClickListener(this);

		_sqLiteHelper = new SQLiteHelper(this);

		_imageHelper = new ImageHelper();

	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every return to this screen, so records saved while another screen was in front
		// show up in the tabs.
		refreshAllFragments();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("rawFormat", _rawFormat);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// These items have no ids; onOptionsItemSelected finds them by title, so the strings here
		// and there must match exactly.
		SubMenu extraMenu = menu.addSubMenu("Extras");
		extraMenu.add("Rate App");
		extraMenu.add("Follow Us");
		// getItem gives the item that stands for the submenu itself, which is the entry shown in
		// the action bar.
		MenuItem extraMenuItem = extraMenu.getItem();
		extraMenuItem.setIcon(R.drawable.ic_action_dropdown);
		extraMenuItem
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS
						| MenuItem.SHOW_AS_ACTION_WITH_TEXT);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any other item, or a title that matches none of these, still returns true as handled.
		if (item.getItemId() == android.R.id.home) {
			finish();
		} else if (item.getTitle().toString().equals("Rate App")) {
			// rate app link
			Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri
					.parse("https://play.google.com/store/apps/details?id=velmetro.tool.qrfactory"));
			// Needed to start an activity from a context outside the current task; here it opens
			// the link in whatever app handles it.
			rateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(rateIntent);
		} else if (item.getTitle().toString().equals("Follow Us")) {
			// follow twitter
			Intent followIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("https://twitter.com/example_labs"));
			followIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(followIntent);
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_SCAN) {
			// A cancelled scan leaves _rawFormat as it was and shows no dialog.
			if (resultCode == RESULT_OK) {
				// The scanner puts the decoded text in the SCAN_RESULT extra; it becomes the
				// record's raw content.
				_rawFormat = data.getStringExtra("SCAN_RESULT");
				showDialog(DIALOG_SET_TITLE);
			}
		}

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.activity_qrfactory_btn_scan:
			// An implicit intent to the external scanner's action; if starting it throws, for
			// example because no app handles the action, the user only sees the toast.
			Intent intent = new Intent("com.google.zxing.client.android.SCAN");
			intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
			intent.putExtra("SAVE_HISTORY", false);
			try {
				startActivityForResult(intent, REQUEST_CODE_SCAN);
			} catch (Exception e) {
				Toast.makeText(this, "There is an issue with your camera",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.activity_qrfactory_btn_create:
			Intent createIntent = new Intent(this, QRCreateActivity.class);
			startActivity(createIntent);
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Returned unchanged for any id other than DIALOG_SET_TITLE.
		Dialog dialog = new Dialog(this);
		switch (id) {
		case DIALOG_SET_TITLE:
			AlertDialog.Builder setTitleBuilder = new AlertDialog.Builder(this);
			// Declared final so the Ok listener can read it. showDialog builds this dialog once
			// and reuses it for later scans, which is why the text is cleared after saving.
			final EditText editTitle = new EditText(this);
			editTitle.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
			editTitle.setHint("optional");
			setTitleBuilder.setView(editTitle);
			setTitleBuilder.setTitle("Provide a QR description");
			setTitleBuilder.setPositiveButton("Ok",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Empty input becomes "No title"; text made only of spaces is kept as
							// typed.
							_title = (editTitle.getText().toString().length() == 0) ? "No title"
									: editTitle.getText().toString();
							_url = _imageHelper.encodeRawContent(_rawFormat);

							// The record is typed "SCANNED" and carries the scanned text, the
							// title and the URL just derived. The other fields get the fixed
							// values shown.
							QRCode newQRCode = new QRCode("SCANNED",
									"No date", _rawFormat, "No content",
									_title, _url, 0, "No store loc");
							_sqLiteHelper.addQRCode(newQRCode);
							// Reloads the tabs so the new record appears at once.
							refreshAllFragments();
							editTitle.setText("");
							dialog.cancel();
						}
					});
			dialog = setTitleBuilder.create();
			break;
		default:
			break;
		}
		return dialog;
	}

	/**
	 * Delegates to the adapter. It is called from onStart and after each saved scan.
	 */
	public void refreshAllFragments() {
		Log.d(LOG_TAG, "reload called");
		_factoryPagerAdapter.refreshAllFragments();
	}

}
