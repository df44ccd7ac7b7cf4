/*
 * Logs in to the ADSL account site in the background and saves a new profile row from the result.
 * doInBackground reduces every outcome to one result string. onPostExecute maps that string to a
 * toast. Except for wrong credentials, it then inserts a row with the constructor's username,
 * password and profile name and finishes the given activity. On site or network errors the row is
 * stored with "-" in every account field, so the profile exists even though no data was read.
 */
package com.quavitec.adslyemen;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.Gravity;
import android.widget.Toast;

public class GetDataFromNet_adslinfo extends AsyncTask<String, String, String> {
	/**
	 * username and Password are only stored; the login itself uses params[0] and params[1] from
	 * execute, so stored and tested credentials match only when the caller passes the same pair to
	 * both.
	 */
	private String Profilename, username,Password,AccName, AccType, AccStatus, ValidUnit, ExpiryDate, ExpiryDate_ampm;
	private Context context;
	private ProgressDialog dialog;
	private Activity activity;

	public GetDataFromNet_adslinfo(Context context, String Profilename, String puser, String ppass, Activity activity) {
		this.context = context;
		this.activity = activity;
		this.Profilename = Profilename;
		this.username = puser;
		this.Password = ppass;
		dialog = new ProgressDialog(context);
	}

	protected void onPreExecute() {
		dialog.setMessage(context.getResources().getString(R.string.wait_message));
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	@Override
	protected String doInBackground(String... params) {
		HttpClientUtil client = new HttpClientUtil();
		try {
			String result;
			// getPage returns the exception's simple class name in place of the page on a network
			// failure, which the checks below compare against.
			String Loginresult = client.getPage("https://adsl.yemen.net.ye/en/login.aspx");
			System.out.println("getpage result for url login.aspx = " + client.ChecktheFormAction(Loginresult));
			
			if (Loginresult.equals("ConnectTimeoutException") || Loginresult.equals("SocketTimeoutException") || Loginresult.equals("UnknownHostException") || Loginresult.equals("SocketException")) {
				client.close();
				result = "Internt Problem";
			} else {
				// Only the first ten characters are compared, so any action starting with
				// error.aspx counts; a shorter action throws and the generic catch reports "Probem
				// in Site".
				if (client.ChecktheFormAction(Loginresult).substring(0, 10).equals("error.aspx")) {
					System.out.println("getpage result if error=  " + client.ChecktheFormAction(Loginresult));
					client.close();
					result = "Error In Site";
				} else {
					System.out.println("start Loging to site...");
					// params[0] and params[1] are the login username and password; fewer than two
					// arguments also end in "Probem in Site".
					String MainResult = client.loginToSite(Loginresult, params[0], params[1]);
					if (MainResult.equals("ConnectTimeoutException") || MainResult.equals("SocketTimeoutException") || MainResult.equals("UnknownHostException") || MainResult.equals("SocketException")) {
						client.close();
						result = "Internt Problem";
					} else {
						if (client.ChecktheFormAction(MainResult).equals("Invalid username or password!")) {
							client.close();
							result = "Wrong User-pass";
						} else if(client.ChecktheFormAction(MainResult).substring(0, 10).equals("error.aspx")) {
							client.close();
							result = "Error In Site";
						} else if (client.ChecktheFormAction(MainResult).substring(0,10).equals("login.aspx")) {
							client.close();
							result = "Probem in Site";
						} else if (client.ChecktheFormAction(MainResult).equals("user_main.aspx")) {
							Loginresult = client.getPage("https://adsl.yemen.net.ye/en/user_main.aspx");
							if (Loginresult.equals("ConnectTimeoutException") || Loginresult.equals("SocketTimeoutException") || Loginresult.equals("UnknownHostException") || Loginresult.equals("SocketException")) {
								client.close();
								result = "Internt Problem";
							} else {
								System.out.println("FormAction Is User_Main");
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
			client.close();
			return "Probem in Site";
		}
	}
	
	@Override
	protected void onPostExecute(String result) {
		if (dialog.isShowing()) {
        		dialog.dismiss();
		}
		// Site and network failures still create the profile with placeholder account fields and
		// finish the activity.
		if (result.equals("Error In Site")) {
	       Toast toast = Toast.makeText(context, context.getResources().getString(R.string.site_error_message2), Toast.LENGTH_LONG);
	       toast.setGravity(Gravity.CENTER, 0, 0);
	       toast.show();
	       ADSLDbAdapter adsl = new ADSLDbAdapter(context);
			adsl.open();
			adsl.createADSL(username, Password, 0, Profilename, "-", "-", "-", "-", "-");
			activity.finish();
		} else if (result.equals("Probem in Site")) {
	       Toast toast = Toast.makeText(context, context.getResources().getString(R.string.siteproblem_message2), Toast.LENGTH_SHORT);
	       toast.setGravity(Gravity.CENTER, 0, 0);
	       toast.show();
	       ADSLDbAdapter adsl = new ADSLDbAdapter(context);
			adsl.open();
			adsl.createADSL(username, Password, 0, Profilename, "-", "-", "-", "-", "-");
			activity.finish();
		} else if (result.equals("Internt Problem")) {
	       Toast toast = Toast.makeText(context, context.getResources().getString(R.string.nointernet_message2), Toast.LENGTH_SHORT);
	       toast.setGravity(Gravity.CENTER, 0, 0);
	       toast.show();
	       ADSLDbAdapter adsl = new ADSLDbAdapter(context);
			adsl.open();
			adsl.createADSL(username, Password, 0, Profilename, "-", "-", "-", "-", "-");
			activity.finish();
		} else if (result.equals("Wrong User-pass")) {
	       Toast toast = Toast.makeText(context, context.getResources().getString(R.string.wronguserpass_message2), Toast.LENGTH_LONG);
	       toast.setGravity(Gravity.CENTER, 0, 0);
	       toast.show();
		} else {
		   System.out.println("result= " + result);
		   String[] lines = result.split("\\r?\\n");
		   AccName = lines[0];
		   AccType = lines[1];
		   AccStatus = lines[2];
		   ValidUnit = lines[3];
		   String ExpiryDate_Line = lines[4];
		   String ExpiryDate_Date = ExpiryDate_Line.substring(ExpiryDate_Line.indexOf(" ") + 1, ExpiryDate_Line.length() - 2);
		   if (ExpiryDate_Line.substring(ExpiryDate_Line.length() -1, ExpiryDate_Line.length()).equals("م")) {
			   ExpiryDate_ampm = "PM";
		   } else if (ExpiryDate_Line.substring(ExpiryDate_Line.length() -1, ExpiryDate_Line.length()).equals("ص")) {
			   ExpiryDate_ampm = "AM";
		   }
		   // ExpiryDate_ampm belongs to this task instance, so an unmatched final character leaves
		   // it null and yields "10:30 null".
		   ExpiryDate = ExpiryDate_Date + " " + ExpiryDate_ampm;
		   ADSLDbAdapter adsl = new ADSLDbAdapter(context);
		   adsl.open();
		   // The parsed fields are inserted as a new row under Profilename before the activity
		   // closes.
		   adsl.createADSL(username, Password, 0, Profilename, AccName, AccType, AccStatus, ValidUnit, ExpiryDate);
		   activity.finish();
		}
	}
}
