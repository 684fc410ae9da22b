/*
 * Shows a feedback form under a custom title bar and, when OK is pressed, hands the typed subject
 * and message to an email app. The click listener reads both fields at click time, puts them with
 * a fixed recipient into an ACTION_SEND intent and lets the user pick the sending app from a
 * chooser.
 */
package com.dranoLix.mileagent;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class About extends Activity {
	Button btnOK;
	EditText txtMessage;
	EditText txtSubject;
	Button txtTo; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature has to be requested before setContentView, and the title layout
		// can only be set with setFeatureInt after the content view exists.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_help);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);

		final String fontPath = "Anja Eliane.ttf";

		// text view label
		TextView txtTitle;
		txtTitle = (TextView) findViewById(R.id.titleVal);

		Typeface tf = Typeface.createFromAsset(getAssets(), fontPath);
		txtTitle.setTypeface(tf);
		txtTitle.setTextSize(35);
		
		btnOK=(Button) findViewById(R.id.btnOK);
		txtSubject=(EditText) findViewById(R.id.etSubject);
		txtSubject.requestFocus();
		txtMessage=(EditText) findViewById(R.id.etMessage);
		
		//handles clicking the OK button
		btnOK.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				String TO = "feedback@support.example";
				String subject = txtSubject.getText().toString();
				String message = txtMessage.getText().toString();
				Intent mail = new Intent(Intent.ACTION_SEND);
				mail.putExtra(Intent.EXTRA_EMAIL, new String[]{TO});
				mail.putExtra(Intent.EXTRA_SUBJECT, subject);
				mail.putExtra(Intent.EXTRA_TEXT, message);
				// The message/rfc822 type narrows the chooser to apps that handle email rather
				// than any app that accepts a plain send.
				mail.setType("message/rfc822");
				startActivity(Intent.createChooser(mail, "Send email via:"));
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.help, menu);
		return true;
	}
}
