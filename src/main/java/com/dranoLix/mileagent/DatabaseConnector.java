package com.dranoLix.mileagent;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

/**
 * Wraps the "entries" table of the "LogEntries" database. Most methods open the database, do one
 * operation and close it again. The static instance is the last connector built with a Context.
 */
public class DatabaseConnector {
	//constants used in db
	public static final String KEY_ROWID = "_id";
	public static final String KEY_PURP = "purp";
	public static final String KEY_START = "start";
	static final String KEY_END = "end";
	static final String KEY_ORIG= "orig";
	static final String KEY_DEST = "dest";
	static final String KEY_DATE = "date";
	private String exportDBPath;
	private static final String DB_NAME = "LogEntries";
	private SQLiteDatabase database;
	private DatabaseOpenHelper dbOpenHelper;
	private static DatabaseConnector instance;

	/*
	 *  get the most recently created connector
	 */
	public static DatabaseConnector getInstance() {
			return instance;
	}
	
	/**
	 * Leaves dbOpenHelper null and does not set the static instance.
	 */
	public DatabaseConnector(){
		//Default Constructor
		    
	}
	
	//initialize the db
	public DatabaseConnector(Context context) {
		// Schema version 1 is passed to the helper.
		dbOpenHelper = new DatabaseOpenHelper(context, DB_NAME, null, 1);
		instance = this;
	}

	//get a handle to the database
	public SQLiteDatabase getDatabase() throws SQLException {
		return database;
	}

	public void open() throws SQLException {
		database = dbOpenHelper.getWritableDatabase();
	}

	public void close() {
		if (database != null)
			database.close();
	}

	/*
	 * get last entry value to autofill new entry with last end
	 */
	public long getLastStart() {
		// -111 stays the result if no cursor is returned or it holds no row. Callers tell it apart
		// from -1, which marks an unentered end.
		long result = -111;
		open();

		database = dbOpenHelper.getReadableDatabase();

		Cursor c = database
				.rawQuery("SELECT * FROM  entries ", null);
		if (c != null)
		{
			c.moveToFirst();
			if (c.moveToLast())
				result = c.getLong(c.getColumnIndex("end"));
		}
		close();
		c.close();
		return result;
	}

	/*
	 * get up to 5 distinct values of a column for autofill
	 */
	public ArrayList<String> getRecentValues(String column) {
		// Returns the first 5 distinct values in query order, e.g. A,B,A,C,D,E,F gives A,B,C,D,E.
		// Counts are tallied but not returned.
		ArrayList<String> logEntriesArray = getColumnValues(column);   
		ArrayList<String> distinctValues = new ArrayList<String>();      
		ArrayList<Integer> callCountArray = new ArrayList<Integer>();   

		// Return as soon as 5 distinct values are collected
		if (logEntriesArray.size() > 0) {
			int count = 0;
			for (int i = 0; i < logEntriesArray.size(); i++) {

				int index = distinctValues.indexOf(logEntriesArray.get(i));
				if (distinctValues.contains(logEntriesArray.get(i))) {

					// Value is already in the list,
					// so just increase its count in callCountArray.
					count = callCountArray.get(index);
					count++;
					callCountArray.set(index, count);

				} else {

					// Value is not present in the ArrayList
					// so add it to distinctValues with a count of one in callCountArray.
					distinctValues.add(logEntriesArray.get(i));
					callCountArray.add(1);

				}

				if(distinctValues.size() > 4) {
					return distinctValues;
				}
			}
		}
		return distinctValues;
	}

	/*
	 * put every value of a column in an ArrayList
	 */
	public ArrayList<String> getColumnValues(String column) {
		ArrayList<String> values = new ArrayList<String>();

		open();

		database = dbOpenHelper.getReadableDatabase();

		// rawQuery takes one SQL string and its selection arguments.
		Cursor c = database
				.rawQuery("SELECT * FROM  entries ", null);
		try {
			while (c.moveToNext()) {

				// column must name a column of entries, such as "dest" or "purp".
				String value = c.getString(c.getColumnIndex(column));
				values.add(value);

			}
		} finally {
			c.close();
			close();
		}
		return values;
	}

	//get all entries from the database
	public Cursor getAllEntries() {
		open();

		// Newest rows come first because of the _id DESC ordering. Callers use getCount() to check
		// for entries.
		Cursor mCursor = database.query("entries", new String[] { KEY_ROWID,
				KEY_START, KEY_END, KEY_DEST, KEY_PURP, KEY_DATE, KEY_ORIG }, null,
				null, null, null, KEY_ROWID +" DESC");
		if (mCursor != null)
			mCursor.moveToFirst();
		close();
		return mCursor; 
	}

	//add a new entry to the db
	public void insertEntry(int start, int end, String purp, String orig, String dest, String date) {
		ContentValues newCon = new ContentValues();
		newCon.put(KEY_START, start);
		newCon.put(KEY_END, end);
		newCon.put(KEY_PURP, purp);
		newCon.put(KEY_ORIG, orig);
		newCon.put(KEY_DEST, dest);
		newCon.put(KEY_DATE, date);
		open();
		database.insert("entries", null, newCon);
		close();
	}

	/*
	 * sum up start odometer readings
	 */
	public int sumLeft () {

		int total = 0;

		database = dbOpenHelper.getReadableDatabase();

		Cursor c = database
				.rawQuery("SELECT start FROM  entries ", null);
		open();

		if(c != null) {
			try
			{ 
				while (c.moveToNext()) {

					String value = c.getString(0);

					total +=  Integer.parseInt(value);
				}
			}
			finally 
			{
				c.close();
				close();
			}


		}
		return total;
	}

