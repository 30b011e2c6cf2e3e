/*
 * Runs the whole app once and prints each tab's label with its rows or its empty text, giving a
 * way to see the screens without a device.
 */
package velmetro.tool.qrfactory;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import velmetro.tool.qrfactory.model.QRCode;

/**
 * Starts the app under Robolectric, its host here, and prints what the main screen shows:
 * mvn -B -q test -Dtest=StartApp [-Dscan="text one,text two"]. Each -Dscan value is played as a
 * reply of the scanner app to the Scan button and saved with the title dialog's Ok.
 */
public class StartApp extends AppTestBase {
	@Test
	public void start() throws Exception {
		Activity main = launch();
		for (String scanned : System.getProperty("scan", "").split(",")) {
			// The default empty property splits into one empty entry, which is skipped.
			if (scanned.isEmpty()) continue;
			scan(main, scanned, "");
		}
		// Waits until every row has its image stored; with no rows it passes at once.
		waitFor(() -> db.getAllQRCodes().stream().allMatch(qr -> qr.getImgExists() == 1));
		ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.activity_qrfactory_pagerindicator)).getChildAt(0);
		for (int t = 0; t < tabs.getChildCount(); t++) {
			System.out.println("[" + ((TextView) tabs.getChildAt(t)).getText() + "]");
			ListView list = tab(main, t);
			if (list.getCount() == 0) System.out.println("  " + ((TextView) list.getEmptyView()).getText());
			for (int i = 0; i < list.getCount(); i++) {
				// Reads the row's id from the list item so its stored image location comes from
				// the database.
				int id = ((QRCode) list.getItemAtPosition(i)).getId();
				System.out.println("  " + rowText(list, i, R.id.qrcodelist_item_tv_title) + " | "
						+ rowText(list, i, R.id.qrcodelist_item_tv_type) + " | "
						+ rowText(list, i, R.id.qrcodelist_item_tv_content) + " | image stored as "
						+ db.getQRCode(id).getImgStoreLoc());
			}
		}
	}
}
