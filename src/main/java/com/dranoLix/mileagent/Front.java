/*
 * Home screen that routes to adding an entry, to the entry list and to help, and offers resetting
 * the log, emailing it as a CSV and copying the database. onCreate starts crash reporting, sets
 * the custom title and wires the five image buttons to the single onClick switch. Static flags
 * record which screen was launched from here, and the application context is kept in a static
 * field; static getters expose all three. Ads load after a short delay on API levels above FROYO
 * and follow the activity's resume, pause and destroy.
 */
package com.dranoLix.mileagent;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Front extends Activity implements View.OnClickListener {
	private DatabaseConnector dbConnector;
	/**
	 * Application context saved in onCreate and returned by getAppContext; it is null until a
	 * Front has been created.
	 */
	private static Context appContext;
	private AdView adView;
	/**
	 * Both flags are reset to false in each onCreate and set to true only by their matching
	 * button, so each stays true until the next Front is created.
	 */
	private static boolean isEdit;
	private static boolean isEntryList;
	
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crash reporting is started before the layout and database setup, so it is already
        // running during them.
        Crashlytics.start(this);
        // Must come before setContentView, because window features cannot be requested once
        // content is added; the title layout is applied afterwards.
        this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_front);
        appContext=getApplicationContext();
        dbConnector = new DatabaseConnector(this);
        isEdit = false;
		isEntryList = false;
        
        if(DatabaseConnector.getInstance()==null){
        	new DatabaseConnector(this);
        }
       
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		String fontPath = "Anja Eliane.ttf";
		TextView txtTitle = (TextView) findViewById(R.id.titleVal);
	    Typeface tf= Typeface.createFromAsset(getAssets(), fontPath);
	    txtTitle.setTypeface(tf);
	    txtTitle.setTextSize(35);
        ImageButton addEntry = (ImageButton) findViewById(R.id.EditEntry);
        addEntry.setOnClickListener(this);
        ImageButton viewEntries = (ImageButton) findViewById(R.id.viewEntries);
        viewEntries.setOnClickListener(this);
        ImageButton helpBut = (ImageButton) findViewById(R.id.helpBut);
        helpBut.setOnClickListener(this);
        ImageButton emailIt = (ImageButton) findViewById(R.id.emailLog);
        emailIt.setOnClickListener(this);
        ImageButton resetLog = (ImageButton) findViewById(R.id.delBut);
		resetLog.setOnClickListener(this);
		//admob
        // Look up the AdView as a resource and load a request.
        int currApiVersion = Build.VERSION.SDK_INT;
        
        
        adView = (AdView)this.findViewById(R.id.adViewGoogle);
        // Only API levels above FROYO get ads; otherwise adView is nulled, and every lifecycle
        // method below checks for null before touching it.
        if(currApiVersion>Build.VERSION_CODES.FROYO){
	        // This puts the AD on the view so it can be seen
	        Handler handler = new Handler() { 
	        	    // Fires on the main thread about 200 ms after onCreate sends the empty
	        	    // message; emulators are registered as test devices, so they receive test ads.
	        	    public void handleMessage(Message msg) { 
		        		 // Create an ad request. Check logcat output for the hashed device ID to
		                // get test ads on a physical device.
		        	        AdRequest adRequest = new AdRequest.Builder()
		        	        .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
		                        .build();

		        	        // Start loading the ad in the background.
		        	        adView.loadAd(adRequest);
		            	super.handleMessage(msg); 
	        	    } 
	        }; 
	        if (handler != null) 
	           handler.sendEmptyMessageDelayed(0, 200); 
		}else{
			adView=null;
		}
	}
     
    public static Context getAppContext() {
    	return appContext;
    	}
    /**
     * Asks for confirmation first: only the delete button calls deleteall on the shared connector,
     * and Cancel just closes the dialog.
     */
    private void deleteAll() {
		    AlertDialog.Builder alert = new AlertDialog.Builder(this);
		
		    alert.setTitle(R.string.confirmTitle);
		    alert.setMessage(R.string.confirmResetMessage);
		
		    alert.setPositiveButton(R.string.delete_btn, new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int button) {
		        	DatabaseConnector.getInstance().deleteall();	 
		        }
		    });
		
		    alert.setNegativeButton(R.string.cancel_btn, null).show();
    }

	@Override
	public void onClick(View v) {
	    // Dispatches on the clicked view's id; all five buttons share this listener, and an id
	    // that is not listed does nothing.
	    switch(v.getId()) {
	    case R.id.EditEntry:
	    	// The flag is set before the activity is launched, so isEdit() already returns true
	    	// while AddEditEntry starts.
	    	isEdit = true;
			startActivity(new Intent(this, AddEditEntry.class));
	        break;
	    case R.id.viewEntries:
	    	isEntryList = true;
			startActivity(new Intent(this, EntryList.class));
	        break;	
	    case R.id.emailLog:
	    	emailLog();
	        break;	  
	    case R.id.delBut:
	    	deleteAll();
	    break;    
	    case R.id.helpBut:
	    	AboutDialog helpDialog = new AboutDialog(this);
			helpDialog.setTitle("MileAgent Help (Ver 1.0.6)");
			helpDialog.show();
	        break;
	    }

	}
	
	/**
	 * Writes the export in the background while a progress dialog shows, then offers the file
	 * through a chooser to any app that accepts ACTION_SEND.
	 */
	private void emailLog(){
    	new AsyncTask<Object, Object, Object>(){
			private ProgressDialog dialog;
			// Runs on the main thread before doInBackground, so the dialog is already showing
			// while the export runs.
			protected void onPreExecute() {
				dialog = new ProgressDialog(Front.this);
				dialog.setMessage("Please wait");
				dialog.show();
			} 
			@Override
			protected Object doInBackground(Object... params) {
				try {
					// An IOException is handed to onPostExecute, which tells the user and opens
					// no chooser.
					DatabaseConnector.getInstance().exportTheDB();
				} catch (IOException e) {
					e.printStackTrace();
					return e;
				}
				return null;
			}
	    	// Runs on the main thread. A non-null result is the IOException returned from
	    	// doInBackground, so a failure stops here after the dialog is dismissed and a toast is
	    	// shown.
	    	protected void onPostExecute(Object result) {
				  if (result != null) {
					  dialog.dismiss();
					  Toast.makeText(getApplicationContext(), "Export unsuccessful", Toast.LENGTH_LONG).show();
					  return;
				  }
				  // After a successful export the file path comes from the connector, and the file
				  // is attached as a file Uri stream.
				  File f= new File(DatabaseConnector.getInstance().getExportPath());
				 
				  Calendar cal = Calendar.getInstance();
				  // The subject carries the current date as two-digit month, two-digit day and
				  // four-digit year, so reports sent on different days have different subjects.
				  SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy");
				  String timeStamp = sdf.format(cal.getTime());

				  Intent sendIntent = new Intent(Intent.ACTION_SEND);
			      sendIntent.setType("text/csv");
			      sendIntent.putExtra(Intent.EXTRA_SUBJECT, "MileAgent Report " + timeStamp);
			      sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
			      sendIntent.putExtra(Intent.EXTRA_TEXT, "The attached CSV attachment can be opened in your favorite spreadsheet application. \n \n \n ");
			      Front.this.startActivity(Intent.createChooser(sendIntent, "Email:"));
			      // Dismissed only if it is still showing, since launching the chooser does not
			      // close it.
			      if(dialog.isShowing()) {
							dialog.dismiss();
					}
			  }
	    }.execute((Object[]) null);

		
    }
	
	
	 @Override
	    public void onStart() {
	        super.onStart();

	    }
	    
	    @Override
	    public void onStop() {
	        super.onStop();
	     
	    }

	    @Override
	    public void onResume() {
	      super.onResume();
	      if (adView != null) {
	          adView.resume();
	      }
	    }
	    
	    @Override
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
	
	  
	    /**
	     * Returns the flag set in onClick; it is false after each onCreate until the matching
	     * button is pressed.
	     */
	    public static boolean isEdit(){
	    	return isEdit;
	    }
	    public static boolean isEntryList(){
	    	return isEntryList;
	    }
	
	    @Override
	    public boolean onCreateOptionsMenu(Menu menu) {
	        getMenuInflater().inflate(R.menu.menu, menu);
	        return true;
	    }

	    @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	        // Handle item selection
	        switch (item.getItemId()) {
	              
	            // Same confirmation and copy as the export button in EntryList; the toast reflects
	            // only the boolean from copyDatabase.
	            case R.id.export_menu_item:
	            	AlertDialog.Builder alert = new AlertDialog.Builder(this);

	        	    alert.setTitle("Exporting to Pro version");
	        	    alert.setMessage("Exporting current database is only necessary if you have upgraded to the Pro version. With the pro version you can easily import the entries from the lite version so you don't lose your entries.");

	        	    alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
	        	        public void onClick(DialogInterface dialog, int button) {
	        	        	if(DatabaseConnector.getInstance().copyDatabase()){
	        	            	Toast.makeText(getApplicationContext(), "Export successful", Toast.LENGTH_LONG).show();
	        	        	}else{
	        	            	Toast.makeText(getApplicationContext(), "Export unsuccessful. Please contact support in regards to your problem at support@mail.example", Toast.LENGTH_LONG).show();
	        	        	}
	        	        }
	        	    });
	        	
	        	    alert.setNegativeButton(R.string.cancel_btn, null).show();
	                return true;
	            // This item opens the help dialog, just like the help button. Returning true marks
	            // an item as handled; any other item returns false.
	            case R.id.exit_menu_item:
	            	AboutDialog helpDialog = new AboutDialog(this);
	        		helpDialog.setTitle("MileAgent Help (Ver 1.0.6)");
	        		helpDialog.show();
	                return true;
	                
	            default:
	                return false;
	        }
	    }
}
