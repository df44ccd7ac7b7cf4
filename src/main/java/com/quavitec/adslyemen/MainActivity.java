package com.quavitec.adslyemen;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Lists stored ADSL profiles; tapping a row opens AdslData for that profile.
 */
public class MainActivity extends Activity {

	private ADSLDbAdapter dbHelper;
	private SimpleCursorAdapter dataAdapter;

	public void addaccountwindow(View view) {
		Intent i = new Intent(this, Addacount.class);
		startActivity(i);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		dbHelper = new ADSLDbAdapter(this);
		dbHelper.open();
		// Generate ListView from SQLite Database
		String Locale_Lang = Locale.getDefault().getLanguage();
		// Only "en" gets English time labels; every other language gets the Arabic ones.
		if (Locale_Lang.equals("en")) {
			displayListView_en();
		} else {
			displayListView_ar();
		}

	}

	private void displayListView_en() {

		// Each call runs a new query and replaces the adapter. onCreate and onResume both call
		// this, so the list is built twice on first start.
		Cursor cursor = dbHelper.fetchAllADSL();
		// The desired columns to be bound
		if (null != cursor) {
			// Entries pair by position with the view ids in to. The fourth entry is used as a
			// column name. It must match a cursor column character for character, or the adapter
			// constructor throws IllegalArgumentException. It counts whole minutes since
			// c_lastUpdate using integer division. For example, 5400 s is 90 min, so it gives "1
			// Hour"; 200000 s is 3333 min, so it gives "2 Day". CURRENT_TIMESTAMP is UTC, so
			// c_lastUpdate must be stored in UTC for the difference to hold. A NULL c_lastUpdate
			// fails every branch and yields NULL.
			String[] columns = new String[] { "c_profile_name", "c_ValidUnit",
					"c_ExpiryDate",
					"case "
				    + "when ((strftime('%s',CURRENT_TIMESTAMP) - strftime('%s',c_lastUpdate))/60)<1 then 'Just Now' "
					+ "when ((strftime('%s',CURRENT_TIMESTAMP) - strftime('%s',c_lastUpdate))/60) between 1 and 59 then ((strftime('%s',CURRENT_TIMESTAMP) - strftime('%s',c_lastUpdate))/60) || ' Minute' "
					+ "when ((strftime('%s',CURRENT_TIMESTAMP) - strftime('%s',c_lastUpdate))/60) between 60 and 1439 then ((strftime('%s',CURRENT_TIMESTAMP) - strftime('%s',c_lastUpdate))/60/60) || ' Hour' "
					+ "when ((strftime('%s',CURRENT_TIMESTAMP) - strftime('%s',c_lastUpdate))/60) > 1439 then ((strftime('%s',CURRENT_TIMESTAMP) - strftime('%s',c_lastUpdate))/60/60/24) || ' Day' "
					+ "else  c_lastUpdate END" };

			// the XML defined views which the data will be bound to
			int[] to = new int[] { R.id.list_profile, R.id.list_validunit, R.id.list_Expirydate, R.id.list_lastupdate };

			// create the adapter using the cursor pointing to the desired data
			// as well as the layout information
			dataAdapter = new SimpleCursorAdapter(this, R.layout.adsl_info, cursor, columns, to, 0) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					View view = super.getView(position, convertView, parent);
					TextView p_validunit = view.findViewById(R.id.list_validunit);
					TextView p_list_Expirydate = view.findViewById(R.id.list_Expirydate);
					// Colors are set on every call because row views are recycled and would
					// otherwise keep another row's color.
					p_validunit.setTextColor(value_color(2, p_validunit.getText().toString()));
					p_list_Expirydate.setTextColor(value_color(1, p_list_Expirydate.getText().toString()));
					return view;
				}
			};

			ListView listView = findViewById(R.id.listView1);
			listView.setAdapter(dataAdapter);

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
					// Get the cursor, positioned to the corresponding row in
					// the result set
					Cursor cursor = (Cursor) listView.getItemAtPosition(position);

