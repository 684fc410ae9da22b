/*
 * Shows every stored trip entry in a list backed by a database cursor and lets the user open one
 * in ViewEntry. onCreate sets the custom title, the export dialog, the list and a delayed ad load.
 * onResume rebuilds the list from a fresh cursor each time the screen returns, using the connector
 * that onStart creates; displayListView opens and closes that connector around its query. The
 * inner adapter binds each row by hand and marks trips whose end reading is -1 with a red prompt
 * and a warning icon. The adapter's cursor is closed when it is replaced and when the activity is
 * destroyed.
 */
package com.dranoLix.mileagent;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class EntryList extends Activity {
	
	/**
	 * Set in onCreate and returned by getInstance, so it holds the most recently created EntryList
	 * and is null until one has been created.
	 */
	private static EntryList instance;
	/**
	 * Intent extra key for the selected row id; its value matches the "row_id" key that ViewEntry
	 * reads back.
	 */
	public static final String ROW_ID = "row_id";
	private DatabaseConnector dbHelper;
	private MyCursorAdapter dataAdapter;
	LayoutInflater inflater;
	ImageView thumb_image;
	private AdView adView;
	/**
	 * Shared by every row: getView reassigns these to the views of the row it is building, so
	 * after a layout pass they point at the last row built.
	 */
	private TextView startTxt, endTxt, origTxt, destTxt, purpTxt, dateTxt;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or the window rejects the
		// request; the title layout itself is applied once the content exists.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_main);
		instance = this;
		// A connector is constructed only when getInstance reports none; the new object is not
		// kept here.
		if(DatabaseConnector.getInstance() == null) {
			new DatabaseConnector(this);
	    }
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		String fontPath = "Anja Eliane.ttf";
		TextView txtTitle = (TextView) findViewById(R.id.titleVal);
	    // Loads the title font from the app's assets by file name; createFromAsset throws if the
	    // asset is missing.
	    Typeface tf= Typeface.createFromAsset(getAssets(), fontPath);
	    txtTitle.setTypeface(tf);
	    txtTitle.setTextSize(35);
        Button exportToPro = (Button) findViewById(R.id.exportToPro);
		exportToPro.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
        		AlertDialog.Builder alert = new AlertDialog.Builder(EntryList.this);

        	    alert.setTitle("Exporting to Pro version");
        	    alert.setMessage("Exporting current database is only necessary if you have upgraded to the Pro version. With the pro version you can easily import the entries from the lite version so you don't lose your entries.");

        	    alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
        	        public void onClick(DialogInterface dialog, int button) {
        	        	// The boolean from copyDatabase alone decides which toast the user sees;
        	        	// neither outcome does anything else.
        	        	if(DatabaseConnector.getInstance().copyDatabase()){
        	            	Toast.makeText(getApplicationContext(), "Export successful", Toast.LENGTH_LONG).show();
        	        	}else{
        	            	Toast.makeText(getApplicationContext(), "Export unsuccessful. Please contact support in regards to your problem at support@mail.example", Toast.LENGTH_LONG).show();
        	        	}
        	        }
        	    });
        	
        	    // A null listener makes Cancel simply dismiss the dialog; show() builds and
        	    // displays it in one step.
        	    alert.setNegativeButton(R.string.cancel_btn, null).show();

            }
        });
		// The list's own connector; displayListView opens it again itself, so this open and the
		// close after it only bracket the first list build.
		dbHelper = new DatabaseConnector(this);
        dbHelper.open();
     
        displayListView();
        dbHelper.close();
     
        //admob
        // Look up the AdView as a resource and load a request.
        int currApiVersion = Build.VERSION.SDK_INT;
        
        adView = (AdView)this.findViewById(R.id.adViewGoogle);
        // Ads load only on API levels above FROYO; on older devices adView becomes null, so
        // onResume, onPause and onDestroy skip every ad call.
        if(currApiVersion>Build.VERSION_CODES.FROYO){
        	
	        // This puts the AD on the view so it can be seen
	        Handler handler = new Handler() { 
	        	    // Runs on the main thread about 200 ms after the empty message is sent below,
	        	    // so the request is built after the layout is set; emulators are registered as
	        	    // test devices.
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
	
	public static EntryList getInstance(){
		return instance;
	}
	
	@SuppressWarnings("deprecation")
	private void displayListView() {
         
        // Open the database and fetch all entries
        dbHelper.open();
        // Each call fetches a fresh cursor over all entries; the new adapter takes it over after
        // the previous adapter's cursor is closed.
        Cursor cursor = dbHelper.getAllEntries();
        // the desired columns to be bound
        String[] columns = new String[] {
        		"start",
        		"end",
        		"orig",
        		"dest",
        		"purp",
        		"date"
        };
         
        // the XML defined views which the data will be bound to
        int[] to = new int[] { 
        		R.id.startVal, 
        		R.id.endVal,
        		R.id.destVal,
        		R.id.purpVal,
        		R.id.dateVal,
        		
        };
        
         
        // create the adapter using the cursor pointing to the desired data 
        //as well as the layout information; the previous one's cursor is closed
        if (dataAdapter != null) dataAdapter.getCursor().close();
        // Flags 0 registers no content observer, so the list changes only when it is rebuilt here,
        // as onResume does.
        dataAdapter = new MyCursorAdapter(this, R.layout.entry_info, cursor, columns, to, 0 );
        
        ListView listView = (ListView) findViewById(R.id.listView1);
       
        // Assign adapter to ListView
        listView.setAdapter(dataAdapter);
         
         
        // With a cursor adapter the id argument is the row's _id column value; it is passed on as
        // the ROW_ID extra so ViewEntry can load that single entry.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> listView, View view, 
                int position, long id) {
                Intent viewCon = new Intent(EntryList.this, ViewEntry.class);
                viewCon.putExtra(ROW_ID, id);
                startActivity(viewCon);
            }
        });
        
        
       
        dbHelper.close();
    }
	
	
	 /**
	  * Binds each entry row manually in getView rather than relying on the column-to-view mapping,
	  * and gives unfinished trips their own view type.
	  */
	 private class MyCursorAdapter extends SimpleCursorAdapter {
		 private Cursor cursor;
		 	private Context context;
		    @SuppressLint("NewApi")
			public MyCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
		        super(context, layout, c, from, to, flags);
		       this.cursor = c;
		       this.context = context;
		    }

		    /**
		     * Moves the shared cursor to the row and reads its end value. A value of -1 returns
		     * type -1, which equals AdapterView.ITEM_VIEW_TYPE_IGNORE, so those rows are never
		     * recycled and their red text and warning icon are never reused as convertView for a
		     * finished trip.
		     */
		    @Override
		    public int getItemViewType(int position) {
		      cursor.moveToPosition(position);
		      int end = cursor.getColumnIndex ("end");
		      int endVal = cursor.getInt(end);
		      if (endVal != -1) {
		          return super.getItemViewType(position);
		      } else {
		          return -1;
		      }
		    }
		    @Override
		    public View getView(int position, View convertView, ViewGroup parent){
		        // The superclass inflates or reuses the row view and moves the cursor to this
		        // position, so the reads below come from this row.
		        View view = super.getView(position, convertView, parent);
		       
		       
		        thumb_image = (ImageView) view.findViewById(R.id.list_image);
		        startTxt = (TextView) view.findViewById(R.id.startVal);
		        endTxt = (TextView) view.findViewById(R.id.endVal);
		        origTxt = (TextView) view.findViewById(R.id.origVal);
		        destTxt = (TextView) view.findViewById(R.id.destVal);
		        purpTxt = (TextView) view.findViewById(R.id.purpVal);
		        dateTxt = (TextView) view.findViewById(R.id.dateVal);

		        dbHelper.open();
		        int start = cursor.getColumnIndex ("start");
			    int end = cursor.getColumnIndex ("end");
			    int orig = cursor.getColumnIndex ("orig");     
			    int dest = cursor.getColumnIndex ("dest");
			    int purp = cursor.getColumnIndex ("purp");
			    int date = cursor.getColumnIndex ("date");
		        // The end column is read as text and parsed; text that is not an integer makes
		        // parseInt throw and the row cannot be drawn. For example, "-1" takes the first
		        // branch and "12345" takes the else branch.
		        String endVal = cursor.getString(end);
		        // an end reading of -1 marks an unfinished trip
		        if(Integer.parseInt(endVal)==-1)
		        {
			         // Unfinished trip: every other field is shown as stored, but the end field
			         // gets a red prompt and the thumbnail a warning icon in place of the -1.
			         startTxt.setText(cursor.getString(start));
			         endTxt.setText("Enter end odometer!");
			         endTxt.setTextColor(Color.RED);
			         thumb_image.setImageResource(R.drawable.ic_action_warning);
			         origTxt.setText(cursor.getString(orig));
			         destTxt.setText(cursor.getString(dest));
			         purpTxt.setText(cursor.getString(purp));
			         dateTxt.setText(cursor.getString(date));
		        }
		        else{
		        	// Finished trip: every field is copied from the cursor as text, including the
		        	// end reading.
		        	startTxt.setText(cursor.getString(start));
			        endTxt.setText(cursor.getString(end));
			        origTxt.setText(cursor.getString(orig));
			        destTxt.setText(cursor.getString(dest));
			        purpTxt.setText(cursor.getString(purp));
			        dateTxt.setText(cursor.getString(date));
		        }
		       
		        dbHelper.close();
		       
		        return view;
		        
		    }
		
		}
	
	
	

 
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    return super.onCreateOptionsMenu(menu);
	}
  
	@Override
	public void onConfigurationChanged(Configuration cfg) {
	super.onConfigurationChanged(cfg);
	}
   

    @Override
    public void onStart() {
        super.onStart();
        // A new connector is made on every start, before onResume uses it through displayListView.
        dbHelper= new DatabaseConnector(this);
        
    }
 
	
    
    @Override
    public void onResume(){
      super.onResume();
      // Rebuilds the list whenever the screen returns, so entries added, edited or deleted on
      // other screens appear; the old cursor is closed inside displayListView.
      displayListView();
      dbHelper.close();
      if (adView != null) {
          adView.resume();
      }
    }
    

    
    @Override
    public void onPause(){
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
      // Closes the cursor the adapter still holds; cursors it replaced were already closed in
      // displayListView.
      if (dataAdapter != null) dataAdapter.getCursor().close();
      super.onDestroy();
    }
   
    @Override
    public void onStop() {
        super.onStop();
      
        
    }
	
	
	
	
}
