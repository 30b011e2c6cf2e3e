package velmetro.tool.qrfactory;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import velmetro.tool.qrfactory.model.QRCode;

public class ScanTest extends AppTestBase {
	@Test
	public void scannerReplyIsStoredWithTitleOrNoTitleAndListed() throws Exception {
		Activity main = launch();
		scan(main, "first scan", "Shop");
		scan(main, "second & scan", "");

		QRCode second = db.getScannedCodes().get(1);
		assertEquals("No title", second.getTitle());
		assertEquals("second & scan", second.getRawFormat());
		assertEquals("https://chart.apis.google.com/chart?cht=qr&chs=512x512&chld=L&choe=UTF-8&chl=second+%26+scan", second.getUrl());
		assertEquals("Shop", rowText(tab(main, 1), 1, R.id.qrcodelist_item_tv_title));
		assertEquals("No title", rowText(tab(main, 0), 0, R.id.qrcodelist_item_tv_title));
		assertEquals(0, tab(main, 2).getCount());
	}

	@Test
	public void noScannerAppShowsToast() throws Exception {
		Activity main = launch();
		shadowOf(main.getApplication()).checkActivities(true);
		main.findViewById(R.id.activity_qrfactory_btn_scan).performClick();
		assertEquals("There is an issue with your camera", ShadowToast.getTextOfLatestToast());
	}
}
