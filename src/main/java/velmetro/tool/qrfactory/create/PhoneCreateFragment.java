/*
 * Builds a "tel:" string from one phone field.
 */
package velmetro.tool.qrfactory.create;

import android.view.View;
import android.widget.EditText;

import velmetro.tool.qrfactory.R;

public class PhoneCreateFragment extends BaseCreateFragment {

	private EditText _phoneNum;
	
	@Override
	public View setLayout(View view) {
		_phoneNum = (EditText) view.findViewById(R.id.fragment_createphone_edit_num);
		return view;
	}

	@Override
	public int returnLayoutId() {
		return R.layout.fragment_createphone;
	}
	
	@Override
	public void createRawFromFields() {
		_rawFormat = "tel:" + _phoneNum.getText().toString();
		// Spaces and hyphens are removed after the prefix is added, so "555 12-34" becomes
		// "tel:5551234". Other characters, such as parentheses, stay.
		_rawFormat = _rawFormat.replace(" ", "");
		_rawFormat = _rawFormat.replace("-", "");
	}

	@Override
	public void clearFields() {
		_phoneNum.setText("");
	}

}
