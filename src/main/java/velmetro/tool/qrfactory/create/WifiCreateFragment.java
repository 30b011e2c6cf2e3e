/*
 * Builds the text of a Wi-Fi network QR code from an SSID field, a password field and a
 * network-type spinner. setLayout binds the views and makes each spinner choice set _type, which
 * createRawFromFields joins with the field texts into _rawFormat.
 */
package velmetro.tool.qrfactory.create;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import velmetro.tool.qrfactory.R;

public class WifiCreateFragment extends BaseCreateFragment {
	private EditText _networkSsid;
	private EditText _networkPass;
	private Spinner _typeSpinner;
	private String _type;

	
	@Override
	public int returnLayoutId() {
		return R.layout.fragment_createwifi;
	}

	@Override
	public View setLayout(View view) {
		_typeSpinner = (Spinner) view.findViewById(R.id.fragment_createwifi_spin_nettype);
		_networkSsid = (EditText) view.findViewById(R.id.fragment_createwifi_edit_ssid);
		_networkPass = (EditText) view.findViewById(R.id.fragment_createwifi_edit_pw);

		//network type spin
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.fragment_createwifi_spinner_type_array, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		_typeSpinner.setAdapter(adapter); //set adapter for network spinner
		_typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {
				// The position follows the order of the array resource: 0 gives WPA, 1 gives WEP
				// and 2 gives nopass, and any other position leaves _type unchanged.
				switch (pos) {
				case 0:
					_type = "WPA";
					break;
				case 1:
					_type = "WEP";
					break;
				case 2:
					_type = "nopass";
					break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
			
		});
		return view;
	}

	/**
	 * Field text goes in as typed, so SSID Home, type WPA and password abc give
	 * WIFI:S:Home;T:WPA;P:abc;;
	 */
	@Override
	public void createRawFromFields() {
		//Add data to raw String
			//Network SSID
		String ssid = "S:" + _networkSsid.getText().toString() + ";";
			//Network Type
		String type = "T:" + _type + ";";
			//Network Password
		String password = "P:" + _networkPass.getText().toString() + ";";
			//Final String
		_rawFormat = "WIFI:" + ssid + type + password + ";";	
	}
	
	@Override
	public void clearFields() {
		_typeSpinner.setSelection(0);
		_networkSsid.setText("");
		_networkPass.setText("");
		// Set directly so that _type matches position 0 even when the selection listener does not
		// fire.
		_type = "WPA";
	}
}
