/*
 * Builds a MECARD string from a contact form: each non-empty field adds a "KEY:value;" pair, and a
 * closing ";" ends the card.
 */
package velmetro.tool.qrfactory.create;

import android.view.View;
import android.widget.EditText;

import velmetro.tool.qrfactory.R;

public class ContactCreateFragment extends BaseCreateFragment {

	private EditText _nameField, _companyName, _jobTitle, _phoneNumber, _email, _address, _website, _memo;

	@Override
	public int returnLayoutId() {
		return R.layout.fragment_createcontact;
	}

	@Override
	public View setLayout(View view) {
		_nameField = (EditText) view
				.findViewById(R.id.fragment_createcontact_edit_name);
		_companyName = (EditText) view
				.findViewById(R.id.fragment_createcontact_edit_company);
		_jobTitle = (EditText) view
				.findViewById(R.id.fragment_createcontact_edit_jobtitle);
		_phoneNumber = (EditText) view
				.findViewById(R.id.fragment_createcontact_edit_phonenumber);
		_email = (EditText) view
				.findViewById(R.id.fragment_createcontact_edit_email);
		_address = (EditText) view
				.findViewById(R.id.fragment_createcontact_edit_address);
		_website = (EditText) view.findViewById(R.id.fragment_createcontact_edit_website);
		_memo = (EditText) view.findViewById(R.id.fragment_createcontact_edit_memo);
		return view;
	}

	@Override
	public void createRawFromFields() {
		StringBuilder rawFormat = new StringBuilder();
		rawFormat.append("MECARD:");
		// Pairs are appended in a fixed order (N, ORG, TEL, URL, EMAIL, ADR, NOTE, TITLE) that is
		// not the field order. Values go in as typed, without escaping. With only name "Ann" and
		// phone "123" filled, the result is "MECARD:N:Ann;TEL:123;;".
		if(_nameField.length() > 0) rawFormat.append("N:" + _nameField.getText().toString() + ";");
		if(_companyName.length() > 0) rawFormat.append("ORG:" + _companyName.getText().toString() + ";");
		if(_phoneNumber.length() > 0) rawFormat.append("TEL:" + _phoneNumber.getText().toString() + ";");
		if(_website.length() > 0) rawFormat.append("URL:" + _website.getText().toString() + ";");
		if(_email.length() > 0) rawFormat.append("EMAIL:" + _email.getText().toString() + ";");
		if(_address.length() > 0) rawFormat.append("ADR:" + _address.getText().toString() + ";");
		if(_memo.length() > 0) rawFormat.append("NOTE:" + _memo.getText().toString() + ";");
		if(_jobTitle.length() > 0) rawFormat.append("TITLE:" + _jobTitle.getText().toString() + ";");
		// This second ";" ends the card. When every field is empty, the result is just "MECARD:;".
		rawFormat.append(";");
		_rawFormat = rawFormat.toString();
		
	}

	@Override
	public void clearFields() {
		_nameField.setText("");
		_companyName.setText("");
		_jobTitle.setText("");
		_phoneNumber.setText("");
		_email.setText("");
		_address.setText("");
		_website.setText("");
		_memo.setText("");
	}

}
