/*
 * Tests SQLiteHelper against a Robolectric application context. Rows go in through addQRCode and
 * come back through getAllQRCodes, getQRCode, getScannedCodes and getCreatedCodes, and are then
 * changed with updateQRCode and deleteQRCode. The row and raws helpers flatten the results into
 * strings, so one assertEquals checks every column or the order of the rows.
 */
package velmetro.tool.qrfactory.sqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import velmetro.tool.qrfactory.model.QRCode;

@RunWith(RobolectricTestRunner.class)
public class SQLiteHelperTest {
	/**
	 * The exact row counts asserted below need each test to start from an empty database; JUnit
	 * builds a new instance, and so a new helper, for each test.
	 */
	private final SQLiteHelper db = new SQLiteHelper(RuntimeEnvironment.getApplication());

	private static QRCode code(String type, String raw) {
		// Title and url embed raw so each row can be told apart, and imgExists starts at 0 so the
		// update test can see it become 1.
		return new QRCode(type, "d", raw, "c", "t " + raw, "u " + raw, 0, "loc");
	}

	@Test
	public void storedRowsComeBackWholeInInsertOrderAndUpdateAndDeleteTouchOnlyTheirRow() {
		db.addQRCode(code("SCANNED", "one"));
		db.addQRCode(code("CREATED", "two"));
		ArrayList<QRCode> all = db.getAllQRCodes();
		assertEquals(2, all.size());
		assertEquals("one", all.get(0).getRawFormat());
		// The constructor takes no id, so ids are always read back from the stored rows.
		QRCode two = db.getQRCode(all.get(1).getId());
		assertEquals("CREATED|d|two|c|t two|u two|0|loc", row(two));

		two.setTitle("renamed");
		two.setImgExists(1);
		two.setImgStoreLoc("QRCODE_" + two.getId());
		db.updateQRCode(two);
		assertEquals("CREATED|d|two|c|renamed|u two|1|QRCODE_" + two.getId(), row(db.getQRCode(two.getId())));
		assertEquals("t one", db.getQRCode(all.get(0).getId()).getTitle());

		db.deleteQRCode(all.get(0));
		assertNull(db.getQRCode(all.get(0).getId()));
		assertEquals(1, db.getAllQRCodes().size());
		assertEquals("two", db.getAllQRCodes().get(0).getRawFormat());
	}

	@Test
	public void scannedAndCreatedFiltersSplitTheRows() {
		db.addQRCode(code("SCANNED", "s1"));
		db.addQRCode(code("CREATED", "c1"));
		db.addQRCode(code("SCANNED", "s2"));
		assertEquals("s1,s2", raws(db.getScannedCodes()));
		assertEquals("c1", raws(db.getCreatedCodes()));
		assertEquals("s1,c1,s2", raws(db.getAllQRCodes()));
	}

	@Test
	public void rowWithoutRawContentIsNotStored() {
		// The row with a null raw content is expected to be dropped silently, with no exception.
		db.addQRCode(code("SCANNED", null));
		assertEquals(0, db.getAllQRCodes().size());
	}

	private static String row(QRCode qr) {
		return String.join("|", qr.getType(), qr.getDate(), qr.getRawFormat(), qr.getContent(), qr.getTitle(),
				qr.getUrl(), String.valueOf(qr.getImgExists()), qr.getImgStoreLoc());
	}

	private static String raws(ArrayList<QRCode> codes) {
		StringBuilder out = new StringBuilder();
		for (QRCode qr : codes) out.append(out.length() > 0 ? "," : "").append(qr.getRawFormat());
		return out.toString();
	}
}
