package velmetro.tool.qrfactory.factory;

import java.util.ArrayList;

import velmetro.tool.qrfactory.model.QRCode;

//List of all QR codes
public class AllQRFragment extends BaseQRListFragment{

	@Override//This code sets the LOG_TAG variable
	public void setLogTag() {
		LOG_TAG = "AllQRFrament";
	}

	/**
	 * Unfiltered list; the base class reverses it before display.
	 */
	@Override//This code gets all QR's from the database
	public ArrayList<QRCode> getQRFromDatabase() {
		return _sqLiteHelper.getAllQRCodes();
	}
	
	@Override//This code will set the empty text for the list
	public void setEmptyTextValue() {
		setEmptyText("Click buttons to start");
	}
}
