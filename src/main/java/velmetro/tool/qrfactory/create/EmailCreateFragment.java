/*
 * Turns one email field into a "mailto:" string; an empty field gives "mailto:" alone.
 */
package velmetro.tool.qrfactory.create;

import android.view.View;
import android.widget.EditText;

import velmetro.tool.qrfactory.R;

public class EmailCreateFragment extends BaseCreateFragment {

	private EditText _email;
	
	@Override
	public View setLayout(View view) {
		_email = (EditText) view.findViewById(R.id.fragment_createemail_edit_email);
		return view;
	}

	@Override
	public int returnLayoutId() {
		return R.layout.fragment_createemail;
		
	}
	
	@Override
	public void createRawFromFields() {
		_rawFormat = "mailto:" + _email.getText().toString();
	}

	@Override
	public void clearFields() {
		_email.setText("");
	}
}
