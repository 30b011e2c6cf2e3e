/*
 * Builds an "smsto:number:message" string from a number field and a message field.
 */
package velmetro.tool.qrfactory.create;

import android.view.View;
import android.widget.EditText;

import velmetro.tool.qrfactory.R;

public class SmsCreateFragment extends BaseCreateFragment {

	private EditText _num, _msg;
	
	@Override
	public int returnLayoutId() {
		return R.layout.fragment_createsms;
	}

	@Override
	public View setLayout(View view) {
		_num = (EditText) view.findViewById(R.id.fragment_createsms_edit_num);
		_msg = (EditText) view.findViewById(R.id.fragment_createsms_edit_msg);
		return view;
	}
	
	@Override
	public void createRawFromFields() {
		// Only hyphens are removed from the number; spaces stay. "555-1234" with "hi" gives
		// "smsto:5551234:hi".
		String smsTo = "smsto:" + _num.getText().toString().replace("-", "");
		String message = ":" + _msg.getText().toString();
		_rawFormat = smsTo + message;
	}

	@Override
	public void clearFields() {
		_num.setText("");
		_msg.setText("");
	}
}
