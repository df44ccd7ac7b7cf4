/*
 * Edits the profile name, username and password of the stored ADSL profile named by the
 * Extra_profilename extra. onCreate fills the fields from ADSLDbAdapter, then a text validator
 * flags a name already used by another profile. editacc writes the changes with updateadslrecinfo,
 * keyed by the original name, which both p_profilename and Profilename hold.
 */
package com.quavitec.adslyemen;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public class Editaccount extends Activity {
	private EditText padslusername;
	private EditText padslpassword;
	private EditText padslprofilename;
	private ADSLDbAdapter dbHelper;
	private String p_profilename;
	private String Profilename;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editaccount);
		padslusername = findViewById(R.id.editadslusername);
		padslpassword = findViewById(R.id.editadslpassword);
		padslprofilename = findViewById(R.id.editProfileName);
		Intent fromadsldata = getIntent();
		p_profilename = fromadsldata.getExtras().getString("Extra_profilename");
		Profilename=p_profilename;
		dbHelper = new ADSLDbAdapter(this);
		dbHelper.open();
		Cursor cursor = dbHelper.fetchadslByName(p_profilename);
		padslprofilename.setText(cursor.getString(cursor
				.getColumnIndex("c_profile_name")));
		padslusername.setText(cursor.getString(cursor
				.getColumnIndex("c_username")));
		padslpassword.setText(cursor.getString(cursor
				.getColumnIndex("c_password")));
		// The cursor and adapter are closed before the listener is attached, and the listener
		// replaces dbHelper with a fresh adapter on each check.
		cursor.close();
		dbHelper.close();
		// Unlike the add screen, a match is ignored when the found row is the profile being
		// edited, so keeping the original name raises no error.
		padslprofilename.addTextChangedListener(new TextValidator(
				padslprofilename) {
			@Override
			public void validate(TextView textView, String text) {

				dbHelper = new ADSLDbAdapter(Editaccount.this);
				dbHelper.open();
				Cursor cursor = dbHelper
						.fetchadslByName(padslprofilename.getText().toString());

				if (cursor.getCount() != 0) {
					String profilefromcursor = cursor.getString(cursor
							.getColumnIndex("c_profile_name"));
					if (!profilefromcursor.equals(p_profilename)) {

						padslprofilename
								.setError(getResources().getString(R.string.duplicateprofil_message));
					}
				}
				cursor.close();
				dbHelper.close();
			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.editaccount, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_about:
			Intent ia = new Intent(this, About.class);
			startActivity(ia);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	public void editacc(View view) {
		String puser = padslusername.getText().toString();
		String ppass = padslpassword.getText().toString();
		String pprofil = padslprofilename.getText().toString();
		ADSLDbAdapter dbHelper = new ADSLDbAdapter(this);
		dbHelper.open();
		Cursor cursor = dbHelper.fetchadslByName(padslprofilename.getText()
				.toString());

		// Updates only when all fields are filled. Otherwise one error is set, checked in the
		// order profile name, username, password.
		if (!padslusername.getText().toString().equals("")
				&& !padslpassword.getText().toString().equals("")
				&& !padslprofilename.getText().toString().equals("")) {
			if (cursor.getCount() != 0) {
				String profilefromcursor = cursor.getString(cursor
						.getColumnIndex("c_profile_name"));
				// A row found under the typed name that is not the original means another profile
				// owns that name, so nothing is saved.
				if (!profilefromcursor.equals(p_profilename)) {

					padslprofilename
							.setError(getResources().getString(R.string.duplicateprofil_message));
				} else {
					// The name is unchanged here, so finishing returns to whatever screen started
					// this one.
					dbHelper.updateadslrecinfo(Profilename, pprofil, puser, ppass);
					dbHelper.close();
					finish();
				}

			} else {
				// No row has the typed name, so the profile is being renamed. AdslData is opened
				// with the new name because the screen that started editing finished itself.
				dbHelper.updateadslrecinfo(Profilename, pprofil, puser, ppass);
				dbHelper.close();
				Intent i = new Intent(this, AdslData.class);
				i.putExtra("Extra_profilename", pprofil);
				startActivity(i);
				finish();
			}

		}

		else if (padslprofilename.getText().toString().equals("")) {
			padslprofilename
					.setError(getResources().getString(R.string.add_acc_mandatory_profilename));
			return;
		} else if (padslusername.getText().toString().equals("")) {
			padslusername
					.setError(getResources().getString(R.string.add_acc_mandatory_username));
			return;
		} else if (padslpassword.getText().toString().equals("")) {
			padslpassword
					.setError(getResources().getString(R.string.add_acc_mandatory_password));
			return;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
