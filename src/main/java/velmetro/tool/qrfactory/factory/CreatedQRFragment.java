package velmetro.tool.qrfactory.factory;

import java.util.ArrayList;

import velmetro.tool.qrfactory.model.QRCode;

//List of created QR codes
public class CreatedQRFragment extends BaseQRListFragment{

	@Override//This code sets the LOG_TAG variable
	public void setLogTag() {
		LOG_TAG = "CreatedQRFragment";
		
	}
	
	/**
	 * Only created codes; the base class reverses this list and shows the empty text when it has
	 * no entries.
	 */
	@Override//This code gets the created QR's from the database
	public ArrayList<QRCode> getQRFromDatabase() {
		return _sqLiteHelper.getCreatedCodes();
	}

	@Override//This code will set the empty text for the list
	public void setEmptyTextValue() {
		setEmptyText("No created QR codes");
	}

}
