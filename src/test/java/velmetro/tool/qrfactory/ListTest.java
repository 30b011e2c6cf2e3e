/*
 * Drives the main screen's lists: deleting through the long-press dialog, thumbnail downloads and
 * the extras menu. Where downloads matter, ShadowPausedAsyncTask.overrideExecutor either queues
 * background work in a list, run later by hand so the in-progress state can be seen, or runs it at
 * once so failures have ended before the assertions. Rows sort newest first, so position 0 is the
 * last row stored.
 */
package velmetro.tool.qrfactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import velmetro.tool.qrfactory.model.QRCode;

public class ListTest extends AppTestBase {
	@Test
	public void longPressAsksThenDeleteRemovesFromEveryTabAndCancelKeeps() throws Exception {
		store("SCANNED", "keep", "Keep");
		QRCode doomed = store("CREATED", "drop", "Drop");
		Activity main = launch();

		// Position 0 is Drop, the newer row.
		AlertDialog ask = longPress(tab(main, 0), 0);
		assertEquals("Delete QR code?", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(2, tab(main, 0).getCount());

		longPress(tab(main, 0), 0).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertNull(find(doomed.getId()));
		assertEquals(1, tab(main, 0).getCount());
		assertEquals("keep", rowText(tab(main, 0), 0, R.id.qrcodelist_item_tv_content));
		// The deleted row was CREATED, so the created tab is empty and the scanned tab keeps its
		// one row.
		assertEquals(0, tab(main, 2).getCount());
		assertEquals(1, tab(main, 1).getCount());
	}

	@Test
	public void thumbnailsShowProgressThenDownloadStoreAndShow() throws Exception {
		QRCode qr = store("SCANNED", "thumb", "Thumb");
		List<Runnable> downloads = new ArrayList<Runnable>();
		// Queues download work without running it, so the rows still show progress.
		ShadowPausedAsyncTask.overrideExecutor(downloads::add);
		Activity main = launch();
		ListView all = tab(main, 0);
		assertEquals(View.VISIBLE, all.getAdapter().getView(0, null, all).findViewById(R.id.qrcodelist_item_prog_stat).getVisibility());

		// Runs a copy of the queue so work added while running cannot disturb the loop.
		for (Runnable download : new ArrayList<Runnable>(downloads)) download.run();
		idle();
		View row = all.getAdapter().getView(0, null, all);
		assertEquals(View.GONE, row.findViewById(R.id.qrcodelist_item_prog_stat).getVisibility());
		assertNotNull(((ImageView) row.findViewById(R.id.qrcodelist_item_imgvw_qrcode)).getDrawable());
		assertEquals(1, db.getQRCode(qr.getId()).getImgExists());
		assertTrue(main.getFileStreamPath("QRCODE_" + qr.getId()).exists());

		int requests = chart.requests();
		// A relaunch reads the stored file, so the server sees no new request.
		launch();
		assertEquals(requests, chart.requests());
	}

	@Test
	public void failedOrUndecodableDownloadsStopTheProgressAndStoreNothing() throws Exception {
		QRCode text = storeNotAnImage();
		QRCode offline = store("SCANNED", "offline", "Offline");
		chart.stop();
		// Both downloads end before launch returns: one gets text, the other finds no server.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Activity main = launch();
		ListView all = tab(main, 0);
		for (int i = 0; i < 2; i++) {
			assertEquals(View.GONE, all.getAdapter().getView(i, null, all).findViewById(R.id.qrcodelist_item_prog_stat).getVisibility());
		}
		assertEquals(0, db.getQRCode(text.getId()).getImgExists());
		assertFalse(main.getFileStreamPath("QRCODE_" + text.getId()).exists());
		assertEquals(0, db.getQRCode(offline.getId()).getImgExists());
	}

	@Test
	public void downloadsThatEndAfterADeleteStoreTheRowsLeft() throws Exception {
		store("SCANNED", "older", "Older");
		store("SCANNED", "newer", "Newer");
		List<Runnable> downloads = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(downloads::add);
		// Deletes the newer row at position 0 while both downloads are still queued.
		longPress(tab(launch(), 0), 0).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		for (Runnable download : new ArrayList<Runnable>(downloads)) download.run();
		idle();
		// The older row, alone and first now, must still get its image flag from its own download.
		QRCode older = db.getAllQRCodes().get(0);
		assertEquals("older", older.getRawFormat());
		assertEquals(1, older.getImgExists());
	}

	@Test
	public void extrasMenuOpensRateAndFollowLinks() throws Exception {
		Activity main = launch();
		select(main, "Rate App");
		Intent rate = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		// The store page link carries the app's package name.
		assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=velmetro.tool.qrfactory"), rate.getData());
		select(main, "Follow Us");
		Intent follow = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, follow.getAction());
		assertEquals(Uri.parse("https://twitter.com/example_labs"), follow.getData());
	}

	private static AlertDialog longPress(ListView list, int position) {
		// Calls the listener directly with a null view and id 0; the dialog it shows is the
		// latest.
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, 0);
		idle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private QRCode find(int id) {
		// Linear scan; null when the id is gone.
		for (QRCode qr : db.getAllQRCodes()) if (qr.getId() == id) return qr;
		return null;
	}
}
