package velmetro.tool.qrfactory.create;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import velmetro.tool.qrfactory.R;

public class UrlCreateFragment extends BaseCreateFragment {
	private EditText _url;
	private Spinner _protocolSpin;
	
	private String _protocolHeader;

	@Override//This code returns the resource ID of the content layout
	public int returnLayoutId() {
		return R.layout.fragment_createurl;
	}

	@Override//This code sets up the layout properly
	public View setLayout(View view) {
		_protocolSpin = (Spinner) view.findViewById(R.id.fragment_createurl_spin_protocol);
		_url = (EditText) view.findViewById(R.id.fragment_createurl_edit_url);
		
		//http spinner
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.fragment_createurl_spinner_http_array, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		_protocolSpin.setAdapter(adapter);
		_protocolSpin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {
				//Protocol spinner
				switch (pos) {
				// Cases follow the order of the protocol array resource, so reordering that array
				// changes which header each position gives.
				case 0:
					_protocolHeader = "http://";
					break;
				case 1:
					_protocolHeader = "https://";
					break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
			
		});
		return view;
	}

	@Override//This code constructs the correct string format for urls
	public void createRawFromFields() {
		_rawFormat = _protocolHeader + _url.getText().toString();
	}

	@Override//This code clears all fields
	public void clearFields() {
		_protocolSpin.setSelection(0);
		_url.setText("");
		// Set the header to match position 0 here rather than relying on the selection callback.
		_protocolHeader = "http://";
	}
}
