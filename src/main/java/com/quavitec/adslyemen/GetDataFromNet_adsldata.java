/*
 * Runs in the background to log in to the ADSL account site, read the account summary, and refresh
 * one stored profile and the views that show it. onPreExecute shows a progress dialog.
 * doInBackground drives HttpClientUtil through the login page, the credential post and the user
 * main page, and reduces every outcome to one result string. onPostExecute dismisses the dialog
 * and either toasts the error that string names, or splits it into fields, updates the profile's
 * database row, reads the row back into the six TextViews and blinks them.
 */
package com.quavitec.adslyemen;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

public class GetDataFromNet_adsldata extends AsyncTask<String, String, String> {
	/**
	 * Parsed values from the last successful fetch; ExpiryDate_ampm keeps its previous value, null
	 * at first, when the expiry line ends in neither marker.
	 */
	private String Profilename, str_AccName, str_AccType,
			str_AccStatus, str_ValidUnit, str_ExpiryDate, ExpiryDate_ampm; 
	private Context context;
	private TextView AccName, AccType, AccStatus, ValidUnit, ExpiryDate, LastUpdateDate;
	private ProgressDialog dialog;

	public GetDataFromNet_adsldata(Context context, TextView AccName, TextView AccType, TextView AccStatus, TextView ValidUnit, TextView ExpiryDate, TextView LastUpdateDate, String Profilename) {
		this.context = context;
		this.AccName = AccName;
		this.AccType = AccType;
		this.AccStatus = AccStatus;
		this.ValidUnit = ValidUnit;
		this.ExpiryDate = ExpiryDate;
		this.LastUpdateDate = LastUpdateDate;
		this.Profilename = Profilename;
		// The dialog is built here with the given context so onPreExecute can show it on the UI
		// thread before the background work starts.
		dialog = new ProgressDialog(context);
	}

	protected void onPreExecute() {
		dialog.setMessage(context.getResources().getString(R.string.wait_message));
	    dialog.setCanceledOnTouchOutside(false);  
		dialog.show();
	}

	@Override
	protected String doInBackground(String... params) {
		
		// One client carries the session across all three requests, and each exit path below
		// closes it.
		HttpClientUtil client = new HttpClientUtil();
		try {
			String result;
			System.out.println("Test Context in GetDataFromNet_adsldata :::: " + context.getResources().getString(R.string.Accnamelable));
			// getPage reports a network failure by returning the exception's simple class name
			// instead of the page, which the comparisons below test for.
			String Loginresult = client.getPage("https://adsl.yemen.net.ye/en/login.aspx");
			System.out.println("getpage result for url login.aspx = " + client.ChecktheFormAction(Loginresult));

			if (Loginresult.equals("ConnectTimeoutException") || Loginresult.equals("SocketTimeoutException") || Loginresult.equals("UnknownHostException") || Loginresult.equals("SocketException")) {
				client.close();
				result = "Internt Problem";
			} else {
				// Only the first ten characters are compared, so any form action starting with
				// error.aspx matches; an action shorter than ten characters throws, and the
				// generic catch turns that into "Probem in Site".
				if (client.ChecktheFormAction(Loginresult).substring(0, 10).equals("error.aspx")) {
					System.out.println("getpage result if error=  " + client.ChecktheFormAction(Loginresult));
					client.close();
					result = "Error In Site";
				} else {
					System.out.println("start Loging to site...");
					// params[0] and params[1] are the username and password; fewer than two
					// arguments throw and also end in "Probem in Site".
					String MainResult = client.loginToSite(Loginresult, params[0], params[1]);
					if (MainResult.equals("ConnectTimeoutException") || MainResult.equals("SocketTimeoutException") || MainResult.equals("UnknownHostException") || MainResult.equals("SocketException")) {
						client.close();
						result = "Internt Problem";
					} else {
						// The form action returned after posting credentials decides the outcome:
						// a login error message, a redirect to the error or login page, or
						// user_main.aspx, which is the only case that goes on to fetch account
						// data.
						if (client.ChecktheFormAction(MainResult).equals("Invalid username or password!")) {
							client.close();
							result = "Wrong User-pass";
						} else if (client.ChecktheFormAction(MainResult).substring(0, 10).equals("error.aspx")) {
							client.close();
							result = "Error In Site";
						} else if (client.ChecktheFormAction(MainResult).substring(0, 10).equals("login.aspx")) {
							client.close();
							result = "Probem in Site";
						} else if (client.ChecktheFormAction(MainResult).equals("user_main.aspx")) {
							Loginresult = client.getPage("https://adsl.yemen.net.ye/en/user_main.aspx");
							if (Loginresult.equals("ConnectTimeoutException") || Loginresult.equals("SocketTimeoutException") || Loginresult.equals("UnknownHostException") || Loginresult.equals("SocketException")) {
								client.close();
								result = "Internt Problem";
							} else {
								System.out.println("FormAction Is User_Main");
								// GetFinalResult must yield the newline-separated summary that
								// onPostExecute splits into at least five lines.
								result = client.GetFinalResult(Loginresult);
								client.close();
							}
						} else {
							System.out.println("No condition is met");
							client.close();
							result = "Probem in Site";
						}
					}
				}
			}
			return result;
		} catch (NullPointerException n) {
			client.close();
			return "Internt Problem";
		} catch (Exception e) {
			System.out.println("Exception :::" + e.toString());
			client.close();
			return "Probem in Site";
		}
	}

