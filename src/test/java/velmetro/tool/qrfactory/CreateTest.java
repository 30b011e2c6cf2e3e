/*
 * Drives the create screen, which is opened from the main screen's Create button before each test.
 * Each test picks a type in the screen's spinner, which swaps the form, then fills its fields and
 * presses Generate. generate reads the stored row back through the db_id that the details intent
 * carries, so every raw-content assertion checks what was saved, not what was shown. The calendar
 * tests also work its date and time pickers and the all-day checkbox.
 */
package velmetro.tool.qrfactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import velmetro.tool.qrfactory.model.QRCode;

public class CreateTest extends AppTestBase {
	private Activity create;

	@Before
	public void openCreateScreen() throws Exception {
		Activity main = launch();
		main.findViewById(R.id.activity_qrfactory_btn_create).performClick();
		create = open(shadowOf(main).getNextStartedActivity());
		shadowOf(create).setCurrentFocus(create.findViewById(R.id.activity_qrcreate_btn_gen));
	}

	@Test
	public void eachTypeBuildsItsRawContentStoresItAndOpensItsDetails() {
		// Positions follow the type spinner (0 Contact, 1 Calendar, 2 Email, up to 8 WIFI); choose
		// asserts the label, so a reordering fails here.
		choose(0, "Contact");
		type(R.id.fragment_createcontact_edit_name, "Ann Lee");
		type(R.id.fragment_createcontact_edit_phonenumber, "555");
		type(R.id.fragment_createcontact_edit_memo, "hi");
		type(R.id.fragment_createcontact_edit_jobtitle, "Chef");
		assertEquals("MECARD:N:Ann Lee;TEL:555;NOTE:hi;TITLE:Chef;;", generate());
		choose(2, "Email");
		type(R.id.fragment_createemail_edit_email, "a@b.org");
		assertEquals("mailto:a@b.org", generate());
		choose(3, "Phone");
		type(R.id.fragment_createphone_edit_num, "555 12-34");
		// Spaces and dashes are dropped: 555 12-34 becomes tel:5551234.
		assertEquals("tel:5551234", generate());
		choose(4, "Geo");
		type(R.id.fragment_creategeo_edit_lat, "40.7");
		type(R.id.fragment_creategeo_edit_long, "-74.0");
		type(R.id.fragment_creategeo_edit_query, "cafe");
		assertEquals("geo:40.7,-74.0?q=cafe", generate());
		choose(5, "SMS");
		type(R.id.fragment_createsms_edit_num, "555-1234");
		type(R.id.fragment_createsms_edit_msg, "hi there");
		assertEquals("smsto:5551234:hi there", generate());
		choose(6, "Text");
		type(R.id.fragment_createtext_edit_msg, "just text");
		assertEquals("just text", generate());
		choose(7, "URL");
		spin(R.id.fragment_createurl_spin_protocol, 1);
		type(R.id.fragment_createurl_edit_url, "example.org/a b");
		assertEquals("https://example.org/a b", generate());
		choose(8, "WIFI");
		type(R.id.fragment_createwifi_edit_ssid, "home");
		type(R.id.fragment_createwifi_edit_pw, "secret");
		assertEquals("WIFI:S:home;T:WPA;P:secret;;", generate());
		// Eight CREATED rows were generated (calendar is skipped here), so index 7 of the created
		// list is this WIFI row.
		QRCode wifi = db.getCreatedCodes().get(7);
		// chl is the raw content URL-encoded, so : becomes %3A and ; becomes %3B.
		assertEquals("https://chart.apis.google.com/chart?cht=qr&chs=512x512&chld=L&choe=UTF-8&chl=WIFI%3AS%3Ahome%3BT%3AWPA%3BP%3Asecret%3B%3B", wifi.getUrl());
		assertEquals(8, db.getAllQRCodes().size());
	}

