/*
 * Stores saved video works in one SQLite table whose schema and row mapping live in MyWorkItem.
 * Each public method opens its own database handle and closes it before returning. Paged reads
 * order rows by ID. They delete any row whose video file is gone and then read the same page
 * again, so a page holds only rows with existing files. Failures are logged and reported as false
 * or null rather than thrown.
 */
package com.sytelio.datebase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class DBUtils extends SQLiteOpenHelper {
	
	/**
	 * Default number of rows per page for the one- and zero-argument list calls.
	 */
	public static final int PAGE_SIZE = 5;
	
	static String DATABASE_NAME = "db_arefile";
	static int DATABASE_VERSION = 1;
	
	static String TAG = DBUtils.class.getName();

	public DBUtils ( Context context ) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Runs only when the database file is first created, building the single table.
	 */
	@Override
	public void onCreate ( SQLiteDatabase db ) { // call when create a database
													// first time
		db.execSQL(MyWorkItem.CREATE_TABLE_SQL);
	}

	@Override
	public void onUpgrade ( SQLiteDatabase db, int oldVersion, int newVersion ) {

	}

	// INSERT
	public boolean insertMyWork ( String name, String description, String videoPath, String thumbnail ) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put(MyWorkItem.COLUMN_NAME, name);
		contentValues.put(MyWorkItem.COLUMN_DESC, description);
		contentValues.put(MyWorkItem.COLUMN_VIDEO, videoPath);
		contentValues.put(MyWorkItem.COLUMN_THUMBNAIL, thumbnail);
		Date date = new Date();
		long milliseconds = date.getTime();
		// Creation time is stored as epoch milliseconds in the INTEGER column; MyWorkItem.from
		// turns it back into a Date.
		contentValues.put(MyWorkItem.COLUMN_CREATEDATE, milliseconds);

		try {
			// insert reports errors by returning -1 rather than throwing.
			return db.insert(MyWorkItem.TABLE_NAME, null, contentValues) != -1;
		} catch (Exception e) {
			Log.d(TAG, "insert my work fail", e);
			return false;
		} finally {
			db.close();
		}
	}

	// GET FIRST PAGE
	public ArrayList<MyWorkItem> getMyWorkList () {
		return getMyWorkList(1);
	}

	// GET PAGE WITH DEFAULT PAGE SIZE
	public ArrayList<MyWorkItem> getMyWorkList (int pageIndex ) {
		return getMyWorkList(pageIndex, PAGE_SIZE);
	}

	// GET PAGE WITH OFFSET AND LIMIT; entries whose video file is gone are deleted
	
	public ArrayList<MyWorkItem> getMyWorkList (int pageIndex, int pageSize ) {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = null;
		ArrayList<MyWorkItem> arr = new ArrayList<MyWorkItem>();
		ArrayList<Integer> deleteGarbageList = new ArrayList<Integer>();
		
		String offsetStr = "";
		// Pages are 1-based: with pageIndex 3 and pageSize 5 the offset is 10, giving the 11th to
		// 15th rows by ID. A pageIndex of 1 or less gets no offset.
		if (pageIndex>1){
			offsetStr = " OFFSET " + (pageIndex-1) * pageSize;
		} else {
			offsetStr = "";
		}
		
		// IDs come from AUTOINCREMENT, so ID order is insertion order.
		String query = "SELECT * FROM " + MyWorkItem.TABLE_NAME + " ORDER BY " + MyWorkItem.COLUMN_ID + " LIMIT " + pageSize + offsetStr;
		try {
			c = db.rawQuery(query, null);
			if ( c != null ) {
				while (c.moveToNext()) {
					MyWorkItem item = MyWorkItem.from(c);
					// Rows whose video file no longer exists are left out and queued for deletion.
					if ( (new File(item.videoPath)).exists() )
						arr.add(item);
					else
						deleteGarbageList.add(item.id);
				}
			}
		} catch (Exception e) {
			Log.d(TAG, "get my work list fail", e);
		} finally {
			if ( c != null ) {

				c.close();
				c = null;
			}
			db.close();
		}
		// Deletion waits until the read handle is closed. Each deleteMyWork call opens and closes
		// its own writable handle. The later rows then move up, so the page is read again.
		if (deleteGarbageList.size()>0){
			boolean deleted = false;
			for(Integer integer:deleteGarbageList){
				// The |= makes a single successful delete enough to trigger the reread.
				deleted |= deleteMyWork(integer);
			}
			// Each reread runs the same cleanup, so it repeats until a pass finds no missing files
			// or every delete fails.
			if (deleted) return getMyWorkList(pageIndex, pageSize);
		}
		Log.d(TAG, "getMyWorkList: "+arr.size());
		return arr;
	}

	// DELETE
	public boolean deleteMyWork ( int id ) {
		SQLiteDatabase db = this.getWritableDatabase();

		try {
			// Succeeds even when no row has this id, because the affected-row count is not
			// checked.
			db.delete(MyWorkItem.TABLE_NAME, MyWorkItem.COLUMN_ID + " = " + id, null);
			return true;
		} catch (Exception e) {
			Log.d(TAG, "delete my work fail", e);
			return false;
		} finally {
			db.close();
		}
	}

	// GET ONE
	public MyWorkItem getMyWork ( int id ) {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = null;
		MyWorkItem item = null;

		ContentValues contentValues = new ContentValues();
		contentValues.put(MyWorkItem.COLUMN_ID, id);

		String query = "SELECT * FROM " + MyWorkItem.TABLE_NAME + " WHERE " + MyWorkItem.COLUMN_ID + " = " + id;
		try {
			c = db.rawQuery(query, null);
			// When no row matches, from reads past the empty cursor and throws; the catch leaves
			// item null.
			if ( c != null ) c.moveToFirst();
			item = MyWorkItem.from(c);

		} catch (Exception e) {
			Log.d(TAG, "get my work fail", e);
		} finally {
			if ( c != null ) {
				c.close();
				c = null;
			}
			db.close();
		}
		return item;
	}

	// update my work
	public MyWorkItem updateMyWork ( int id, String title, String description ) {

		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues contentValues = new ContentValues();
		contentValues.put(MyWorkItem.COLUMN_NAME, title);
		contentValues.put(MyWorkItem.COLUMN_DESC, description);
		try {
			db.update(MyWorkItem.TABLE_NAME, contentValues, MyWorkItem.COLUMN_ID + " = " + id, null);
			// Returns the row as reread after the update, or null if the update or the reread
			// fails.
			return getMyWork(id);
		} catch (Exception e) {
			Log.d(TAG, "update my work fail", e);
			return null;
		} finally {
			db.close();
		}
	}
}
