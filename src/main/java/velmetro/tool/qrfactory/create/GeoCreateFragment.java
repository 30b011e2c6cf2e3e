/*
 * Builds a geo string from latitude, longitude and a query typed into the form.
 */
package velmetro.tool.qrfactory.create;

import android.view.View;
import android.widget.EditText;

import velmetro.tool.qrfactory.R;

public class GeoCreateFragment extends BaseCreateFragment {

	private EditText _lat, _long, _query;
	
	@Override 
	public int returnLayoutId() {
		return R.layout.fragment_creategeo;
	}

	@Override
	public View setLayout(View view) {
		_lat = (EditText) view.findViewById(R.id.fragment_creategeo_edit_lat);
		_long = (EditText) view.findViewById(R.id.fragment_creategeo_edit_long);
		_query = (EditText) view.findViewById(R.id.fragment_creategeo_edit_query);
		return view;
	}

	@Override
	public void createRawFromFields() {
		String geo = "geo:" + _lat.getText().toString() + "," + _long.getText().toString();
		// The query part is always added, even when empty: "1" and "2" with no query give
		// "geo:1,2?q=". None of the text is encoded.
		String query = "?q=" + _query.getText().toString();
		_rawFormat = geo + query;
	}

	@Override
	public void clearFields() {
		_lat.setText("");
		_long.setText("");
		_query.setText("");
		
	}
}