					// Get the profile name from this row in the database.
					String profilename = cursor.getString(cursor.getColumnIndexOrThrow("c_profile_name"));
					// pass to AdslData
					Intent i = new Intent(MainActivity.this, AdslData.class);
					// The extra key must match the one the receiving activity reads.
					i.putExtra("Extra_profilename", profilename);
					startActivity(i);
				}
			});
		}
	}

	private void displayListView_ar() {

		Cursor cursor = dbHelper.fetchAllADSL();
		// The desired columns to be bound
		if (null != cursor) {
			// Same expression with Arabic unit words. Its different text must also exist as a
			// cursor column name.
			String[] columns = new String[] { "c_profile_name", "c_ValidUnit",
					"c_ExpiryDate",
					"case "
							+ "when ((strftime('%s',CURRENT_TIMESTAMP) - strftime('%s',c_lastUpdate))/60)<1 then 'الآن ' "
							+ "when ((strftime('%s',CURRENT_TIMESTAMP) - strftime('%s',c_lastUpdate))/60) between 1 and 59 then ((strftime('%s',CURRENT_TIMESTAMP) - strftime('%s',c_lastUpdate))/60) || ' دقيقة' "
							+ "when ((strftime('%s',CURRENT_TIMESTAMP) - strftime('%s',c_lastUpdate))/60) between 60 and 1439 then ((strftime('%s',CURRENT_TIMESTAMP) - strftime('%s',c_lastUpdate))/60/60) || ' ساعة' "
							+ "when ((strftime('%s',CURRENT_TIMESTAMP) - strftime('%s',c_lastUpdate))/60) > 1439 then ((strftime('%s',CURRENT_TIMESTAMP) - strftime('%s',c_lastUpdate))/60/60/24) || ' يوم' "
							+ "else  c_lastUpdate END" };

			// the XML defined views which the data will be bound to
			int[] to = new int[] { R.id.list_profile, R.id.list_validunit, R.id.list_Expirydate, R.id.list_lastupdate };

			// create the adapter using the cursor pointing to the desired data
			// as well as the layout information
			dataAdapter = new SimpleCursorAdapter(this, R.layout.adsl_info, cursor, columns, to, 0) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					View view = super.getView(position, convertView, parent);
					TextView p_validunit = view.findViewById(R.id.list_validunit);
					TextView p_list_Expirydate = view.findViewById(R.id.list_Expirydate);
					p_validunit.setTextColor(value_color(2, p_validunit.getText().toString()));
					p_list_Expirydate.setTextColor(value_color(1, p_list_Expirydate.getText().toString()));
					return view;
				}
			};

			ListView listView = findViewById(R.id.listView1);
			listView.setAdapter(dataAdapter);

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
					// Get the cursor, positioned to the corresponding row in
					// the result set
					Cursor cursor = (Cursor) listView.getItemAtPosition(position);

					// Get the profile name from this row in the database.
					String profilename = cursor.getString(cursor.getColumnIndexOrThrow("c_profile_name"));
					// pass to AdslData
					Intent i = new Intent(MainActivity.this, AdslData.class);
					i.putExtra("Extra_profilename", profilename);
					startActivity(i);
				}
			});
		}
	}
	@Override
	public void onResume() {
			super.onResume();
			// The list is rebuilt below, so the cursor of the one shown so far is closed.
			if (dataAdapter != null) {
				dataAdapter.getCursor().close();
			}
			String Locale_Lang = Locale.getDefault().getLanguage();
			if (Locale_Lang.equals("en")) {
				displayListView_en();
				} else {
				displayListView_ar();
			}
		}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.adslinfo, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ReturnValue = false;
		// Handle item selection
		switch (item.getItemId()) {
			case R.id.menu_about:
				Intent ia = new Intent(this, About.class);
				startActivity(ia);
				ReturnValue = true;
			break;
			default:
				ReturnValue = super.onOptionsItemSelected(item);
		}
		return ReturnValue;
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
	 * val_type 1 is a "dd/MM/yyyy" date; any other value is treated as quota text. "-" always
	 * gives black.
	 */
	public int value_color(int val_type, String val) {
		// type 1 for Date value
		// type 2 for Quota value
		Date today;
		Date date;
		Double numvalu = 0.0;
		int returnvalue;
		long diff;
		if (val_type == 1) {
			if (!val.equals("-")) {
				try {
					SimpleDateFormat s_date_format = new SimpleDateFormat("dd/MM/yyyy");
					date = s_date_format.parse(val);
					today = new Date();
					// Whole days left, truncated toward zero, counted from now to midnight of the
					// date. With 5 days and 20 hours left, diff is 5, so the color is red. Only 6
					// or more whole days give green.
					diff = (date.getTime() - today.getTime()) / (24 * 60 * 60 * 1000);
					if (diff > 5) {
						returnvalue = getResources().getColor(R.color.green);
					} else {
						returnvalue = getResources().getColor(R.color.red); // red
					}

				} catch (ParseException e) {
					e.printStackTrace();
					returnvalue = getResources().getColor(R.color.black);
				}
			} else {
				returnvalue = getResources().getColor(R.color.black);
			}
		} else {
			// if val_type==2
			if (!val.equals("-")) {
				if (val.contains("Gigabyte")) {
					// Takes the text before the first "G", dropping one separator character. For
					// example, "12.5 Gigabyte" gives 12.5, which is green. Exactly 1 is red. A
					// non-numeric prefix throws NumberFormatException.
					numvalu = Double.parseDouble(val.substring(0, val.indexOf("G") - 1));
					if (numvalu > 1) {
						returnvalue = getResources().getColor(R.color.green);
					} else {
						returnvalue = getResources().getColor(R.color.red);
					}
				} else if (val.contains("Day")) {
					// Same rule with "D", for example "3 Day" gives 3. Text containing both words
					// takes the Gigabyte branch.
					numvalu = Double.parseDouble(val.substring(0, val.indexOf("D") - 1));
					if (numvalu > 1) {
						returnvalue = getResources().getColor(R.color.green);
					} else {
						returnvalue = getResources().getColor(R.color.red);
					}
				} else {
					returnvalue = getResources().getColor(R.color.black);
				}
			} else {
				returnvalue = getResources().getColor(R.color.black);
			}
		}
		return returnvalue;
	}

}
