/*
 * Shows one stored trip entry, chosen by the row_id extra, and lets the user edit or delete it.
 * The entry is queried again in a background task on every onResume, so changes made in the editor
 * appear when the user returns. The edit actions pass the field texts currently displayed to
 * AddEditEntry. Delete asks for confirmation, removes the row in the background and then finishes
 * the screen. An end reading of -1 puts an error on that field, and tapping it opens the editor
 * with the end left blank.
 */
package com.dranoLix.mileagent;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class ViewEntry extends Activity {
	
	/**
	 * Id of the displayed entry. It is read once in onCreate and used for the query, the delete
	 * and the edit extras.
	 */
	private long rowID;
	private TextView startTv, endTv, purpTv, origTv, destTv, dateTv, distTv;
	private Button deleteBut, editBut;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.view_entry);
		if(DatabaseConnector.getInstance() == null) {
			new DatabaseConnector(this);
	    }
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		String fontPath = "Anja Eliane.ttf";
		TextView txtTitle = (TextView) findViewById(R.id.titleVal);
	    Typeface tf= Typeface.createFromAsset(getAssets(), fontPath);
	    txtTitle.setTypeface(tf);
	    txtTitle.setTextSize(35);
        // The views are looked up before any listener or the load task can touch them; onResume
        // runs after onCreate and relies on these fields being set.
        setUpViews();
        
		// getExtras returns null when the launching intent carries no extras, and this line then
		// throws; a Bundle without row_id gives 0.
		Bundle extras = getIntent().getExtras();
		rowID=extras.getLong("row_id");
		deleteBut = (Button) findViewById(R.id.deleteButton);
		editBut = (Button) findViewById(R.id.editButton);
		deleteBut.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
		    		deleteEntry();
	        }
	    });
		
		editBut.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	
	        	// The editor receives the texts currently shown rather than a fresh query, so it
	        	// gets whatever LoadEntries last displayed, including -1 for an unfinished end.
	        	Intent addEdit = new Intent(ViewEntry.this, AddEditEntry.class);
     	        // pass the selected entry's data as extras with the Intent 
     	        addEdit.putExtra("row_id", rowID);
    	        addEdit.putExtra("start", startTv.getText());
    	        addEdit.putExtra("end", endTv.getText());
    	        addEdit.putExtra("purp", purpTv.getText());
    	        addEdit.putExtra("orig", origTv.getText());
     	       	addEdit.putExtra("dest", destTv.getText());
     	       	addEdit.putExtra("date", dateTv.getText());
     	        startActivity(addEdit);
	    		
	        }
	    });
	}
	
	/**
	 * Each lookup must match an id in the view_entry layout; otherwise the field stays null and
	 * the first setText on it throws.
	 */
	private void setUpViews() {
		startTv = (TextView) findViewById(R.id.startText); 
        endTv = (TextView) findViewById(R.id.endText);
        purpTv = (TextView) findViewById(R.id.purpText);
        origTv = (TextView) findViewById(R.id.origText);
        destTv = (TextView) findViewById(R.id.destText);
        dateTv = (TextView) findViewById(R.id.DateField);
        distTv = (TextView) findViewById(R.id.distanceView);

   
	}
	
	/**
	 * Reloads the entry on every resume, including the first one after onCreate, so edits made in
	 * AddEditEntry are displayed when the user comes back.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		//Doing query in bg instead of UI thread
		new LoadEntries().execute(rowID);
	
		
	   
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
	super.onCreateOptionsMenu(menu);
	MenuInflater inflater = getMenuInflater();
	inflater.inflate(R.menu.view_entries_menu, menu);
	return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		
		// Starts as true so both handled items return true; any other item returns the superclass
		// result.
		boolean itemSelected = true;
		if (item.getItemId() == R.id.editItem)
		{
			
			// create a new Intent to edit the entry
			Intent addEdit = new Intent(ViewEntry.this, AddEditEntry.class);
		     	// pass the selected entry's data as extras with the Intent 
		     	addEdit.putExtra("row_id", rowID);
		        addEdit.putExtra("start", startTv.getText());
		        addEdit.putExtra("end", endTv.getText());
		        addEdit.putExtra("purp", purpTv.getText());
		        addEdit.putExtra("orig", origTv.getText());
		       	addEdit.putExtra("dest", destTv.getText());
		       	addEdit.putExtra("date", dateTv.getText());
		        startActivity(addEdit);
		}
		else if (item.getItemId() == R.id.deleteItem)
		{
			deleteEntry();
		} else{
			itemSelected = super.onOptionsItemSelected(item);
		}
		return itemSelected;
		}
	
	// delete the entry after confirmation
	private void deleteEntry()
	{
	    // The row is deleted only after the user confirms with the delete button; Cancel dismisses
	    // the dialog with no change.
	    AlertDialog.Builder alert = new AlertDialog.Builder(this);
	
	    alert.setTitle(R.string.confirmTitle);
	    alert.setMessage(R.string.confirmMessage);
	
	    alert.setPositiveButton(R.string.delete_btn, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int button) {
	        	// A fresh connector is built on the main thread for the delete. The task runs
	        	// deleteEntry in the background and then finishes this screen, returning to the
	        	// previous one.
	        	final DatabaseConnector dbConnector = new DatabaseConnector(ViewEntry.this);
	        	AsyncTask<Long, Object, Object> deleteTask =
	        			new AsyncTask<Long, Object, Object>()
	        			{
	        				@Override
	        				protected Object doInBackground(Long... params)
	        				{
	        					dbConnector.deleteEntry(params[0]);
	        			    
	        					return null;
	        				}
	        				@Override
	        				protected void onPostExecute(Object result)
	        				{
	        					finish();
	        				}
	        			}; // end new AsyncTask
	        	
	        	deleteTask.execute(new Long[] { rowID });
	        }
	        
	    });
	    
	    alert.setNegativeButton(R.string.cancel_btn, null).show();
	}
		
	// performs database query outside GUI thread
	private class LoadEntries extends AsyncTask<Long, Object, Cursor>
	{
		
		/**
		 * This field initializer runs when onResume creates the task on the main thread, so each
		 * load uses its own connector.
		 */
		DatabaseConnector dbConnector = new
				DatabaseConnector(ViewEntry.this);
		@Override
		protected Cursor doInBackground(Long... params)
		{
			
			dbConnector.open();
			// Opens the connector on the worker thread and returns a cursor for the single row;
			// onPostExecute reads it on the main thread.
			return dbConnector.getOneEntry(params[0]);
		}
		// use the Cursor returned from the doInBackground method
		@Override
		protected void onPostExecute(Cursor result)
		{
			super.onPostExecute(result);
			// If the connector holds a database that is no longer open, it is reopened before the
			// cursor is read.
			if(dbConnector.getDatabase()!=null){
		    	 if(!dbConnector.getDatabase().isOpen()){
		    		 dbConnector.open();
		    	 }
		     }
			// An empty cursor, such as one for a row deleted elsewhere, leaves the views
			// unchanged; the cursor is still closed below.
			if(result.getCount() > 0){
			    result.moveToFirst();
			    
			    // get the column index for each data item
		        int startIndex = result.getColumnIndex("start"); 
		        int endIndex = result.getColumnIndex("end");
		        int purpIndex = result.getColumnIndex("purp");
		        int origIndex = result.getColumnIndex("orig");
		       	int destIndex = result.getColumnIndex("dest");
		       	int dateIndex = result.getColumnIndex("date");

		        // fill TextViews with the retrieved data
		        startTv.setText(result.getString(startIndex));
		        endTv.setText(result.getString(endIndex));
		        // An end text of -1 shows an error and makes the field open the editor with an
		        // empty end, so the user can type the missing reading.
		        if(Integer.parseInt(endTv.getText().toString())==-1){
		          endTv.setError("Enter end odometer reading");
		          endTv.setOnClickListener(new View.OnClickListener() {
				        @Override
				        public void onClick(View v) {
				        	Intent addEdit = new Intent(ViewEntry.this, AddEditEntry.class);
			     	        // pass the selected entry's data as extras with the Intent 
			     	        addEdit.putExtra("row_id", rowID);
			    	        addEdit.putExtra("start", startTv.getText());
			    	        addEdit.putExtra("end", "");
			    	        addEdit.putExtra("purp", purpTv.getText());
			    	        addEdit.putExtra("orig", origTv.getText());
			     	       	addEdit.putExtra("dest", destTv.getText());
			     	       	addEdit.putExtra("date", dateTv.getText());
			     	        startActivity(addEdit);
				        }
				    });
		        } else {
		          // a trip finished in the editor is reloaded here, so the prompt goes
		          endTv.setError(null);
		          endTv.setOnClickListener(null);
		        }
		        purpTv.setText(result.getString(purpIndex));
		        origTv.setText(result.getString(origIndex));
		       	destTv.setText(result.getString(destIndex));
		       	dateTv.setText(result.getString(dateIndex));
		       	// Distance is end minus start: a start of 12000 and an end of 12045 give 45. An
		       	// unfinished trip shows 0 rather than -1 minus the start.
		       	if(Integer.parseInt(endTv.getText().toString())==-1){
		       		 distTv.setText("0");
		       	}else{
		       	distTv.setText(""+(Integer.parseInt(result.getString(endIndex))-Integer.parseInt(result.getString(startIndex))));
		       	}
			}	
			result.close(); // release the Cursor's resources
			// The connector is closed only if its database is open, and only after the cursor has
			// been released.
			if(dbConnector.getDatabase()!=null){
		    	 if(dbConnector.getDatabase().isOpen()){
		    		 dbConnector.close();
		    	 }
		   }
		} } 
}
