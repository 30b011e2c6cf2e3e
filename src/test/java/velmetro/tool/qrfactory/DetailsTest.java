/*
 * Opens the details screen for rows written straight to the database and checks how it gets its
 * image. A first visit downloads the image from the row's URL, saves it as the file QRCODE_<id>
 * and sets imgExists, and later visits read that file without asking the server. Failed or
 * undecodable downloads leave no file and no flag, and Share then sends text only. The edit test
 * covers saving the title both through the Done control and by leaving the mode with Back.
 */
package velmetro.tool.qrfactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;

import javax.imageio.ImageIO;

import velmetro.tool.qrfactory.model.QRCode;

public class DetailsTest extends AppTestBase {
	@Test
	public void newCodeDownloadsStoresAndShowsItsImageThenReadsItFromStorage() throws Exception {
		// Non-ASCII text checks that the image encodes the content as UTF-8: ZXing must read back
		// the same string from the stored file.
		QRCode qr = store("SCANNED", "héllo wörld", "Greeting");
		Activity details = details(qr);
		// The download runs on a real thread, so the test polls the flag rather than the view.
		waitFor(() -> db.getQRCode(qr.getId()).getImgExists() == 1);
		assertEquals(View.GONE, details.findViewById(R.id.activity_qrdetails_progress).getVisibility());
		assertNotNull(((ImageView) details.findViewById(R.id.activity_qrdetails_imgview_qrcode)).getDrawable());
		assertEquals("QRCODE_" + qr.getId(), db.getQRCode(qr.getId()).getImgStoreLoc());
		File stored = details.getFileStreamPath("QRCODE_" + qr.getId());
		assertEquals("héllo wörld", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new BufferedImageLuminanceSource(ImageIO.read(stored))))).getText());

		int requests = chart.requests();
		// An unchanged request count shows the second visit read the stored file.
		Activity again = details(qr);
		assertEquals(requests, chart.requests());
		assertNotNull(((BitmapDrawable) ((ImageView) again.findViewById(R.id.activity_qrdetails_imgview_qrcode)).getDrawable()).getBitmap());
		upFinishes(again);
	}

	@Test
	public void failedOrUndecodableDownloadStoresNothingHidesProgressAndShareSendsTextOnly() throws Exception {
		QRCode qr = store("SCANNED", "offline", "Offline");
		chart.stop();
		// AsyncTask work now runs at once on the calling thread, so the failed download has ended
		// when open returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Activity details = details(qr);
		assertEquals(0, db.getQRCode(qr.getId()).getImgExists());
		assertFalse(details.getFileStreamPath("QRCODE_" + qr.getId()).exists());
		assertEquals(View.GONE, details.findViewById(R.id.activity_qrdetails_progress).getVisibility());
		select(details, "Share");
		// The chooser wraps the send intent; without an image it carries no EXTRA_STREAM.
		Intent send = shadowOf(details).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("offline"));
		assertNull(send.getParcelableExtra(Intent.EXTRA_STREAM));

		// A URL answering with text decodes to a null bitmap; as with the failed request, nothing
		// is stored.
		QRCode text = storeNotAnImage();
		assertFalse(details(text).getFileStreamPath("QRCODE_" + text.getId()).exists());
		assertEquals(0, db.getQRCode(text.getId()).getImgExists());
	}

	@Test
	public void tappedRowShowsItsTitleContentAndImage() throws Exception {
		QRCode qr = store("CREATED", "tel:555", "Call me");
		Activity main = launch();
		ListView all = tab(main, 0);
		// Waits for the list's thumbnail download to store the image before the row is tapped.
		waitFor(() -> db.getQRCode(qr.getId()).getImgExists() == 1);
		shadowOf(all).performItemClick(0);
		Intent tapped = shadowOf(main).getNextStartedActivity();
		assertEquals(qr.getId(), tapped.getIntExtra("db_id", -1));
		Activity details = open(tapped);
		// The row's title becomes the action bar title.
		assertEquals("Call me", ((SherlockFragmentActivity) details).getSupportActionBar().getTitle());
		assertEquals("tel:555", ((TextView) details.findViewById(R.id.activity_qrdetails_tv_rawcontent)).getText().toString());
		assertNotNull(((ImageView) details.findViewById(R.id.activity_qrdetails_imgview_qrcode)).getDrawable());
	}

	@Test
	public void editSavesTheTitleOnDoneAndOnLeavingTheMode() throws Exception {
		QRCode qr = store("SCANNED", "edit me", "Old");
		Activity details = details(qr);
		select(details, "Edit");
		EditText title = (EditText) details.findViewById(R.id.activity_qrdetails_edit_title);
		assertEquals("Old", title.getText().toString());
		title.setText("New");
		// Finds the Done control by its text anywhere in the window.
		clickText(details.getWindow().getDecorView(), "Done");
		idle();
		assertEquals("New", db.getQRCode(qr.getId()).getTitle());
		assertEquals("New", ((SherlockFragmentActivity) details).getSupportActionBar().getTitle());
		// The raw content view exists again once the edit mode has ended.
		assertNotNull(details.findViewById(R.id.activity_qrdetails_tv_rawcontent));

		select(details, "Edit");
		((EditText) details.findViewById(R.id.activity_qrdetails_edit_title)).setText("Newer");
		// A full down and up pair of Back ends the edit mode; the title is saved and the screen
		// stays open.
		details.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		details.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
		assertEquals("Newer", db.getQRCode(qr.getId()).getTitle());
		assertFalse(details.isFinishing());
		// A new main screen lists the saved title.
		assertEquals("Newer", rowText(tab(launch(), 0), 0, R.id.qrcodelist_item_tv_title));
	}

	@Test
	public void shareOffersTheImageAsJpegWithSubjectAndContent() throws Exception {
		QRCode qr = store("SCANNED", "share me", "Shared");
		Activity details = details(qr);
		waitFor(() -> db.getQRCode(qr.getId()).getImgExists() == 1);
		select(details, "Share");
		Intent chooser = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Share QR", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		assertEquals("[Shared QR Code] Shared", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("share me"));
		// The stream Uri points to a file whose name and JPEG content are checked directly.
		File jpeg = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertEquals("my_qrcode.jpg", jpeg.getName());
		assertNotNull(ImageIO.read(jpeg));
	}

	/** Opens the details of a row as the app does: QRDetailsActivity with its id as "db_id". */
	private Activity details(QRCode qr) throws Exception {
		return open(new Intent(ctx, QRDetailsActivity.class).putExtra("db_id", qr.getId()));
	}

	private static void clickText(View view, String text) {
		// Clicks every matching view, not only the first, walking the tree depth first.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			view.performClick();
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) clickText(((ViewGroup) view).getChildAt(i), text);
		}
	}
}
