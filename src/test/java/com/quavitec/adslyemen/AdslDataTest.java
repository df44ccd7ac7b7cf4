/*
 * Robolectric tests of the profile screen AdslData, with rows inserted through
 * MainActivityTest.addProfile. open() starts the screen as the list does, with the profile name in
 * the Extra_profilename extra. The tests cover the shown values and their colours, editing through
 * menu_Edit into Editaccount, and deleting behind a confirmation dialog. They also check the
 * value_color rules shared with MainActivity and the update-age label in English and Arabic.
 */
package com.quavitec.adslyemen;

import static com.quavitec.adslyemen.MainActivityTest.addProfile;
import static com.quavitec.adslyemen.MainActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AdslDataTest {

	static AdslData open(String profile) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdslData.class)
				.putExtra("Extra_profilename", profile);
		return Robolectric.buildActivity(AdslData.class, intent).setup().get();
	}

	/**
	 * Gives now plus the days plus one extra hour, in the 12-hour expiry pattern; 86400000L is one
	 * day in milliseconds, and its L keeps the product in long. For example, inDays(7) is 7 days
	 * and 1 hour ahead, so the date never sits exactly on a whole-day count.
	 */
	private static String inDays(int days) {
		return new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a", Locale.US)
				.format(new Date(System.currentTimeMillis() + days * 86400000L + 3600000L));
	}

	private static int count(String profile) {
		return MainActivityTest.stored(profile).getCount();
	}

	@Test
	public void showsTheProfileWithColouredQuotaAndExpiry() {
		addProfile("Home", "ali", "12.5 Gigabyte", "01/01/2020 10:15:00 PM");
		AdslData activity = open("Home");
		assertEquals("Home", text(activity, R.id.adsldata_profilename));
		assertEquals("Name of Home", text(activity, R.id.AccNameTextView));
		assertEquals("Super", text(activity, R.id.AccTypeTextView));
		assertEquals("Active", text(activity, R.id.AccStatusTextView));
		assertEquals("12.5 Gigabyte", text(activity, R.id.ValidUnitTextView));
		assertEquals("01/01/2020 10:15:00 PM", text(activity, R.id.ExpiryDateTextView));
		// addProfile has just written the row, so its update time is seconds old.
		assertEquals("Just Now", text(activity, R.id.lastupdate));
		// 12.5 Gigabyte counts as plenty and shows green, while the 2020 expiry is already past
		// and shows red.
		assertEquals(activity.getColor(R.color.green),
				((TextView) activity.findViewById(R.id.ValidUnitTextView)).getCurrentTextColor());
		assertEquals(activity.getColor(R.color.red),
				((TextView) activity.findViewById(R.id.ExpiryDateTextView)).getCurrentTextColor());
	}

	@Test
	public void editRenamesTheProfileAndFlagsANameInUse() {
		addProfile("Home", "ali", "1 Day", "-");
		addProfile("Shop", "omar", "1 Day", "-");
		AdslData data = open("Home");
		// Choosing Edit finishes the data screen; the intent it started builds Editaccount, which
		// is prefilled from the stored row.
		assertTrue(shadowOf(data).clickMenuItem(R.id.menu_Edit));
		assertTrue(data.isFinishing());
		Editaccount edit = Robolectric.buildActivity(Editaccount.class, shadowOf(data).getNextStartedActivity())
				.setup().get();
		EditText name = edit.findViewById(R.id.editProfileName);
		assertEquals("ali", text(edit, R.id.editadslusername));

		// Renaming to another stored profile flags the field, and the save is refused, so Home
		// still exists.
		name.setText("Shop");
		assertNotNull(name.getError());
		MainActivityTest.click(edit, R.string.save);
		assertEquals(1, count("Home"));

		// The error is cleared by hand, and a free name sets no new one. Saving then replaces Home
		// with Office, finishes, and reopens the data screen for Office, with the new user name in
		// column 1 of the row.
		name.setError(null);
		name.setText("Office");
		assertNull(name.getError());
		((EditText) edit.findViewById(R.id.editadslusername)).setText("ali2");
		MainActivityTest.click(edit, R.string.save);
		assertTrue(edit.isFinishing());
		assertEquals(0, count("Home"));
		Intent reopened = shadowOf(edit).getNextStartedActivity();
		assertEquals("Office", reopened.getStringExtra("Extra_profilename"));
		assertEquals("ali2", MainActivityTest.stored("Office").getString(1));
	}

	@Test
	public void deleteAsksThenRemovesTheProfileAndCloses() {
		addProfile("Home", "ali", "1 Day", "-");
		AdslData activity = open("Home");
		assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_delete));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Delete the profile Home", shadowOf(dialog).getTitle().toString());
		// The dialog's button click is posted to the main looper, so idle() must run before the
		// count. The negative answer keeps the row.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, count("Home"));

		shadowOf(activity).clickMenuItem(R.id.menu_delete);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, count("Home"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void valueColorRulesOfTheListAndTheDataScreen() {
		addProfile("Home", "ali", "1 Day", "-");
		MainActivity list = Robolectric.buildActivity(MainActivity.class).setup().get();
		AdslData data = open("Home");
		int green = data.getColor(R.color.green), red = data.getColor(R.color.red), black = data.getColor(R.color.black);
		for (String[] c : new String[][] {
				{ "1", inDays(7), "green" }, { "1", inDays(5), "red" }, { "1", inDays(-3), "red" },
				{ "1", "-", "black" }, { "1", "soon", "black" },
				{ "2", "12.5 Gigabyte", "green" }, { "2", "1 Gigabyte", "red" }, { "2", "3 Day", "green" },
				{ "2", "1 Day", "red" }, { "2", "-", "black" }, { "2", "unlimited", "black" } }) {
			int expected = c[2].equals("green") ? green : c[2].equals("red") ? red : black;
			int type = Integer.parseInt(c[0]);
			// The value is passed as the assertion message, so a failing row names itself.
			assertEquals(c[1], expected, list.value_color(type, c[1]));
			assertEquals(c[1], expected, data.value_color(type, c[1]));
		}
	}

	@Test
	public void ageOfUpdateIsLabelledInEnglishOrArabic() {
		addProfile("Home", "ali", "1 Day", "-");
		Locale before = Locale.getDefault();
		try {
			for (String[] c : new String[][] {
					{ "en", "-30 seconds", "Just Now" }, { "en", "-5 minutes", "5 Minute" },
					{ "en", "-150 minutes", "2 Hour" }, { "en", "-3000 minutes", "2 Day" },
					{ "ar", "-30 seconds", "الآن " }, { "ar", "-5 minutes", "5 دقيقة" },
					{ "ar", "-150 minutes", "2 ساعة" }, { "ar", "-3000 minutes", "2 يوم" } }) {
				// Each case sets the default locale, and the finally block restores it so later
				// tests keep theirs.
				Locale.setDefault(new Locale(c[0]));
				// Writes c_lastUpdate straight into the ADSLdb file with SQLite's datetime('now',
				// modifier). The label takes the whole count of the largest unit: -150 minutes is
				// 2.5 hours, so "2 Hour", and -3000 minutes is 50 hours, so "2 Day". The Arabic
				// "now" label keeps its trailing space.
				SQLiteDatabase db = SQLiteDatabase.openDatabase(
						RuntimeEnvironment.getApplication().getDatabasePath("ADSLdb").getPath(), null, 0);
				db.execSQL("update Adsl set c_lastUpdate = datetime('now', ?)", new Object[] { c[1] });
				db.close();
				assertEquals(c[2], text(open("Home"), R.id.lastupdate));
				// A new list is built each round so its first row reads the value just written,
				// and it must show the same label as the data screen.
				ListView rows = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.listView1);
				TextView age = rows.getAdapter().getView(0, null, rows).findViewById(R.id.list_lastupdate);
				assertEquals(c[2], age.getText().toString());
			}
		} finally {
			Locale.setDefault(before);
		}
	}
}