	@Test
	public void calendarPickersFillButtonsAndEventAllDayHidesTimes() {
		choose(1, "Calendar");
		type(R.id.fragment_createcalendar_edittext_title, "Party");
		type(R.id.fragment_createcalendar_edittext_loc, "Home");
		Button startDate = (Button) create.findViewById(R.id.fragment_createcalendar_btn_startdate);
		startDate.performClick();
		idle();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months are 0-based: 0 is January, shown as 01/15/2030.
		date.updateDate(2030, 0, 15);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Button endTime = (Button) create.findViewById(R.id.fragment_createcalendar_btn_endtime);
		endTime.performClick();
		idle();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// 15:05 on a 24-hour clock shows as 03:05 PM and goes out as T150500.
		time.updateTime(15, 5);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("01/15/2030", startDate.getText().toString());
		assertEquals("03:05 PM", endTime.getText().toString());

		String raw = generate();
		// Start time and end date were not picked, so only their seconds (00) and lengths are
		// pinned.
		assertTrue(raw, raw.matches("BEGIN:VEVENT\nSUMMARY:Party\nDTSTART:20300115T\\d{4}00\n"
				+ "DTEND:\\d{8}T150500\nLOCATION:Home\nDESCRIPTION:\nEND:VEVENT"));
		create.findViewById(R.id.fragment_createcalendar_cb_allday).performClick();
		assertEquals(View.INVISIBLE, endTime.getVisibility());
		assertEquals(View.INVISIBLE, create.findViewById(R.id.fragment_createcalendar_btn_starttime).getVisibility());
		create.findViewById(R.id.fragment_createcalendar_btn_enddate).performClick();
		idle();
		date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(2030, 0, 16);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// With all day checked, dates go out as VALUE=DATE and the end is one day past the picked
		// date: 16 becomes 20300117.
		raw = generate();
		assertTrue(raw, raw.contains("\nDTSTART;VALUE=DATE:20300115\nDTEND;VALUE=DATE:20300117\n"));
	}

	@Test
	public void pickerOpenWhenTheScreenRestartsStillFillsItsButton() {
		// A screen built directly, not from the main screen, so recreate can restart it.
		ActivityController<QRCreateActivity> turning = Robolectric.buildActivity(QRCreateActivity.class).setup();
		create = turning.get();
		choose(1, "Calendar");
		create.findViewById(R.id.fragment_createcalendar_btn_startdate).performClick();
		idle();
		// Restarts the screen while the date picker is open; the new screen must still own the
		// picker's button.
		create = turning.recreate().get();
		idle();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Month 1 is February: 2031, 1, 2 shows as 02/02/2031.
		date.updateDate(2031, 1, 2);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("02/02/2031", text(R.id.fragment_createcalendar_btn_startdate));
	}

	@Test
	public void clearEmptiesTheCurrentForm() {
		choose(7, "URL");
		spin(R.id.fragment_createurl_spin_protocol, 1);
		type(R.id.fragment_createurl_edit_url, "example.org");
		select(create, "Clear");
		assertEquals("", text(R.id.fragment_createurl_edit_url));
		assertEquals("http://", generate());
		choose(8, "WIFI");
		spin(R.id.fragment_createwifi_spin_nettype, 1);
		type(R.id.fragment_createwifi_edit_ssid, "home");
		select(create, "Clear");
		// Clear also puts the network type back to its first option, which gives T:WPA.
		assertEquals("WIFI:S:;T:WPA;P:;;", generate());
	}

	@Test
	public void upFinishes() {
		upFinishes(create);
	}

	private void choose(int position, String label) {
		spin(R.id.activity_qrcreate_spinner, position);
		assertEquals(label, ((Spinner) create.findViewById(R.id.activity_qrcreate_spinner)).getSelectedItem());
	}

	private void spin(int id, int position) {
		((Spinner) create.findViewById(id)).setSelection(position);
		// Lets the spinner's selection reach the screen's listener, which swaps the form, before
		// fields are looked up.
		idle();
	}

	private void type(int id, String text) {
		((EditText) create.findViewById(id)).setText(text);
	}

	private String text(int id) {
		return ((TextView) create.findViewById(id)).getText().toString();
	}

	/** Presses Generate and returns the raw content of the row whose details it opened. */
	private String generate() {
		create.findViewById(R.id.activity_qrcreate_btn_gen).performClick();
		Intent details = shadowOf(create).getNextStartedActivity();
		// The details screen must be the one started; its db_id names the new row.
		assertEquals(QRDetailsActivity.class.getName(), details.getComponent().getClassName());
		QRCode row = db.getQRCode(details.getIntExtra("db_id", -1));
		assertEquals("CREATED", row.getType());
		return row.getRawFormat();
	}
}
