/*
 * Collects a profile name, username and password for a new ADSL account and flags, as the user
 * types, a profile name that ADSLDbAdapter already stores. On submit it hands the credentials to
 * GetDataFromNet_adslinfo, but only when at least one network reports connected. Each duplicate
 * check opens and closes its own adapter, so no database handle is held between calls.
 */
package com.quavitec.adslyemen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class Addacount extends Activity {
	private EditText padslusername;
	private EditText padslpassword;
	private EditText padslprofilename;
	private ADSLDbAdapter dbHelper;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addacount);
		padslusername = findViewById(R.id.adslusername);
		padslpassword = findViewById(R.id.adslpassword);
		padslprofilename = findViewById(R.id.ProfileName);
		context = this;
		// The validator reruns on every edit of the profile name. Each keystroke opens the
		// database, queries by the current text and closes it again, and a nonzero row count marks
		// the field with the duplicate message.
		padslprofilename.addTextChangedListener(new TextValidator(
				padslprofilename) {
			@Override
			public void validate(TextView textView, String text) {

				dbHelper = new ADSLDbAdapter(Addacount.this);
				dbHelper.open();
				Cursor cursor = dbHelper
						.fetchadslByName(padslprofilename.getText().toString());

				if (cursor.getCount() != 0) {
					padslprofilename.setError(getResources().getString(R.string.duplicateprofil_message));
				}
				cursor.close();
				dbHelper.close();
			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.addacount, menu);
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

	public void addacc(View view) {
		String puser = padslusername.getText().toString();
		String ppass = padslpassword.getText().toString();
		String pprofil = padslprofilename.getText().toString();

		// The database and network are touched only when all three fields are non-empty. Otherwise
		// exactly one field error is set, checked in the order profile name, username, password,
		// so a fully blank form shows only the profile name error.
		if (!padslusername.getText().toString().equals("")
				&& !padslpassword.getText().toString().equals("")
				&& !padslprofilename.getText().toString().equals("")) {
			ADSLDbAdapter dbHelper = new ADSLDbAdapter(this);
			dbHelper.open();
			Cursor cursor = dbHelper
					.fetchadslByName(padslprofilename.getText().toString());
			// The duplicate check is repeated here because an error set on the field by the
			// validator does not stop the button from being pressed.
			if(cursor.getCount()!=0)
			{
				Toast toast = Toast.makeText(context, getResources().getString(R.string.duplicateprofil_message),
						Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			else
			{
			
			// Ncounter counts network interfaces in the CONNECTED state. For example, one
			// connected Wi-Fi and one disconnected mobile interface give 1, which is enough to
			// start the request.
			int Ncounter = 0;
			
			ConnectivityManager check = (ConnectivityManager)  
		                context.getSystemService(Context.CONNECTIVITY_SERVICE);  
		        NetworkInfo[] info = check.getAllNetworkInfo();  
		        if (info !=null) {  
		            for (int i = 0; i < info.length; i++) {  
		                if (info[i].getState() == NetworkInfo.State.CONNECTED) {  
		                	Ncounter=Ncounter+1;  
		                }  
		            }  
		        }  
		      
				if (check != null  && Ncounter != 0) {
					 // The task gets the profile name, the credentials and this activity in its
					 // constructor, and gets the username and password again as execute arguments.
					 new GetDataFromNet_adslinfo(context,pprofil,puser,ppass,this).execute(puser,ppass);
				} else {
					
					Toast toast = Toast.makeText(context,
							getResources().getString(R.string.nonetwork_message), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}
			cursor.close();
			dbHelper.close();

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