	/*
	 * sum up end odometer readings
	 */	
	public int sumRight () {

		int total = 0;

		open();

		database = dbOpenHelper.getReadableDatabase();

		Cursor c = database
				.rawQuery("SELECT end FROM  entries ", null);	

		if(c != null) {
			try {
				while (c.moveToNext()) {
					String value = c.getString(0);
					total +=  Integer.parseInt(value);
				}
			}
			finally 
			{
				c.close();
				close();
			}
		}
		return total;
	}

	/*
	 * sum up trip mileage by subtracting beginning reading from ending reading
	 */
	public int sumLR () {

		// Example: rows (100,150) and (150,180) give 330 - 250 = 80.
		return sumRight() - sumLeft();
	}
	
	
	//saves the database locally to the "MileAgent" directory
	
	 public boolean copyDatabase() {
		 open();
		 String SDCardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		  File f = new File(SDCardPath + "/" + "MileAgent");
		  if(!f.exists())
		  {
		   f.mkdir();
		  }
		  
	        try (InputStream mInput = new FileInputStream(database.getPath());
	             OutputStream mOutput = new FileOutputStream(SDCardPath + "/" + "MileAgent/" + "backup.db")) {
	            byte[] mBuffer = new byte[1024];
	            int mLength;
	            while ((mLength = mInput.read(mBuffer))>0)
	            {
	                mOutput.write(mBuffer, 0, mLength);
	            }
	            mOutput.flush();
	        }
	        catch (Exception e) {
	        	close();
	            return false;
	        }
	        close();
	        return true;
	    }

	/*
	 * exports the database entries to a readable csv file
	 */
	public void exportTheDB() throws IOException {
		try { 
			File root = Environment.getExternalStorageDirectory();
			File dir = new File(root.getAbsolutePath()+"/MileAgent");
			dir.mkdirs();
			File file = new File(dir, "MileAgentReport.csv");
			int sum = 0;
			FileOutputStream f = new FileOutputStream(file);
			OutputStreamWriter myOutWriter = new OutputStreamWriter(f);

			myOutWriter.append("Start Odometer,End Odometer,Total Trip Distance (in miles),Purpose,Origin,Destination,Date");
			myOutWriter.append("\n");
			open();

			database = dbOpenHelper.getReadableDatabase();

			Cursor c = database
					.rawQuery("SELECT * FROM  entries ", null);
			if (c != null) {
				// With an empty table only the header is written.
				if (c.moveToFirst()) {
					do { 
						int value = 0;
						String valueStart = c.getString(c.getColumnIndex("start"));
						String valueEnd = c.getString(c.getColumnIndex("end"));
						int subtract_val = Integer.parseInt(valueEnd) - Integer.parseInt(valueStart);
						if(subtract_val < 0) {
							value += 0;
						} 
						else {
							value = subtract_val;
						}
						sum += value;
						
						String cPurp = c.getString(c.getColumnIndex(DatabaseConnector.KEY_PURP));
						String fPurp = cPurp.replace(",", "");
						String cOrig = c.getString(c.getColumnIndex(DatabaseConnector.KEY_ORIG));
						String fOrig = cOrig.replace(",", "");
						String cDest = c.getString(c.getColumnIndex(DatabaseConnector.KEY_DEST));
						String fDest = cDest.replace(",", "");
						String cDate = c.getString(c.getColumnIndex(DatabaseConnector.KEY_DATE));
						if(subtract_val<0){
							myOutWriter.append(valueStart +","+valueEnd+","+"Unentered Entry"+","+fPurp+","+fOrig+","+fDest+","+cDate);

							myOutWriter.append("\n");
						}else{
							myOutWriter.append(valueStart +","+valueEnd+","+value+","+fPurp+","+fOrig+","+fDest+","+cDate);

							myOutWriter.append("\n");
						}
					}while(c.moveToNext()); 
					myOutWriter.append("\n");

					myOutWriter.append("Total mileage sum: " + sum + " mile(s)" + ",");
					myOutWriter.append("\n");
					myOutWriter.append("Thank you for choosing MileAgent! Please contact us at feedback@support.example with any feedback!");

				}
				// getExportPath stays null until an export reaches this point.
				this.exportDBPath = file.toString();
				c.close();
				close();
				myOutWriter.close();
				f.close(); 
				
			}	
		} catch (SQLiteException se) {
			Log.e(getClass().getSimpleName(), "Could not create or Open the database");
		} finally {
			close();
		}
	}
	
	public String getExportPath() {
		return exportDBPath;
		
	}

	//updates an existing entry
	public void updateEntry(long id, int start, int end, String purp, String orig, String dest, String date) {
		ContentValues editCon = new ContentValues();
		editCon.put(KEY_START, start);
		editCon.put(KEY_END, end);
		editCon.put(KEY_PURP, purp);
		editCon.put(KEY_ORIG, orig);
		editCon.put(KEY_DEST, dest);
		editCon.put(KEY_DATE, date);
		open(); 
		database.update("entries", editCon, KEY_ROWID + "=" + id, null);
		close();
	}

	//get a single entry with matching id
	public Cursor getOneEntry(long id) {
		// Uses the current database handle without opening it, so the caller must have called
		// open().
		return database.query("entries", null, KEY_ROWID + "=" + id, null, null, null, null);
	}

	//deletes all entries from the db
	public void deleteall() {
		open();
		database.delete("entries", null, null);
		close();
	}

	//deletes the entry with the given id
	public void deleteEntry(long id) {
		open();
		database.delete("entries", KEY_ROWID +"=" + id, null); 
		close();
	}
}
