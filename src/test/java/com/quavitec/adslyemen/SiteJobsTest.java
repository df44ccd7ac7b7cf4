/*
 * Robolectric tests of the jobs that reach the customer site over HTTPS: adding a profile,
 * refreshing the data screen and adding prepaid credit. Each test starts CustomerSite from the
 * stubs folder and stops it afterwards; since every start rereads site-data.txt, a card used in
 * one test is unused in the next. Each job runs while a progress dialog shows, and finishTask
 * waits for that dialog to close. Results are read from toasts, from whether the screen finishes,
 * and from the rows stored through ADSLDbAdapter.
 */
package com.quavitec.adslyemen;

import static com.quavitec.adslyemen.AddacountTest.fill;
import static com.quavitec.adslyemen.AdslDataTest.open;
import static com.quavitec.adslyemen.MainActivityTest.click;
import static com.quavitec.adslyemen.MainActivityTest.stored;
import static com.quavitec.adslyemen.MainActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import yemennet.CustomerSite;

/**
 * Jobs that log in to the customer site, here the stand-in in stubs/ (see its file).
 */
@RunWith(RobolectricTestRunner.class)
public class SiteJobsTest {
	private CustomerSite site;

	@Before
	public void startSite() throws Exception {
		// If start throws, site stays null and stopSite skips the stop.
		site = CustomerSite.start("stubs");
	}

	@After
	public void stopSite() {
		if (site != null) {
			site.stop();
		}
	}