	@Override
	protected void onPostExecute(String result) {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		// These four literals must match exactly those returned by doInBackground; any other
		// string is treated as account data.
		if (result.equals("Error In Site")) {
			Toast toast = Toast.makeText(context, context.getResources().getString(R.string.site_error_message), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} else if (result.equals("Probem in Site")) {
			Toast toast = Toast.makeText(context, context.getResources().getString(R.string.siteproblem_message), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} else if (result.equals("Internt Problem")) {
			Toast toast = Toast.makeText(context, context.getResources().getString(R.string.nointernet_message), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} else if (result.equals("Wrong User-pass")) {
			Toast toast = Toast.makeText(context, context.getResources().getString(R.string.wronguserpass_message), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} else {
			System.out.println("result= " + result);
			String[] lines = result.split("\\r?\\n");
			str_AccName = lines[0];
			str_AccType = lines[1];
			str_AccStatus = lines[2];
			str_ValidUnit = lines[3];
			String ExpiryDate_Line = lines[4];
			// Keeps the text after the first space and drops the last two characters, the space
			// and the marker; for example "Expires 10:30 م" gives "10:30", and its last character
			// then makes "10:30 PM".
			String ExpiryDate_Date = ExpiryDate_Line.substring(ExpiryDate_Line.indexOf(" ") + 1, ExpiryDate_Line.length() - 2);
			if (ExpiryDate_Line.substring(ExpiryDate_Line.length() - 1, ExpiryDate_Line.length()).equals("م")) {
				ExpiryDate_ampm = "PM";
			} else if (ExpiryDate_Line.substring(ExpiryDate_Line.length() - 1, ExpiryDate_Line.length()).equals("ص")) {
				ExpiryDate_ampm = "AM";
			}
			str_ExpiryDate = ExpiryDate_Date + " " + ExpiryDate_ampm;
			
			//#### Update record in DB ####
			ADSLDbAdapter adsl = new ADSLDbAdapter(context);
			// The row is written, the adapter closed and reopened, and only then read back, so the
			// views show the stored values rather than the parsed ones.
			adsl.open();
			adsl.updateadslrec(Profilename, str_AccName , str_AccType , str_AccStatus, str_ValidUnit, str_ExpiryDate);
			adsl.close();
			adsl.open();
			//#### Fetch data from DB ####
			Animation anim = new AlphaAnimation(0.0f, 1.0f);
			anim.setDuration(500); //You can manage the time of the blink with this parameter  
			anim.setStartOffset(20);    
			anim.setRepeatMode(Animation.REVERSE);
			// With REVERSE and 8 repeats the fade plays 9 times and ends on a fade-in, about 20 +
			// 9 × 500 = 4520 ms; the one Animation object is shared by all six views.
			anim.setRepeatCount(8);
			// Columns are looked up by name, so a name the query does not select gives index -1
			// and the read fails.
			Cursor cursor = adsl.fetchadslByName(Profilename);
			AccName.setText(cursor.getString(cursor.getColumnIndex("c_AccName")));
			AccType.setText(cursor.getString(cursor.getColumnIndex("c_Acc_Type")));
			AccStatus.setText(cursor.getString(cursor.getColumnIndex("c_AccStatus")));
			ValidUnit.setText(cursor.getString(cursor.getColumnIndex("c_ValidUnit")));
			ExpiryDate.setText(cursor.getString(cursor.getColumnIndex("c_ExpiryDate")));

			// The last-update column is found by the full SQL expression text, so this works only
			// when fetchadslByName selects that same expression. It turns the minutes since
			// c_lastUpdate into a label by integer division: 125 minutes gives 125/60 = 2 Hour,
			// and 3000 minutes gives 3000/60/24 = 2 Day.
			if (Locale.getDefault().getLanguage().equals("en")) {
				LastUpdateDate.setText(cursor.getString(cursor.getColumnIndex("case when ((strftime('%s',CURRENT_TIMESTAMP) - strftime('%s',c_lastUpdate))/60)<1 then 'Just Now' when ((strftime('%s',CURRENT_TIMESTAMP) - strftime('%s',c_lastUpdate))/60) between 1 and 59 then ((strftime('%s',CURRENT_TIMESTAMP) - strftime('%s',c_lastUpdate))/60) || ' Minute' " 
						+ "when ((strftime('%s',CURRENT_TIMESTAMP) - strftime('%s',c_lastUpdate))/60) between 60 and 1439 then ((strftime('%s',CURRENT_TIMESTAMP) - strftime('%s',c_lastUpdate))/60/60) || ' Hour' "
						+ "when ((strftime('%s',CURRENT_TIMESTAMP) - strftime('%s',c_lastUpdate))/60) > 1439 then ((strftime('%s',CURRENT_TIMESTAMP) - strftime('%s',c_lastUpdate))/60/60/24) || ' Day' "
						+ "else  c_lastUpdate END")));
			} else {
					// Same expression with Arabic unit words; it must match the query's column
					// character for character, including the trailing space after the first label.
					LastUpdateDate.setText(cursor.getString(cursor.getColumnIndex("case when ((strftime('%s',CURRENT_TIMESTAMP) - strftime('%s',c_lastUpdate))/60)<1 then 'الآن ' "
							+ "when ((strftime('%s',CURRENT_TIMESTAMP) - strftime('%s',c_lastUpdate))/60) between 1 and 59 then ((strftime('%s',CURRENT_TIMESTAMP) - strftime('%s',c_lastUpdate))/60) || ' دقيقة' "
							+ "when ((strftime('%s',CURRENT_TIMESTAMP) - strftime('%s',c_lastUpdate))/60) between 60 and 1439 then ((strftime('%s',CURRENT_TIMESTAMP) - strftime('%s',c_lastUpdate))/60/60) || ' ساعة' "
							+ "when ((strftime('%s',CURRENT_TIMESTAMP) - strftime('%s',c_lastUpdate))/60) > 1439 then ((strftime('%s',CURRENT_TIMESTAMP) - strftime('%s',c_lastUpdate))/60/60/24) || ' يوم' "
							+ "else  c_lastUpdate END")));
			}
			
			//#### Animation ####
			AccName.startAnimation(anim);
			AccType.startAnimation(anim);
			AccStatus.startAnimation(anim);
			ExpiryDate.startAnimation(anim);
			ValidUnit.startAnimation(anim);
			LastUpdateDate.startAnimation(anim);
			// The cursor and adapter are closed after the views have taken their text; the
			// animation keeps running on the views.
			cursor.close();
			adsl.close();
		}
	}
}
