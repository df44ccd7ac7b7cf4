/*
 * Robolectric tests of the Addacount form. fill() builds a fresh form and types its three fields,
 * and a click on the add_profile button submits it. With all three fields empty, only the profile
 * name is marked. A missing user name or password each gets its own error message. A profile name
 * already stored is flagged while it is typed, and on submit it gives a toast without adding a
 * row.
 */
package com.quavitec.adslyemen;

import static com.quavitec.adslyemen.MainActivityTest.addProfile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddacountTest {

	/**
	 * Shared with SiteJobsTest. setup() runs create, start and resume, so the form's listeners are
	 * in place before the fields are set.
	 */
	static Addacount fill(String profile, String user, String password) {
		Addacount form = Robolectric.buildActivity(Addacount.class).setup().get();
		((EditText) form.findViewById(R.id.ProfileName)).setText(profile);
		((EditText) form.findViewById(R.id.adslusername)).setText(user);
		((EditText) form.findViewById(R.id.adslpassword)).setText(password);
		return form;
	}

	private static EditText field(Addacount form, int id) {
		return form.findViewById(id);
	}

	@Test
	public void emptyFieldsAreMarkedInOrder() {
		Addacount form = fill("", "", "");
		MainActivityTest.click(form, R.string.add_profile);
		assertEquals(form.getString(R.string.add_acc_mandatory_profilename), field(form, R.id.ProfileName).getError());
		assertNull(field(form, R.id.adslusername).getError());

		form = fill("Home", "", "x");
		MainActivityTest.click(form, R.string.add_profile);
		assertEquals(form.getString(R.string.add_acc_mandatory_username), field(form, R.id.adslusername).getError());

		form = fill("Home", "ali", "");
		MainActivityTest.click(form, R.string.add_profile);
		assertEquals(form.getString(R.string.add_acc_mandatory_password), field(form, R.id.adslpassword).getError());
		// None of the rejected submits showed a toast; the field errors alone report these
		// failures.
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void aNameInUseIsFlaggedAndNotAdded() {
		addProfile("Home", "ali", "1 Day", "-");
		Addacount form = fill("Office", "omar", "pw");
		assertNull(field(form, R.id.ProfileName).getError());
		// The error appears on setText alone, before any click, so the name is checked against
		// stored profiles as it is typed.
		field(form, R.id.ProfileName).setText("Home");
		assertNotNull(field(form, R.id.ProfileName).getError());
		MainActivityTest.click(form, R.string.add_profile);
		assertEquals(form.getString(R.string.duplicateprofil_message), ShadowToast.getTextOfLatestToast());
		// Only the row written by addProfile exists, so the duplicate was not inserted.
		assertEquals(1, new ADSLDbAdapter(form).open().fetchAllADSL().getCount());
	}
}
