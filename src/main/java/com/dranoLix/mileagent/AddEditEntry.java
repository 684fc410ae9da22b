/*
 * Provides a form that creates a new mileage log entry or edits an existing one, depending on
 * whether the launching intent carries extras. onCreate wires the views, then setupViews fills the
 * fields from the extras, from the last stored end reading, and with recent destination and
 * purpose suggestions from DatabaseConnector. Pressing save fills defaults for an empty end and
 * origin and runs the field checks. If all checks pass, it writes the row on a background
 * AsyncTask and then returns to Front. The back key offers to save through the same save-button
 * path, and the date picker dialog keeps mYear, mMonth and mDay in step with the date text.
 */
package com.dranoLix.mileagent;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Calendar;

public class AddEditEntry extends Activity implements View.OnClickListener {
	private static final String AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
	private TextView mDateDisplay;
	private Button mPickDate;
	private int mYear;
	private int mMonth;
	private int mDay;
	/**
	 * Id of the row being edited; it is set in setupViews and read by saveEntry only when the
	 * intent has extras.
	 */
	private long rowID;
	private LinearLayout mLinearLayout;
	private AutoCompleteTextView destEt;
	private AutoCompleteTextView purpEt;
	private EditText origEt;
	private EditText startEt;
	private EditText endEt;
	private Button saveButton;
	static final int DATE_DIALOG_ID = 0;
	/**
	 * Set to the most recently created activity in onCreate; getInstance and getContext return
	 * null until then.
	 */
	private static AddEditEntry instance;
	private static Context appContext;
	private AdView adView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.add_entry);
		// setupViews below reads DatabaseConnector.getInstance(), so a connector must exist before
		// it runs; the constructor registers itself as that instance.
		if (DatabaseConnector.getInstance() == null) {
			new DatabaseConnector(this);
		}
		mLinearLayout = (LinearLayout) findViewById(R.id.linearLayout_focus);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		appContext = getApplicationContext();

		final String fontPath = "Anja Eliane.ttf";

		// text view label
		TextView txtTitle;
		txtTitle = (TextView) findViewById(R.id.titleVal);

		Typeface tf = Typeface.createFromAsset(getAssets(), fontPath);
		txtTitle.setTypeface(tf);
		txtTitle.setTextSize(35);
		setupViews();
		instance = this;

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		mPickDate = (Button) findViewById(R.id.myDatePickerButton);
		mPickDate.setOnClickListener(this);

		saveButton = (Button) findViewById(R.id.saveBtn);
		saveButton.setOnClickListener(this);


		// On SDK levels up to Froyo adView is set to null, which the null checks in onPause,
		// onResume and onDestroy rely on; otherwise the ad request is built in a Handler and sent
		// 200 ms later.
		int sdk = Build.VERSION.SDK_INT;
		adView = (AdView) this.findViewById(R.id.adViewGoogle);
		//only load the Google Ad if greater than Froyo
		if (sdk > Build.VERSION_CODES.FROYO) {
			@SuppressWarnings("deprecation")
			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					AdRequest adRequest = new AdRequest.Builder().addTestDevice(
							AdRequest.DEVICE_ID_EMULATOR).build();
					adView.loadAd(adRequest);
					super.handleMessage(msg);
				}
			};
			if (handler != null) {
				handler.sendEmptyMessageDelayed(0, 200);
			}
		} else {
			adView = null;
		}
	}

	public void onPause() {
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}

	@Override
	public void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	/*
	 *  set the "start" text field to the previous entry's "end" value, if the DB has entries
	 */
	private void setLastStart() {
		// Runs only when the end field is empty, so an edited entry that already has an end
		// reading keeps its own start.
		if (endEt.getText().toString().length() == 0) {
			Cursor allEntries = DatabaseConnector.getInstance().getAllEntries();
			if (allEntries.getCount() >= 1) {
				// getLastStart returns the end column of the last row in the entries table, or
				// -111 when no row is read. A stored end of -1 marks an unentered trip end, so it
				// is not copied. For example, a last end of 12345 puts 12345 in the start field,
				// and -111 clears the field.
				String readableval = "" + DatabaseConnector.getInstance().getLastStart();
				int checkValue = Integer.parseInt(readableval);
				if (checkValue != -1) {
					startEt.setText(readableval);
				}
				if(checkValue == -111) {
					startEt.setText("");
				}
			}
			allEntries.close();
		}
	}

	/*
	 * connect the EditText objects from the form to instance vars
	 */
	private void setupViews() {
		startEt = (EditText) findViewById(R.id.startEdit);
		endEt = (EditText) findViewById(R.id.endEdit);
		origEt = (EditText) findViewById(R.id.originEdit);
		destEt = (AutoCompleteTextView) findViewById(R.id.destEdit);
		purpEt = (AutoCompleteTextView) findViewById(R.id.purpEdit);
		mDateDisplay = (TextView) findViewById(R.id.showMyDate);

		// Extras are present only when editing; their values fill every field, and rowID selects
		// the row that saveEntry updates.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			rowID = extras.getLong("row_id");
			startEt.setText(extras.getString("start"));
			endEt.setText(extras.getString("end"));
			purpEt.setText(extras.getString("purp"));
			origEt.setText(extras.getString("orig"));
			destEt.setText(extras.getString("dest"));
			mDateDisplay.setText(extras.getString("date"));
		}
		setLastStart();
		// Each list holds up to five distinct values in table order. An adapter is attached only
		// when at least one value exists, so an empty table shows no dropdown.
		final ArrayList<String> dests = DatabaseConnector.getInstance().getRecentValues("dest");
		final ArrayList<String> purps = DatabaseConnector.getInstance().getRecentValues("purp");
		if (dests.size() >= 1) {
			ArrayAdapter<String> aAdapter = new ArrayAdapter<>(
					this,
					android.R.layout.simple_dropdown_item_1line,
					dests);
			destEt.setAdapter(aAdapter);
		}
		if (purps.size() >= 1) {
			ArrayAdapter<String> aAdapter = new ArrayAdapter<>(
					this,
					android.R.layout.simple_dropdown_item_1line, 
					purps);
			purpEt.setAdapter(aAdapter);
		}
		// getCurrentDate also sets mYear, mMonth and mDay to today as a side effect, so the date
		// picker starts from today unless a date has been picked since.
		if (mDateDisplay.getText().toString() == getCurrentDate()) {
			// get the current date
			final Calendar c = Calendar.getInstance();
			mYear = c.get(Calendar.YEAR);
			mMonth = c.get(Calendar.MONTH);
			mDay = c.get(Calendar.DAY_OF_MONTH);

			// display the current date
			updateDisplay();
		}
		else if (mDateDisplay.getText().toString().length() <= 0 ) {
			// get the current date
			final Calendar c = Calendar.getInstance();
			mYear = c.get(Calendar.YEAR);
			mMonth = c.get(Calendar.MONTH);
			mDay = c.get(Calendar.DAY_OF_MONTH);

			// display the current date
			updateDisplay();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case (R.id.myDatePickerButton):
			showDialog(DATE_DIALOG_ID);
			break;
		case (R.id.saveBtn):
			int endOd;
			// An empty end is saved as -1, the marker for an unentered end that setLastStart skips
			// and isEnd lets through.
			if (endEt.getText().length()== 0) {
				endOd = -1;
				endEt.setText("" + endOd);
			}
			// Origin is optional; an empty one is stored as None.
			if (origEt.getText().length()==0) {
				origEt.setText("None");
			}
			// The checks short-circuit, so only the first failing field shows an error message on
			// each press.
			if (isStart(startEt.getText().toString().trim()) &&
					isEnd(endEt.getText().toString().trim()) &&
					isPurp(purpEt.getText().toString()) &&
					isDest(destEt.getText().toString()) &&
					isDate(mDateDisplay.getText().toString())) {
				AsyncTask<Object, Object, Object> saveInfo = new AsyncTask<Object, Object, Object>() {
					boolean saveSuccess = false;
					@Override 
					protected Object doInBackground(Object...params) {
						// save the entry to the database
						try {
							// saveEntry runs off the UI thread; any Throwable, such as a parse
							// failure, is turned into saveSuccess = false.
							saveEntry();
							saveSuccess = true;
						} catch (Throwable e) {
							saveSuccess = false;
						} 
						return null;
					}

					/** Ensure UI updates happen on the UI thread. **/
					@Override
					protected void onPostExecute(Object textToSave) {
						// Both outcomes go back to Front and finish this activity; only the toast
						// text differs.
						if (saveSuccess) {					
							Intent goBack = new Intent(AddEditEntry.this, Front.class);
							startActivity(goBack);
							Toast.makeText(getApplicationContext(),
									"Edit successful", Toast.LENGTH_LONG).show();
							AddEditEntry.this.finish();
						} else {
							Intent goBack = new Intent(AddEditEntry.this, Front.class);
							startActivity(goBack);
							Toast.makeText(getApplicationContext(),
									"Error in saving entry", Toast.LENGTH_LONG).show();
							AddEditEntry.this.finish();				
						}
					}
				};
				// save the entry to the database using a separate thread
				saveInfo.execute((Object[]) null);
			}
			break;
		}
	}

	/*
	 * used to handle the user pressing "yes" in the Alert Dialog that pops up when the back button is pressed
	 */
	private void exit() {
		// Reuses the save button's click path, so the same defaults and checks apply; if a check
		// fails, the activity stays open and shows the error.
		saveButton.performClick();
	}

	/*
	 * get an instance of the Activity
	 */
	public static AddEditEntry getInstance() {
		return instance;
	}

	/*
	 * get the activity as a Context
	 */
	public static Context getContext() {
		return instance;
	}

	private final boolean isStart(String start) {
		boolean temp = false;
		if(start.length() == 0) {
			startEt.setError("Please enter a start odometer reading.");
		}
		else {
			temp = true;
		}
		return temp;
	}

	/**
	 * Rejects an empty start or end. An end of ten or more characters is rejected without an error
	 * message, so at most nine characters reach parseInt. With start 100, an end of 150 passes, an
	 * end of 100 fails, and an end of -1 passes as the unentered marker.
	 */
	private final boolean isEnd(String end) {
		boolean theReturn = false;
		String start = startEt.getText().toString().trim();
		if(start.length() <= 0) {
			startEt.setError("Please enter a start odometer reading.");
			return theReturn;
		}		
		try {
			int startOd = Integer.parseInt(start);
			if(end.length() == 0 || end.length() >= 10) {
				return theReturn;
			}
			else {
				int endOd;
				try {
					endOd = Integer.parseInt(end);
				} catch (NumberFormatException e) {
					endEt.setError("Invalid number given.");
					return theReturn;
				}
				if (endOd <= startOd && endOd != -1) {
					endEt.setError("End odometer must be greater than start odometer.");
					return theReturn;
				}
				else {
					theReturn = true;
				}
			}
			return theReturn;
		} catch (NumberFormatException e) {
			startEt.setError("Invalid number given.");
		}
		return theReturn;
	}

	private final boolean isDate(String date) {
		boolean temp = false;
		if(date.length() == 0) {
			mDateDisplay.setError("Please select a date.");
		}
		else {
			temp = true;
		}
		return temp;
	}

	private final boolean isDest(String dest) {
		boolean temp = false;
		if(dest.length() == 0) {
			destEt.setError("Please supply a destination.");
		}
		else {
			temp = true;
		}
		return temp;
	}

	private final boolean isPurp(String purp) {
		boolean temp = false;
		if(purp.length() == 0) {
			purpEt.setError("Please supply a purpose.");
		}
		else {
			temp = true;
		}
		return temp;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Moves focus to the layout container so no text field holds it when the form returns to
		// the foreground.
		mLinearLayout.requestFocus();
		if (adView != null) {
			adView.resume();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press is handled, not key repeats, and returning true stops the
		// default back action from closing the activity. Yes saves through exit, No finishes
		// without saving, and Never mind only closes the dialog.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
			alertbox.setTitle("Save before close?");
			alertbox.setMessage("Would you like to save before closing?");
			alertbox.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
					exit();
				}
			});			
			alertbox.setNeutralButton("Never mind", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {			
				}
			});
			alertbox.setNegativeButton("No", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
					finish();
				}
			});
			alertbox.show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onConfigurationChanged(Configuration cfg) {
		super.onConfigurationChanged(cfg);
	}

	/**
	 * Builds month-day-year with a trailing space, matching getCurrentDate's format; Calendar
	 * months are 0 based, so month 0 shows as 1.
	 */
	private void updateDisplay() {
		mDateDisplay.setText(new StringBuilder()
		// Month is 0 based so add 1
		.append(mMonth + 1).append("-").append(mDay).append("-")
		.append(mYear).append(" "));
	}

	private String getCurrentDate() {
		// get the current date
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		return "" + (mMonth + 1) + "-" + mDay + "-" + mYear + " ";
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Only DATE_DIALOG_ID builds a dialog, seeded from mYear, mMonth and mDay; any other id
		// returns null.
		DatePickerDialog datePickDialog = null; 
		switch (id) {
		case DATE_DIALOG_ID:
			datePickDialog = new DatePickerDialog(this,
					mDateSetListener,
					mYear, mMonth, mDay);
			break;
		}
		return datePickDialog;
	}

	private void saveEntry() {
		// A new connector opens and closes its own database handle, and its constructor also
		// replaces the shared DatabaseConnector instance.
		DatabaseConnector dbConnector = new DatabaseConnector(this);
		dbConnector.open();
		// No extras means a new entry is inserted; otherwise the row with rowID is updated. isEnd
		// has already checked that start and end parse as integers before this runs.
		if (getIntent().getExtras() == null) {
			dbConnector.insertEntry(Integer.parseInt(startEt.getText().toString()),
					Integer.parseInt(endEt.getText().toString()), 
					purpEt.getText().toString(), 
					origEt.getText().toString(), 
					destEt.getText().toString(),
					mDateDisplay.getText().toString());
		} else {
			dbConnector.updateEntry(rowID, Integer.parseInt(startEt.getText().toString()),
					Integer.parseInt(endEt.getText().toString()), 
					purpEt.getText().toString(), 
					origEt.getText().toString(), 
					destEt.getText().toString(), 
					mDateDisplay.getText().toString());
		}
		dbConnector.close();
	}

	private DatePickerDialog.OnDateSetListener mDateSetListener =
			new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, 
				int monthOfYear, int dayOfMonth) {
			// monthOfYear is 0 based like Calendar.MONTH, so it is stored unchanged and
			// updateDisplay adds 1.
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDisplay();
		}
	};
}
