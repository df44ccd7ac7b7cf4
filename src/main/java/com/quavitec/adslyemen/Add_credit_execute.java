/*
 * Logs into the ADSL site with the given credentials and submits a prepaid card in the background,
 * using one HttpClientUtil for every request. doInBackground follows a fixed chain: fetch the
 * login page, log in, require the form action user_main.aspx, fetch the add-credit page, submit
 * the card and read back the site's message. Each failure point closes the client and returns a
 * short status string instead. onPostExecute maps three exact site messages to toasts and, on
 * success, reopens AdslData for the same profile.
 */
package com.quavitec.adslyemen;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.Gravity;
import android.widget.Toast;

public class Add_credit_execute extends AsyncTask<String, String,String>{

	private ProgressDialog dialog;
	private Context context;
	private Activity activity;
	private String Profilename;
	



	public Add_credit_execute(Context context,String Profilename,Activity activity) {
		this.context = context;
		this.activity=activity;
		this.Profilename=Profilename;





		dialog = new ProgressDialog(this.context);
		
	}



	@Override
	protected void onPreExecute() {

		dialog.setMessage(context.getResources().getString(R.string.wait_message));
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

	}

	@Override
	protected String doInBackground(String... params) {
		String user = params[0];
		String pass = params[1];
		String card1 = params[2];
		// Kept when a NullPointerException is caught below, so that case reports as an internet
		// problem.
		String Result="Internt Problem";
		HttpClientUtil client = new HttpClientUtil();
		try {

			String html = client.getPage("https://adsl.yemen.net.ye/en/login.aspx");



			// A result equal to one of these exception names is treated as a network failure, not
			// as page content.
			if (html.equals("ConnectTimeoutException")||html.equals("SocketTimeoutException")||html.equals("UnknownHostException")
					||html.equals("SocketException"))
			{ 	client.close();
			Result="Internt Problem";}
			else
			{
			// Only the first 10 characters of the form action are compared; a shorter action makes
			// substring throw, and the generic catch then returns the exception's text.
			if(client.ChecktheFormAction(html).substring(0,10).equals("error.aspx"))
			{	System.out.println("getpage result if error=  "+client.ChecktheFormAction(html));
			client.close();Result="Error In Site";}
			else
			{
				String result = client.loginToSite(html, user, pass);

				if (result.equals("ConnectTimeoutException")||result.equals("SocketTimeoutException")||result.equals("UnknownHostException")
						||result.equals("SocketException")) 
				{client.close();Result="Internt Problem";}
				else

				{
					if(client.ChecktheFormAction(result).equals("Invalid username or password!"))
					{ 	client.close();
					Result="Wrong User-pass";
					}
					else{
						if(client.ChecktheFormAction(result).substring(0,10).equals("error.aspx"))
						{	client.close();
						Result="Error In Site";
						}
						else 


							if(client.ChecktheFormAction(result).substring(0,10).equals("login.aspx"))
							{
								client.close();
								Result="Probem in Site";
							}
							else {
								// Only an action of exactly user_main.aspx counts as logged in;
								// anything else reaching here reports a site problem.
								if(client.ChecktheFormAction(result).equals("user_main.aspx"))
								{						  

									html = client.getPage("https://adsl.yemen.net.ye/en/add-credit.aspx");	

									if (html.equals("ConnectTimeoutException")||html.equals("SocketTimeoutException")||html.equals("UnknownHostException")
											||html.equals("SocketException"))
									{client.close();Result="Internt Problem";}
									else
									{String Resultofaddcredit=client.add_credit(html, card1);
									Result=client.GetResult_of_add_credit(Resultofaddcredit);
									client.close();	}

								}
								else{
									client.close();
									Result="Probem in Site";	
								}
							}
				}
			}
			}
			}

		} catch (NullPointerException ex) {
			client.close();
		} catch (Exception e) {
			Result = e.toString();
			client.close();

		}
		return Result;

	}



	@Override
	protected void onPostExecute(String result)
	{if (dialog.isShowing())
		dialog.dismiss();

	// Results are compared with the site's exact English sentences; any other value, including the
	// status strings set in doInBackground, only dismisses the dialog.
	if(result.equals("Your account at Super YemenNet service has been renewed successfully.")) {
		Toast small_toast= Toast.makeText(context,context.getResources().getString(R.string.add_credit_success_message),Toast.LENGTH_LONG);
		small_toast.setGravity(Gravity.CENTER,0,0);
		small_toast.show();
		// On success the profile's data screen is reopened and the calling activity is finished.
		Intent i = new Intent(activity, AdslData.class);
		i.putExtra("Extra_profilename", Profilename);					
		activity.startActivity(i);
		activity.finish();}
	else 
		if(result.equals("Unknown prepaid card number. Please make sure that you have entered the correct numbers.")) {
			Toast small_toast= Toast.makeText(context,context.getResources().getString(R.string.add_credit_fail_message),Toast.LENGTH_LONG);
			small_toast.setGravity(Gravity.CENTER,0,0);
			small_toast.show();}
		else
			if(result.equals("The prepaid card has been used previously by another customer.")) {
				Toast small_toast= Toast.makeText(context,context.getResources().getString(R.string.add_credit_already_used_message),Toast.LENGTH_LONG);
				small_toast.setGravity(Gravity.CENTER,0,0);
				small_toast.show();
			}


	}

}
