/*
 * Plays scanner replies into the main screen and checks the stored rows, the title dialog
 * surviving a restart, and the toast shown when no scanner app can answer.
 */
package velmetro.tool.qrfactory;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import velmetro.tool.qrfactory.model.QRCode;

public class ScanTest extends AppTestBase {
	@Test
	public void scannerReplyIsStoredWithTitleOrNoTitleAndListed() throws Exception {
		Activity main = launch();
		scan(main, "first scan", "Shop");
		scan(main, "second & scan", "");

		// getScannedCodes lists oldest first, so index 1 is the second scan.
		QRCode second = db.getScannedCodes().get(1);
		assertEquals("No title", second.getTitle());
		assertEquals("second & scan", second.getRawFormat());
		// In chl, the space becomes + and & becomes %26.
		assertEquals("https://chart.apis.google.com/chart?cht=qr&chs=512x512&chld=L&choe=UTF-8&chl=second+%26+scan", second.getUrl());
		// The tabs list newest first, so Shop, the first scan, is row 1.
		assertEquals("Shop", rowText(tab(main, 1), 1, R.id.qrcodelist_item_tv_title));
		assertEquals("No title", rowText(tab(main, 0), 0, R.id.qrcodelist_item_tv_title));
		assertEquals(0, tab(main, 2).getCount());
	}

	@Test
	public void scanIsStoredWhenTheScreenRestartsWhileTheTitleDialogShows() throws Exception {
		ActivityController<QRFactoryActivity> turning = Robolectric.buildActivity(QRFactoryActivity.class).setup();
		Activity main = turning.get();
		main.findViewById(R.id.activity_qrfactory_btn_scan).performClick();
		Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
		// The reply arrives before the restart, so its text must survive the restart to be stored.
		shadowOf(main).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "kept"));
		main = turning.recreate().get();
		// Android builds the showing managed dialog (id 10) again on the new screen; Robolectric does not.
		main.showDialog(10);
		idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// Ok with an empty title still stores the scan.
		assertEquals("kept", db.getScannedCodes().get(0).getRawFormat());
	}

	@Test
	public void noScannerAppShowsToast() throws Exception {
		Activity main = launch();
		// Robolectric now fails to start activities that nothing handles, as a device without a
		// scanner app would.
		shadowOf(main.getApplication()).checkActivities(true);
		main.findViewById(R.id.activity_qrfactory_btn_scan).performClick();
		assertEquals("There is an issue with your camera", ShadowToast.getTextOfLatestToast());
	}
}
