/*
 * Robolectric tests of the launcher screen MainActivity, plus static helpers that the other test
 * classes import. addProfile inserts a row through ADSLDbAdapter with the password "pw", stored
 * reads one profile back, click presses the first view showing a string resource, and text reads a
 * TextView. launch first resolves the launcher intent, so it fails unless the manifest's launcher
 * activity is MainActivity.
 */
package com.quavitec.adslyemen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as the launcher does. Run the app alone: mvn -B test -Dtest=MainActivityTest
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * The account name is "Name of " plus the profile, with type Super and status Active;
	 * AdslDataTest checks these values on screen.
	 */
	static void addProfile(String profile, String user, String units, String expiry) {
		new ADSLDbAdapter(RuntimeEnvironment.getApplication()).open()
				.createADSL(user, "pw", 0, profile, "Name of " + profile, "Super", "Active", units, expiry);
	}

	static Cursor stored(String profile) {
		return new ADSLDbAdapter(RuntimeEnvironment.getApplication()).open().fetchadslByName(profile);
	}

	/**
	 * Views are matched by their visible text, so two views with the same label make the first
	 * found the one pressed. With no match, get(0) throws IndexOutOfBoundsException.
	 */
	static void click(Activity activity, int textId) {
		ArrayList<View> found = new ArrayList<>();
		activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(textId),
				View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static MainActivity launch() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
		assertEquals(MainActivity.class.getName(), info.activityInfo.name);
		return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
	}

	@Test
	public void listShowsStoredProfilesAndOpensTheTappedOne() {
		// Row position 1 is expected to be Shop, the second profile inserted. Its 2020 expiry is
		// past, so that field shows red.
		addProfile("Home", "u1", "12.5 Gigabyte", "17/01/2030 10:15:00 PM");
		addProfile("Shop", "u2", "1 Gigabyte", "01/01/2020 10:15:00 AM");
		MainActivity activity = launch();
		ListView list = activity.findViewById(R.id.listView1);
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Shop", ((TextView) row.findViewById(R.id.list_profile)).getText().toString());
		assertEquals("1 Gigabyte", ((TextView) row.findViewById(R.id.list_validunit)).getText().toString());
		assertEquals("Just Now", ((TextView) row.findViewById(R.id.list_lastupdate)).getText().toString());
		assertEquals(activity.getColor(R.color.red),
				((TextView) row.findViewById(R.id.list_Expirydate)).getCurrentTextColor());

		// Tapping a row opens AdslData with that row's profile name in Extra_profilename, the same
		// extra AdslDataTest.open sends.
		shadowOf(list).performItemClick(1);
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(AdslData.class.getName(), opened.getComponent().getClassName());
		assertEquals("Shop", opened.getStringExtra("Extra_profilename"));
	}

	@Test
	public void addButtonOpensTheFormAndMenuOpensAbout() {
		MainActivity activity = launch();
		click(activity, R.string.add_profile);
		assertEquals(Addacount.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_about));
		Intent about = shadowOf(activity).getNextStartedActivity();
		assertEquals(About.class.getName(), about.getComponent().getClassName());
		Activity shown = Robolectric.buildActivity(About.class, about).setup().get();
		// About's layout must put a TextView holding about_text as the first child of the content
		// frame.
		TextView content = (TextView) ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(shown.getString(R.string.about_text), content.getText().toString());
	}
}
