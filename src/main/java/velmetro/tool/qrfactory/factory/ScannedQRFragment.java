package velmetro.tool.qrfactory.factory;

import java.util.ArrayList;

import velmetro.tool.qrfactory.model.QRCode;

//List of scanned QR codes
public class ScannedQRFragment extends BaseQRListFragment{

	@Override//This code sets the LOG_TAG variable
	public void setLogTag() {
		LOG_TAG = "ScannedQRFragment";
		
	}

	@Override//This code gets the scanned QR's from the database
	public ArrayList<QRCode> getQRFromDatabase() {
		// Only scanned codes; the base class reverses this list and shows the empty text when it
		// has no entries.
		return _sqLiteHelper.getScannedCodes();
	}
	
	@Override//This code will set the empty text for the list
	public void setEmptyTextValue() {
		setEmptyText("No scanned QR codes");
	}
}
