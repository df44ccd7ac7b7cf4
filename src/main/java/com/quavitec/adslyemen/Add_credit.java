/*
 * Lets the user top up the account of one profile with a prepaid card number, using the profile
 * name, username and password from the starting Intent's extras. On the add-credit action it
 * requires some network to be connected, strips spaces from the card field and requires 16
 * characters. It then hands the credentials and card to Add_credit_execute, which does the site
 * exchange in the background and handles the outcome.
 */
package com.quavitec.adslyemen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

public class Add_credit extends Activity {
	private String Profilename;
	private String username;
	private String password;
	private EditText card1;
	private final Context context = this;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_credit);
		Intent fromadsldata = getIntent();


		// getExtras() must not be null, so this screen has to be started with these extras set.
		Profilename=fromadsldata.getExtras().getString("Extra_profilename");

		username=fromadsldata.getExtras().getString("Extra_username");
		password=fromadsldata.getExtras().getString("Extra_password");


		card1=findViewById(R.id.card_no_1);
		card1.addTextChangedListener(new FourDigitCardFormatWatcher());

	}
	public void addcredit(View v)
	{int Ncounter=0;
	ConnectivityManager check = (ConnectivityManager) context
			.getSystemService(Context.CONNECTIVITY_SERVICE);
	NetworkInfo[] info = check.getAllNetworkInfo();
	if (info != null)
		for (int i = 0; i < info.length; i++)
			if (info[i].getState() == NetworkInfo.State.CONNECTED) {
				Ncounter++;

			}

	// Ncounter is the number of networks in CONNECTED state; zero shows a toast, and nothing is
	// sent.
	if ((check == null)||(Ncounter==0))
	{
		Toast small_toast = Toast.makeText(context,context.getResources().getString(R.string.nonetwork_message),Toast.LENGTH_SHORT);
		small_toast.setGravity(Gravity.CENTER,0,0);
		small_toast.show();
	}

	else
	{
		String p_card1=card1.getText().toString();		
		
		// Spaces are stripped before the length test, so a 19-character entry of four 4-digit
		// groups counts as 16; only the length is checked, not whether the characters are digits.
		p_card1=p_card1.replace(" ","");

		if(p_card1.length()==16)
		{
			new Add_credit_execute(this,Profilename,this).execute(username,password,p_card1);}
			else{
				card1.setError(getResources().getString(R.string.card_digits_less_tahn_16));
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.add_credit, menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_about:

			Intent ia = new Intent(Add_credit.this,About.class);
			startActivity(ia);

			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}


}
