package velmetro.tool.qrfactory.factory;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.actionbarsherlock.app.SherlockListFragment;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;

import velmetro.tool.qrfactory.QRDetailsActivity;
import velmetro.tool.qrfactory.QRFactoryActivity;
import velmetro.tool.qrfactory.R;
import velmetro.tool.qrfactory.model.QRCode;
import velmetro.tool.qrfactory.sqlite.SQLiteHelper;
import velmetro.tool.qrfactory.ui.QRCodeListAdapter;

/**
 * Subclasses pick which codes to list, the log tag and the empty text. This class shows the list
 * reversed, reads stored images and downloads missing ones.
 */
public abstract class BaseQRListFragment extends SherlockListFragment {
	public SQLiteHelper _sqLiteHelper; //Database access
	private static final int RELOAD_LISTS = 10;
	
	private QRCodeListAdapter _qrCodeListAdapter; //adapter to change model -> View
	/**
	 * Static, so it is shared by every subclass; each setLogTag call overwrites it for all of
	 * them.
	 */
	public static String LOG_TAG = "BaseQRListFragment";
	
	@Override //Code sets up the list adapter and loads the images
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Runs first so that later log lines carry the subclass tag.
		setLogTag();
		
		_sqLiteHelper = new SQLiteHelper(getActivity()); //Initiate database
		ArrayList<QRCode> qrCodes = getQRFromDatabase();
		// Reversed in place before the adapter gets it, so index i here equals adapter position i,
		// which DownloadAndStoreQRImg relies on.
		Collections.reverse(qrCodes);
		
		// Must be set before any download task is created, because the task constructor reads its
		// item from the adapter.
		_qrCodeListAdapter = new QRCodeListAdapter(getActivity(), R.layout.qrcodelist_item, qrCodes); //Contains URL's, img's, etc
		setListAdapter(_qrCodeListAdapter); //"Swap" adapter to View
		
		//Deal with loading or downloading the images for the listview
		for(int i = 0; i < qrCodes.size(); i++) { //iterate through all qr Codes
			final QRCode qrCode = qrCodes.get(i); //get the actual qr code
			// A value of 1 means the image was saved to internal storage under getImgStoreLoc();
			// any other value triggers a download from the code's URL.
			if (qrCode.getImgExists() == 1) { //if Exists
				try {
					FileInputStream fis = getActivity().openFileInput(qrCode.getImgStoreLoc());
					Bitmap qrImg = BitmapFactory.decodeStream(fis);
					qrCodes.get(i).setImg(qrImg);
					
					fis.close();
				} catch (Exception e) {
					Log.e(LOG_TAG, e.getMessage());
					
				}
			}
			else { //else we need to download the image
				new DownloadAndStoreQRImg(i).execute(qrCode.getUrl());//Start downloading and storing img
			}
		}

	}

	@Override //Code sets up the list listeners
	public void onActivityCreated(Bundle savedState) {
		super.onActivityCreated(savedState);
		
		setEmptyTextValue(); //Set empty string for listview
		
		//Deals with long list clicks
		AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int pos, long id) {
				
				AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
				alertBuilder.setMessage("Delete QR code?");
				alertBuilder.setCancelable(false);
				alertBuilder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Re-reads the record by id, so the delete uses the stored row rather than
						// the list copy.
						QRCode qrCode = _sqLiteHelper.getQRCode(_qrCodeListAdapter.getItem(pos).getId());
						_sqLiteHelper.deleteQRCode(qrCode);
						
						// Same position as the dialog's item, keeping adapter and database in
						// step. Other lists may show this code too, so all fragments are
						// refreshed.
						_qrCodeListAdapter.removeQRCode(pos); //Remove object from list adapter
						
						((QRFactoryActivity) getActivity()).refreshAllFragments();
					}
				});
				alertBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						
					}
				});
				AlertDialog deleteDialog = alertBuilder.create();
				deleteDialog.show();
				return true;
			}
		};
		getListView().setOnItemLongClickListener(itemLongClickListener);//Set on click listener
		
		//Deals with regular list clicks
		AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				//Create the new activity
				Intent detailIntent = new Intent(getActivity(), QRDetailsActivity.class);
				// Passes the database id, not the list position.
				detailIntent.putExtra("db_id", _qrCodeListAdapter.getItem(pos).getId());
				startActivityForResult(detailIntent, RELOAD_LISTS);
			}
			
		};
		getListView().setOnItemClickListener(itemClickListener); //Set on click listener

	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	public abstract void setLogTag();
	
	public abstract ArrayList<QRCode> getQRFromDatabase();

	public abstract void setEmptyTextValue();
	
	//Asynctask used to download and store the images for the list
	public class DownloadAndStoreQRImg extends AsyncTask<String, Void, Bitmap> { //String, progress, return value
		private QRCode qrCode;
		private int posInList;
		private FileOutputStream fos;
		private Boolean downloadIssue; //Deal with issues accordingly
		
		/**
		 * Runs on the calling thread, so the item is marked in progress before the background work
		 * starts.
		 */
		public DownloadAndStoreQRImg(int pos) {
			posInList = pos;
			qrCode = _qrCodeListAdapter.getItem(posInList);
			downloadIssue = false;
			_qrCodeListAdapter.setProgStat(posInList, true);//Set in progress for the animation
		}
		
		@Override//Code downloads the img
		protected Bitmap doInBackground(String... params) {
			Bitmap qrImg = null;
			
			try {
				URL qrUrl = new URL(params[0]);
				InputStream in = qrUrl.openConnection().getInputStream();
				qrImg = BitmapFactory.decodeStream(in);
				in.close();
			} catch (Exception e) {
				Log.e(LOG_TAG, "Exception: " + e.getMessage());
				// When this is set, onPostExecute stores nothing and leaves the database
				// unchanged; it only stops the progress animation.
				downloadIssue = true;
			}
			return qrImg; //Send over to the onPostExecute method
		}
		
		@Override//Store bitmap in internal storage
		protected void onPostExecute(Bitmap img) {
			// A delete meanwhile shifts the rows, so the row is looked up again; a deleted row needs nothing.
			posInList = _qrCodeListAdapter.getPosition(qrCode);
			if (posInList < 0) return;
			if (!downloadIssue && img != null) { //img is null when the answer is no image
				//Store bitmap in Internal storage
				try {
					// File name is QRCODE_<id>, e.g. id 7 gives QRCODE_7.
					fos = getActivity().openFileOutput("QRCODE_" + qrCode.getId(), Context.MODE_PRIVATE);
					// PNG is lossless, so the quality value 100 has no effect.
					img.compress(Bitmap.CompressFormat.PNG, 100, fos);
					
					fos.close();
					
					//Update database, only once the file is written
					qrCode.setImgStoreLoc("QRCODE_" + qrCode.getId());
					qrCode.setImgExists(1);
					_sqLiteHelper.updateQRCode(qrCode);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				//Set image for the current qr code
				_qrCodeListAdapter.getItem(posInList).setImg(img);
				//Redraw View
				_qrCodeListAdapter.notifyDataSetChanged();
			}
			// Cleared after the image is set, and also when the download failed.
			_qrCodeListAdapter.setProgStat(posInList, false);
		}
	}
}
