/*
 * Shows one stored QR code, chosen by the "db_id" extra. The title goes in the action bar,
 * followed by the raw content and the image. The image is either read from a private app file or
 * downloaded from the row's URL, then saved and recorded in the row. An action mode swaps to an
 * edit layout for the title, writes the title back to the row when the mode ends, and rebuilds the
 * view layout. Share writes the current bitmap as a JPEG to external storage and offers it through
 * a chooser. _qrImg is shared by all of these paths: the file load or download sets it, and the
 * edit layout and share reuse it.
 */
package velmetro.tool.qrfactory;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import velmetro.tool.qrfactory.model.QRCode;
import velmetro.tool.qrfactory.sqlite.SQLiteHelper;

public class QRDetailsActivity extends SherlockFragmentActivity
{
	private static final String LOG_TAG = "QRDetailsActivity";
	
	/**
	 * Must contain "db_id". It is read again every time a layout is loaded.
	 */
	private Bundle _extras;
	
	private ActionBar _actionBar;
	private SQLiteHelper _sqLiteHelper;
	private QRCode _qrCode;
	private ImageView _qrCodeImage;
	private TextView _qrRawContent;
	private ProgressBar _qrCodeImgStat;
	private FileInputStream _fis;
	/**
	 * The last decoded image stays null until a file load or download succeeds. The edit layout
	 * and sharing both use whatever value it holds at that moment.
	 */
	private Bitmap _qrImg;
	private EditText _qrTitleEdit;
	private ImageView _qrCodeImageEdit;
	
