/*
 * Shows QRCode items in a list, filling each row from qrcodelist_item with the item's image,
 * title, type and raw format. A parallel list of booleans, one per item, decides whether each
 * row's progress bar shows. Every add and remove method changes both lists at the same index,
 * which keeps them the same length and aligned. The list given to the constructor is kept and
 * changed in place, then notifyDataSetChanged redraws the rows.
 */
package velmetro.tool.qrfactory.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import velmetro.tool.qrfactory.R;
import velmetro.tool.qrfactory.model.QRCode;

/**
 * Basic inflater-based ListView adapter for QR code items in QR code tabs
 * 
 * Note that the widget IDs MUST be the following for img, title, type, and 
 * content:
 * 	- qrcodelist_item_imgvw_qrcode
 * 	- qrcodelist_item_tv_title
 * 	- qrcodelist_item_tv_type
 * 	- qrcodelist_item_tv_content
 * This is crucial since this ArrayAdapter calls them for the which fields to
 * set the data in these fields
 * 
 */
public class QRCodeListAdapter extends ArrayAdapter<QRCode> {
	private LayoutInflater _inflater = null;
	private ArrayList<QRCode> _qrCodes;
	private ArrayList<Boolean> _progStat;
	
	public QRCodeListAdapter(Context ctx, int layoutResourceId, 
			ArrayList<QRCode> qrCodes) {
		super(ctx, layoutResourceId, qrCodes);
		
		_inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		_qrCodes = qrCodes;
		
		// One false entry per starting item, so position i in _progStat belongs to position i in
		// _qrCodes.
		_progStat = new ArrayList<Boolean>();
		for (int i=0; i<_qrCodes.size(); i++) {
			_progStat.add(false);
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		
		// A recycled row is reused as is; only a null convertView costs an inflate.
		if (convertView == null) {
			v = _inflater.inflate(R.layout.qrcodelist_item, null);
		}
		
		final ImageView img = (ImageView) v.findViewById(R.id.qrcodelist_item_imgvw_qrcode);
		final TextView title = (TextView) v.findViewById(R.id.qrcodelist_item_tv_title);
		final TextView type = (TextView) v.findViewById(R.id.qrcodelist_item_tv_type);
		final TextView content = (TextView) v.findViewById(R.id.qrcodelist_item_tv_content);
		// The layout also needs this progress bar id, or setVisibility below fails on a null view.
		final ProgressBar prog = (ProgressBar) v.findViewById(R.id.qrcodelist_item_prog_stat);
		
		final QRCode qrCode = _qrCodes.get(position);
		img.setImageBitmap(qrCode.getImg());
		title.setText(qrCode.getTitle());
		type.setText(qrCode.getType());
		content.setText(qrCode.getRawFormat());
		
		// set the progress controller
		final Boolean progStat = _progStat.get(position);
		if (progStat) {
			prog.setVisibility(View.VISIBLE);
		} else {
			prog.setVisibility(View.GONE);
		}
		
		return v;
	}
	
	/**
	 * New items go to the top, so every existing index shifts up by one; a progress bar shown at
	 * index 2 moves to index 3 with its item.
	 */
	public void addQRCode(QRCode qrCode) {
		_qrCodes.add(0, qrCode);
		_progStat.add(0, false);
		notifyDataSetChanged();
	}
	
	/**
	 * Appends at the end with the progress bar hidden, and redraws once after the loop.
	 */
	public void addQRCodeArray(ArrayList<QRCode> qrCodes) {
		for (QRCode qr : qrCodes) {
			_qrCodes.add(qr);
			_progStat.add(false);
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Removing the same index from both lists keeps later rows paired with their own progress
	 * state.
	 */
	public void removeQRCode(int position) {
		_qrCodes.remove(position);
		_progStat.remove(position);
		notifyDataSetChanged();
	}
	
	public void removeAllQRCodes() {
		_qrCodes.clear();
		_progStat.clear();
		notifyDataSetChanged();
	}
	
	/**
	 * The index must be within the current item count; true shows that row's progress bar until it
	 * is set false again.
	 */
	public void setProgStat(int index, Boolean val) {
		_progStat.set(index, val);
		this.notifyDataSetChanged();
	}
}
