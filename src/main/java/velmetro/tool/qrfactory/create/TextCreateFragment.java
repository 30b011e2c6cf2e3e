package velmetro.tool.qrfactory.create;

import android.view.View;
import android.widget.EditText;

import velmetro.tool.qrfactory.R;

/**
 * Plain text form: the QR content is just the typed message, with no prefix or structure added.
 */
public class TextCreateFragment extends BaseCreateFragment {
	private EditText _msg;

	@Override//This code returns the resource ID of the content layout
	public int returnLayoutId() {
		return R.layout.fragment_createtext;
	}

	@Override//This code sets up the layout properly
	public View setLayout(View view) {
		_msg = (EditText) view.findViewById(R.id.fragment_createtext_edit_msg);
		return view;
	}

	@Override//This code constructs the correct string format for text
	public void createRawFromFields() {
		// An empty field gives an empty raw string.
		_rawFormat = _msg.getText().toString();
		
	}

	@Override//This code clears all fields
	public void clearFields() {
		_msg.setText("");
		
	}
}