	private InputMethodManager _imManager;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_qrdetails);
		
		_imManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		
		_extras = getIntent().getExtras();
		_sqLiteHelper = new SQLiteHelper(this);
		
		_actionBar = getSupportActionBar();
		_actionBar.setDisplayHomeAsUpEnabled(true);
		
		/** Initialize views */
		_qrCodeImage = (ImageView) findViewById(R.id.activity_qrdetails_imgview_qrcode);
		_qrRawContent = (TextView) findViewById(R.id.activity_qrdetails_tv_rawcontent);
		
		_qrTitleEdit = (EditText) findViewById(R.id.activity_qrdetails_edit_title);
		_qrCodeImageEdit = (ImageView) findViewById(R.id.activity_qrdetails_edit_imgview_qrcode);
		
		_qrCodeImgStat = (ProgressBar) findViewById(R.id.activity_qrdetails_progress);
		
		loadViewLayout();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// The items have no ids. onOptionsItemSelected recognises them by the titles "Edit" and
		// "Share".
		menu.add("Edit").setIcon(getResources().getDrawable(R.drawable.ic_action_edit)).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		menu.add("Share").setIcon(getResources().getDrawable(R.drawable.ic_action_share)).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if ( item.getItemId() == android.R.id.home )
		{
			// Go "up" to the parent activity
			finish();
		}
		else if( item.getTitle().toString().equals("Edit") )
		{
			// The callback's onCreateActionMode switches to the edit layout. The title is saved
			// only when the mode ends.
			startActionMode(new EditActionMode());
		}
		else if( item.getTitle().toString().equals("Share") )
		{
			// The image file is written on the UI thread, before the chooser is shown.
			startActivity(Intent.createChooser(createSharingIntent(), "Share QR"));
		}
		return true;
	}
	
	/**
	 * Runs from onCreate and again after editing. It reloads the row each time so an edited title
	 * appears. An image flag of 1 reads the stored file, and any other value starts a download.
	 */
	private void loadViewLayout()
	{
		setContentView(R.layout.activity_qrdetails);
		
		_qrCodeImage = (ImageView) findViewById(R.id.activity_qrdetails_imgview_qrcode);
		_qrRawContent = (TextView) findViewById(R.id.activity_qrdetails_tv_rawcontent);
		_qrCodeImgStat = (ProgressBar) findViewById(R.id.activity_qrdetails_progress);
		
		// Bundle.getInt returns 0 when "db_id" is absent.
		_qrCode = _sqLiteHelper.getQRCode(_extras.getInt("db_id"));
		
		_actionBar.setTitle(_qrCode.getTitle());
		
		if( _qrCode.getImgExists() == 1 )
		{
			try
			{
				// The name comes from the row. DownloadAndStoreQRImg stores it as "QRCODE_"
				// followed by the row id, inside the app's private file area.
				_fis = openFileInput(_qrCode.getImgStoreLoc());
				_qrImg = BitmapFactory.decodeStream(_fis);
				_qrCodeImage.setImageBitmap(_qrImg);
				
				_fis.close();
			}
			catch ( Exception e )
			{
				Log.e(LOG_TAG, e.getMessage());
			}
		}
		else
		{
			// The download runs in the background, and the image appears only when onPostExecute
			// runs. Each call made while the flag is not 1 starts another download.
			new DownloadAndStoreQRImg().execute(_qrCode.getUrl());
		}
		
		_qrRawContent.setText(_qrCode.getRawFormat());
	}
	
	private void loadEditLayout()
	{
		setContentView(R.layout.activity_qrdetails_edit);
		
		_qrTitleEdit = (EditText) findViewById(R.id.activity_qrdetails_edit_title);
		_qrCodeImageEdit = (ImageView) findViewById(R.id.activity_qrdetails_edit_imgview_qrcode);
		
		_qrCode = _sqLiteHelper.getQRCode(_extras.getInt("db_id"));
		
		_qrTitleEdit.setText(_qrCode.getTitle());
		// If no image has loaded yet, this passes null and the edit view shows no image.
		_qrCodeImageEdit.setImageBitmap(_qrImg);
	}
	
	private Intent createSharingIntent()
	{
		final Intent shareIntent = new Intent(Intent.ACTION_SEND);
		
		shareIntent.setType("image/jpeg");
		
		try
		{
			// The file name is fixed, so each share overwrites the file from the previous one.
			String tempFileLoc = Environment.getExternalStorageDirectory() + File.separator + "my_qrcode.jpg";
			
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			// If _qrImg is still null, this throws NullPointerException, and the toast below is
			// shown.
			_qrImg.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
			
			File f = new File(tempFileLoc);
			
			// createNewFile returns false when the file already exists. The FileOutputStream
			// truncates it either way.
			f.createNewFile();
			FileOutputStream fo = new FileOutputStream(f);
			fo.write(bytes.toByteArray());
			fo.close();
			
			shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
		}
		catch ( Exception e )
		{
			// If there is no image yet (download running or failed) or writing fails, the intent is
			// still returned with subject and text but without the image stream.
			Toast.makeText(this, "SD card must be mounted in order to attach QR code. Please check and retry", Toast.LENGTH_SHORT).show();
		}
		
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, "[Shared QR Code] " + _qrCode.getTitle());
		shareIntent.putExtra(Intent.EXTRA_TEXT, "Content of the code: \n" + _qrCode.getRawFormat() + "\n\nGenerated using the QR Factory Android application\nDownload here - https://play.google.com/store/apps/details?id=velmetro.tool.qrfactory");

		return shareIntent;
	}
	
	private final class EditActionMode implements ActionMode.Callback
	{
		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu)
		{
			// Returning false reports that the menu was not changed when the mode is prepared.
			return false;
		}
		
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu)
		{
			// Any action item ends the mode through onActionItemClicked. Because of that, the save
			// happens in onDestroyActionMode, which also runs when the mode is closed in other
			// ways.
			menu.add("Done").setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			
			loadEditLayout();
			
			return true;
		}
		
		@Override
		public void onDestroyActionMode(ActionMode mode)
		{
			// The title is read from the edit field before loadViewLayout replaces the layout and
			// that field stops being shown.
			_qrCode.setTitle(_qrTitleEdit.getText().toString());
			
			_sqLiteHelper.updateQRCode(_qrCode);
			
			try
			{
				_imManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
			catch ( Exception e )
			{
				e.printStackTrace();
			}
			
			// Returns to the view layout, which reads the row back and so shows the saved title.
			loadViewLayout();
		}
		
		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item)
		{
			mode.finish();
			
			return true;
		}
	}
	
	public class DownloadAndStoreQRImg extends AsyncTask<String, Void, Bitmap>
	{
		private FileOutputStream fos;
		/**
		 * Set only when the download throws. In that case onPostExecute skips storing and only
		 * hides the progress bar.
		 */
		private Boolean downloadIssue = false;
		
		@Override
		protected void onPreExecute()
		{
			_qrCodeImgStat.setVisibility(View.VISIBLE);
		}

		@Override
		protected Bitmap doInBackground(String... params)
		{
			try
			{
				URL qrUrl = new URL(params[0]);
				InputStream in = qrUrl.openConnection().getInputStream();
				// Writes the shared _qrImg from the background thread. decodeStream gives null
				// when the response is not an image.
				_qrImg = BitmapFactory.decodeStream(in);
				in.close();
			}
			catch ( Exception e )
			{
				Log.e(LOG_TAG, "Exception: " + e.getMessage());
				downloadIssue = true;
			}
			// After an exception, this returns whatever _qrImg held before. downloadIssue keeps
			// that value from being stored.
			return _qrImg;
		}
		
		@Override
		protected void onPostExecute(Bitmap img)
		{
			// img is null when the answer does not decode to an image.
			if( !downloadIssue && img != null )
			{
				try
				{
					// Private file mode, named by row id. The same name is stored in the row
					// below, and loadViewLayout opens the file by that name.
					fos = openFileOutput("QRCODE_" + _qrCode.getId(), Context.MODE_PRIVATE);
					img.compress(Bitmap.CompressFormat.PNG, 100, fos);
					fos.close();
					
					// The row is marked only once the file is written.
					_qrCode.setImgStoreLoc("QRCODE_" + _qrCode.getId());
					_qrCode.setImgExists(1);
					_sqLiteHelper.updateQRCode(_qrCode);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				
				// The image is shown even when storing it failed. In that case the flag stays
				// unchanged, and the next loadViewLayout downloads it again.
				_qrCodeImage.setImageBitmap(img);
			}
			// The progress bar is hidden in every case, whether or not the download succeeded.
			_qrCodeImgStat.setVisibility(View.GONE);
		}
	}
}
