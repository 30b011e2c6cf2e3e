/*
 * Base of the app's Robolectric tests. Before each test it starts a fresh chart server, takes the
 * application context and opens the app's database helper, and after each test it stops the
 * server. Helpers launch activities through their intents and drive views, menus and dialogs,
 * always idling the paused main looper so posted work and dialogs appear before a test looks.
 * store and storeNotAnImage write rows straight to the database, so a screen started afterwards
 * lists them.
 */
package velmetro.tool.qrfactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import chartstub.ChartServer;
import velmetro.tool.qrfactory.model.QRCode;
import velmetro.tool.qrfactory.sqlite.SQLiteHelper;
import velmetro.tool.qrfactory.util.ImageHelper;

/** Starts the app as Android does and drives it; the chart stand-in answers its image requests. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/**
	 * Tests compare its request count to tell a download from a read of a stored image.
	 */
	protected ChartServer chart;
	protected Context ctx;
	protected SQLiteHelper db;

	@Before
	public void startChart() throws Exception {
		chart = new ChartServer(0);
		chart.useAsProxy();
		ctx = RuntimeEnvironment.getApplication();
		db = new SQLiteHelper(ctx);
	}

	@After
	public void stopChart() throws Exception {
		chart.stop();
	}

	/** Starts the manifest's launcher activity with the package manager's launch intent. */
	protected Activity launch() throws Exception {
		return open(ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName()));
	}

	/** Starts the activity that an intent names, as Android would. */
	protected static Activity open(Intent intent) throws Exception {
		// Builds the class the intent's component names, so an intent captured from the app opens
		// the screen it asked for, with its extras.
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// setup takes the activity through create, start and resume until it is visible.
		Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
		idle();
		return activity;
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds; AsyncTasks work on real threads. */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Gives up after 10 seconds: 10000 ms of 20 ms sleeps is about 500 checks.
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out");
			Thread.sleep(20);
			// Results of background work are posted to the main looper and only arrive here when
			// it is idled.
			idle();
		}
	}

	/** Selects an options menu item (or an item of its sub-menus) by its title. */
	protected static void select(Activity activity, String title) {
		MenuBuilder menu = new MenuBuilder(activity);
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, find(menu, title));
		idle();
	}

	/**
	 * Depth first: an item's own title is checked before its sub-menu, and null comes back when
	 * nothing at any depth matches.
	 */
	private static MenuItem find(android.view.Menu menu, String title) {
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (title.equals(String.valueOf(item.getTitle()))) return item;
			MenuItem inSub = item.hasSubMenu() ? find(item.getSubMenu(), title) : null;
			if (inSub != null) return inSub;
		}
		return null;
	}

	/** Up (home) in the action bar finishes the screen. */
	protected static void upFinishes(Activity activity) {
		// A one-item menu built only to carry the android.R.id.home id the activity reacts to.
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new MenuBuilder(activity).add(0, android.R.id.home, 0, "Up"));
		assertTrue(activity.isFinishing());
	}

	/** Presses Scan, plays the scanner app's reply and confirms the title dialog with title. */
	protected static void scan(Activity main, String result, String title) {
		main.findViewById(R.id.activity_qrfactory_btn_scan).performClick();
		// Pops the intent the Scan button started for a result; the asserts pin the action and
		// mode a scanner app expects.
		Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals("com.google.zxing.client.android.SCAN", request.getAction());
		assertEquals("QR_CODE_MODE", request.getStringExtra("SCAN_MODE"));
		// Plays the scanner's OK reply; idling lets the title dialog show before it is read.
		shadowOf(main).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", result));
		idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Provide a QR description", shadowOf(dialog).getTitle().toString());
		((EditText) shadowOf(dialog).getView()).append(title);
		// Appending an empty string leaves the field empty, which the app stores as No title (see
		// ScanTest).
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** The list of the main screen's tab at position, after choosing that tab. */
	protected static ListView tab(Activity main, int position) {
		ViewPager pager = (ViewPager) main.findViewById(R.id.activity_qrfactory_pager);
		pager.setCurrentItem(position);
		// Idling lets the pager create the chosen tab's fragment before its list view is taken.
		idle();
		return ((ListFragment) ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(position)).getListView();
	}

	/** The text of a view in the list's row at position. */
	protected static String rowText(ListView list, int position, int id) {
		// A null convert view makes the adapter build a new row from its current data.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Stores a row as the scan's title dialog does and returns it as read back, with its id. */
	protected QRCode store(String type, String raw, String title) {
		// Placeholder fields and imgExists 0 make the row look undownloaded; its URL is built from
		// raw as the app builds it.
		db.addQRCode(new QRCode(type, "No date", raw, "No content", title, new ImageHelper().encodeRawContent(raw), 0, "No store loc"));
		java.util.ArrayList<QRCode> all = db.getAllQRCodes();
		// Relies on getAllQRCodes listing the newest row last.
		return all.get(all.size() - 1);
	}

	/** Stores a row whose URL answers with text, not with an image, which decodes to null as on Android. */
	protected QRCode storeNotAnImage() throws Exception {
		// Makes Robolectric's BitmapFactory return null for bytes that are not an image instead of
		// inventing a bitmap.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		QRCode qr = store("SCANNED", "text", "Text");
		File text = File.createTempFile("not-an-image", ".txt");
		Files.writeString(text.toPath(), "no image here");
		// A file: URI, so the download reads local text instead of asking the chart server.
		qr.setUrl(text.toURI().toString());
		db.updateQRCode(qr);
		return qr;
	}
}