	/** Waits for the AsyncTask that the last progress dialog belongs to, then runs its result. */
	private static void finishTask() throws InterruptedException {
		// Takes the newest dialog, so it must be called after the click that shows the progress
		// dialog; with no dialog, progress is null and the loop throws. It sleeps 50 ms and drains
		// the main looper up to 600 times, about 30 seconds, so the posted result can run.
		Dialog progress = ShadowDialog.getLatestDialog();
		for (int i = 0; i < 600 && progress.isShowing(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(progress.isShowing());
	}

	/**
	 * Every site field is "-", so values shown after a refresh can only come from the site.
	 */
	private static void storeProfile(String profile, String user, String password) {
		new ADSLDbAdapter(RuntimeEnvironment.getApplication()).open()
				.createADSL(user, password, 0, profile, "-", "-", "-", "-", "-");
	}

	/**
	 * Reaches Add_credit as a user does, through the add_credit button of the data screen, and
	 * builds the activity that click started.
	 */
	private static Add_credit creditScreen(String profile) {
		AdslData data = open(profile);
		click(data, R.string.add_credit);
		return Robolectric.buildActivity(Add_credit.class, shadowOf(data).getNextStartedActivity()).setup().get();
	}

	private static void submitCard(Add_credit screen, String card) throws InterruptedException {
		((EditText) screen.findViewById(R.id.card_no_1)).setText(card);
		click(screen, R.string.add_credit);
		finishTask();
	}

	@Test
	public void addProfileStoresTheSiteValues() throws Exception {
		Addacount form = fill("Home", "ali77", "sanaa2026");
		click(form, R.string.add_profile);
		finishTask();
		assertTrue(form.isFinishing());
		Cursor row = stored("Home");
		// These values come from the site's page for ali77, parsed and stored in the row.
		assertEquals("Ali Saleh", row.getString(row.getColumnIndex("c_AccName")));
		assertEquals("Super YemenNet 1 Mbps", row.getString(row.getColumnIndex("c_Acc_Type")));
		assertEquals("Active", row.getString(row.getColumnIndex("c_AccStatus")));
		assertEquals("12.5 Gigabyte", row.getString(row.getColumnIndex("c_ValidUnit")));
		assertEquals("17/01/2027 10:15:00 PM", row.getString(row.getColumnIndex("c_ExpiryDate")));
	}

	@Test
	public void addProfileWithWrongPasswordUnreadablePageOrNoSite() throws Exception {
		Addacount form = fill("Home", "ali77", "wrong");
		click(form, R.string.add_profile);
		finishTask();
		// A wrong password stores nothing and leaves the form open for another try.
		assertEquals(form.getString(R.string.wronguserpass_message2), ShadowToast.getTextOfLatestToast());
		assertEquals(0, stored("Home").getCount());
		assertFalse(form.isFinishing());

		// For this account the result is siteproblem_message2, yet the profile is still stored,
		// with "-" as its name.
		Addacount nameless = fill("Omar", "omar", "taiz-9");
		click(nameless, R.string.add_profile);
		finishTask();
		assertEquals(form.getString(R.string.siteproblem_message2), ShadowToast.getTextOfLatestToast());
		Cursor row = stored("Omar");
		assertEquals("-", row.getString(row.getColumnIndex("c_AccName")));

		// With the server stopped the connection fails. The first form, still holding Home, ali77
		// and wrong, is submitted again. The profile is then stored anyway, with the typed
		// password and "-" values, and the form closes. Setting site to null keeps stopSite from
		// stopping it twice.
		site.stop();
		site = null;
		click(form, R.string.add_profile);
		finishTask();
		assertEquals(form.getString(R.string.nointernet_message2), ShadowToast.getTextOfLatestToast());
		row = stored("Home");
		assertEquals("wrong", row.getString(row.getColumnIndex("c_password")));
		assertEquals("-", row.getString(row.getColumnIndex("c_ValidUnit")));
		assertTrue(form.isFinishing());
	}

	@Test
	public void refreshShowsAndStoresTheSiteValues() throws Exception {
		storeProfile("Home", "ali77", "sanaa2026");
		AdslData data = open("Home");
		click(data, R.string.update);
		finishTask();
		assertEquals("Ali Saleh", text(data, R.id.AccNameTextView));
		assertEquals("12.5 Gigabyte", text(data, R.id.ValidUnitTextView));
		assertEquals("17/01/2027 10:15:00 PM", text(data, R.id.ExpiryDateTextView));
		// A refresh shows the site values and resets the update age.
		assertEquals("Just Now", text(data, R.id.lastupdate));
		Cursor row = stored("Home");
		// The status is also written to the row, not only shown.
		assertEquals("Active", row.getString(row.getColumnIndex("c_AccStatus")));

		storeProfile("Omar", "omar", "taiz-9");
		AdslData nameless = open("Omar");
		click(nameless, R.string.update);
		finishTask();
		// The data screen reports with siteproblem_message, not the add form's
		// siteproblem_message2, and keeps its units at "-".
		assertEquals(data.getString(R.string.siteproblem_message), ShadowToast.getTextOfLatestToast());
		assertEquals("-", text(nameless, R.id.ValidUnitTextView));
	}

	@Test
	public void aGoodCardRenewsTheAccount() throws Exception {
		storeProfile("Work", "huda", "aden-4");
		Add_credit screen = creditScreen("Work");
		submitCard(screen, "4417093528610274");
		// The watcher on the card field regrouped the 16 digits into four blocks of four.
		assertEquals("4417 0935 2861 0274", text(screen, R.id.card_no_1));
		assertEquals(screen.getString(R.string.add_credit_success_message), ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());
		Intent reopened = shadowOf(screen).getNextStartedActivity();
		assertEquals("Work", reopened.getStringExtra("Extra_profilename"));

		// Reopening the data screen and refreshing it shows the card's units, which shows the site
		// renewed the account.
		Activity data = Robolectric.buildActivity(AdslData.class, reopened).setup().get();
		click(data, R.string.update);
		finishTask();
		assertEquals("Active", text(data, R.id.AccStatusTextView));
		assertEquals("40 Gigabyte", text(data, R.id.ValidUnitTextView));
	}

	@Test
	public void shortUnknownAndUsedCardsAreRefused() throws Exception {
		storeProfile("Work", "huda", "aden-4");
		Add_credit screen = creditScreen("Work");
		EditText card = screen.findViewById(R.id.card_no_1);
		// Twelve digits are refused with a field error before any job starts, so no progress
		// dialog exists.
		card.setText("4417 0935 2861");
		click(screen, R.string.add_credit);
		assertNotNull(card.getError());
		assertNull(ShadowDialog.getLatestDialog());

		// An unknown number and an already used one each get their own toast, and the screen stays
		// open.
		submitCard(screen, "1111222233334444");
		assertEquals(screen.getString(R.string.add_credit_fail_message), ShadowToast.getTextOfLatestToast());
		submitCard(screen, "9035712260483391");
		assertEquals(screen.getString(R.string.add_credit_already_used_message), ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
	}
}
