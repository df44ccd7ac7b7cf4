/*
 * Shows the stored details of one ADSL profile, named by the Extra_profilename intent extra, and
 * offers refresh, edit, delete and add-credit actions. onCreate reads the row through
 * ADSLDbAdapter, fills the text views, then colours the valid unit and expiry date with
 * value_color. The adapter opened in onCreate stays open for the delete dialog and is closed in
 * onDestroy. Refresh passes the same text views to GetDataFromNet_adsldata together with the
 * stored credentials, while edit and add-credit pass the profile name on and finish this screen.
 */
package com.quavitec.adslyemen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AdslData extends Activity {

	private TextView profilename;
	private TextView AccName;
	private TextView AccType;
	private TextView AccStatus;
	private TextView ValidUnit;
	private TextView ExpiryDate;
	private TextView LastUpdateDate;
	/**
	 * These three values are kept from the row read in onCreate so later actions can reuse them
	 * without another query.
	 */
	private String Profilename;
	private String username;
	private String password;
	private ADSLDbAdapter dbHelper;
	private final Context context = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adsl_data);
		profilename = findViewById(R.id.adsldata_profilename);
		AccName = findViewById(R.id.AccNameTextView);
		AccType = findViewById(R.id.AccTypeTextView);
		AccStatus = findViewById(R.id.AccStatusTextView);
		ValidUnit = findViewById(R.id.ValidUnitTextView);
		ExpiryDate = findViewById(R.id.ExpiryDateTextView);
		LastUpdateDate = findViewById(R.id.lastupdate);
		dbHelper = new ADSLDbAdapter(this);
		dbHelper.open();

		Intent fromadslinfo = getIntent();
		String p_profilename = fromadslinfo.getExtras().getString(
				"Extra_profilename");
		
		System.out.println("Adsl Data " + p_profilename);
		Cursor cursor = dbHelper.fetchadslByName(p_profilename);

		profilename.setText(cursor.getString(cursor
				.getColumnIndex("c_profile_name")));
		username = cursor.getString(cursor
				.getColumnIndex("c_username"));
		password = cursor.getString(cursor
				.getColumnIndex("c_password"));
		Profilename = p_profilename;
		AccName.setText(cursor.getString(cursor
				.getColumnIndex("c_AccName")));
		AccType.setText(cursor.getString(cursor
				.getColumnIndex("c_Acc_Type")));
		AccStatus.setText(cursor.getString(cursor
				.getColumnIndex("c_AccStatus")));
		ValidUnit.setText(cursor.getString(cursor
				.getColumnIndex("c_ValidUnit")));
		ExpiryDate.setText(cursor.getString(cursor
				.getColumnIndex("c_ExpiryDate")));
		// The last-update column is looked up by the full text of a SQL CASE expression, so it is
		// found only when the fetch query returns that expression unaliased with exactly this
		// text. The expression turns the seconds between now and c_lastUpdate into whole minutes:
		// under 1 gives a fixed word, 1 to 59 gives minutes, 60 to 1439 gives hours, and more
		// gives days. For example, 150 minutes gives 2 hours.
		if(Locale.getDefault().getLanguage().equals("en")){
		LastUpdateDate
				.setText(cursor
						.getString(cursor
								.getColumnIndex("case when ((strftime('%s',CURRENT_TIMESTAMP) - strftime('%s',c_lastUpdate))/60)<1 then 'Just Now' when ((strftime('%s',CURRENT_TIMESTAMP) - strftime('%s',c_lastUpdate))/60) between 1 and 59 then ((strftime('%s',CURRENT_TIMESTAMP) - strftime('%s',c_lastUpdate))/60) || ' Minute' when ((strftime('%s',CURRENT_TIMESTAMP) - strftime('%s',c_lastUpdate))/60) between 60 and 1439 then ((strftime('%s',CURRENT_TIMESTAMP) - strftime('%s',c_lastUpdate))/60/60) || ' Hour' when ((strftime('%s',CURRENT_TIMESTAMP) - strftime('%s',c_lastUpdate))/60) > 1439 then ((strftime('%s',CURRENT_TIMESTAMP) - strftime('%s',c_lastUpdate))/60/60/24) || ' Day' else  c_lastUpdate END")));
		}
		else
		{
			// Other locales use a second expression that differs only in its unit words, so it too
			// must match the query text exactly.
			LastUpdateDate
			.setText(cursor
					.getString(cursor
							.getColumnIndex("case when ((strftime('%s',CURRENT_TIMESTAMP) - strftime('%s',c_lastUpdate))/60)<1 then 'الآن ' when ((strftime('%s',CURRENT_TIMESTAMP) - strftime('%s',c_lastUpdate))/60) between 1 and 59 then ((strftime('%s',CURRENT_TIMESTAMP) - strftime('%s',c_lastUpdate))/60) || ' دقيقة' when ((strftime('%s',CURRENT_TIMESTAMP) - strftime('%s',c_lastUpdate))/60) between 60 and 1439 then ((strftime('%s',CURRENT_TIMESTAMP) - strftime('%s',c_lastUpdate))/60/60) || ' ساعة' when ((strftime('%s',CURRENT_TIMESTAMP) - strftime('%s',c_lastUpdate))/60) > 1439 then ((strftime('%s',CURRENT_TIMESTAMP) - strftime('%s',c_lastUpdate))/60/60/24) || ' يوم' else  c_lastUpdate END")));
		}
		cursor.close();
		// Type 2 colours the valid unit by its amount, and type 1 colours the expiry date by the
		// days left.
		ValidUnit.setTextColor(value_color(
				2,
				ValidUnit.getText().toString()));
		ExpiryDate.setTextColor(value_color(
				1,
				ExpiryDate.getText().toString()));
		
	}

	/**
	 * Starts the refresh only if at least one interface is CONNECTED; otherwise a short centred
	 * toast reports no network. The task receives the views so it can write the new values
	 * straight into this screen.
	 */
	public void updateAdslData(View view) {
		int Ncounter = 0;
		ConnectivityManager check = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] info = check.getAllNetworkInfo();
		if (info != null) {
			for (int i = 0; i < info.length; i++) {
				if (info[i].getState() == NetworkInfo.State.CONNECTED) {
					Ncounter = Ncounter + 1;
				}
			}
		}

		if (check != null && Ncounter != 0) {
			new GetDataFromNet_adsldata(this, AccName, AccType, AccStatus,
					ValidUnit, ExpiryDate, LastUpdateDate, Profilename)
					.execute(username, password);
		} else {
			Toast toast = Toast.makeText(context, getResources().getString(R.string.nonetwork_message),
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.adsl_data, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case R.id.menu_about:
			Intent ia = new Intent(this, About.class);
			startActivity(ia);
			break;
		case R.id.menu_Edit:
			Intent i = new Intent(this, Editaccount.class);
			i.putExtra("Extra_profilename", Profilename);
			startActivity(i);
			// The edit screen starts a new AdslData itself only when the profile name changes.
			finish();
			break;
		case R.id.menu_delete:

			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					context);
			alertDialogBuilder.setTitle(getResources().getString(R.string.delete_message)+ Profilename);
			alertDialogBuilder
					.setMessage(getResources().getString(R.string.delete_message))
					.setCancelable(false)
					.setPositiveButton(getResources().getString(R.string.yes_message),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// Uses the adapter opened in onCreate to remove the row by
									// name, then closes the screen.
									dbHelper.deleteADSL(Profilename);
									finish();
								}
							})
					.setNegativeButton(getResources().getString(R.string.no_message),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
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
		dbHelper.close();
	}

	/**
	 * Returns a colour. For type 1, val is a dd/MM/yyyy date, and more than 5 whole days ahead is
	 * green, otherwise red. Other types read the number before " Gigabyte" or " Day" and use green
	 * above 1. A "-" value, an unparsable date, or text with neither unit falls through to black.
	 */
	public int value_color(int val_type, String val) {
		if (val_type == 1) {
			if (!val.equals("-")) {
			DateFormat format = new SimpleDateFormat("dd/MM/yyyy");
			try {
			Date date = format.parse(val);
			Date today= new Date();
		    long diff = date.getTime() - today.getTime();
		    // Integer division truncates toward zero. An expiry at midnight tomorrow, seen at noon
		    // today, is 12 hours and so 0 days, giving red, and a past date gives zero or a
		    // negative count.
		    long diffInDays = diff / (24 * 60 * 60 * 1000);
		return diffInDays>5?getResources().getColor(R.color.green):getResources().getColor(R.color.red);
			} catch (ParseException e) {
				e.printStackTrace();
	
				}
			}
			
		} else {
			if (!val.equals("-")){
			if (val.contains("Gigabyte")) {
				// The substring stops one character before the first "G" to drop the space. For
				// "2.5 Gigabyte" it is "2.5", above 1, so green, while "1 Day" gives 1, so red.
				return Double.parseDouble(val.substring(0,
						val.indexOf("G") - 1)) > 1 ? getResources().getColor(R.color.green) : getResources().getColor(R.color.red);
			} else if (val.contains("Day")) {
				return Double.parseDouble(val.substring(0,
						val.indexOf("D") - 1)) > 1 ? getResources().getColor(R.color.green) : getResources().getColor(R.color.red);
			}
		}
		}
		return getResources().getColor(R.color.black);
	}
	
	/**
	 * Passes the profile name and the stored credentials to Add_credit, and closes this screen.
	 */
	public void gotoaddcredit(View view) {
		Intent i = new Intent(this, Add_credit.class);
		i.putExtra("Extra_profilename", Profilename);
		i.putExtra("Extra_username", username);
		i.putExtra("Extra_password", password);
		startActivity(i);
		finish();
	}
}
