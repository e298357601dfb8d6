/*
 * Holds one saved work and maps it to and from a row of its table. The static names and
 * CREATE_TABLE_SQL define the schema, which DBUtils uses to create the table and to build its
 * queries. The from method reads one row by column name into a new item. Two items are equal when
 * their ids match.
 */
package com.sytelio.datebase;

import android.database.Cursor;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MyWorkItem implements Serializable {
	int id;
	String name;
	String description;
	String videoPath;
	String thumbnail;
	Date createdDate;
	/**
	 * Kept only in memory; it has no column and starts false for every item built by from.
	 */
	boolean isTicked = false;

	static String TABLE_NAME = "TABLE_MYWORK";
	static String COLUMN_ID = "ID";
	static String COLUMN_NAME = "NAME";
	static String COLUMN_DESC = "DESC";
	static String COLUMN_VIDEO = "VIDEO_PATH";
	static String COLUMN_THUMBNAIL = "THUMBNAIL";
	static String COLUMN_CREATEDATE = "CREATEDATE";

	static String CREATE_TABLE_SQL = "CREATE TABLE " + TABLE_NAME + " (" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMN_NAME + " TEXT, " + COLUMN_DESC + " TEXT, " + COLUMN_VIDEO + " TEXT, " + COLUMN_THUMBNAIL + " TEXT, " + COLUMN_CREATEDATE + " INTEGER)";

	/**
	 * Reads whichever row the cursor is on, so the caller must position the cursor first.
	 */
	static MyWorkItem from ( Cursor c ) {
		MyWorkItem item = new MyWorkItem();
		item.id = c.getInt(c.getColumnIndex(COLUMN_ID));
		item.name = c.getString(c.getColumnIndex(COLUMN_NAME));
		item.description = c.getString(c.getColumnIndex(COLUMN_DESC));
		item.videoPath = c.getString(c.getColumnIndex(COLUMN_VIDEO));
		item.thumbnail = c.getString(c.getColumnIndex(COLUMN_THUMBNAIL));

		long milliseconds = c.getLong(c.getColumnIndex(COLUMN_CREATEDATE));
		// Turns the stored epoch milliseconds back into a Date.
		item.createdDate = new Date(milliseconds);

		return item;
	}

	public File getVideoFile () {
		return new File(videoPath);
	}

	public String getVideoPath () {
		return videoPath;
	}

	public int getId () {
		return id;
	}

	public String getName () {
		return name;
	}

	public void setName ( String name ) {
		this.name = name;
	}

	public String getDescription () {
		return description;
	}

	public void setDescription ( String description ) {
		this.description = description;
	}

	public String getThumbnail () {
		return thumbnail;
	}

	public Date getCreatedDate () {
		return createdDate;
	}

	public String getCreateDateText () {
		// Formats in the device's default time zone, for example "2020-01-31 14:05:09"; this
		// throws if createdDate is null.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(createdDate);
	}

	public MyWorkItem() {
	}

	public boolean isTicked () {
		return isTicked;
	}

	public void setTicked ( boolean isTicked ) {
		this.isTicked = isTicked;
	}
	
	@Override
	public boolean equals ( Object o ) {
		if (o instanceof MyWorkItem){
			// Only the id is compared, so a copy with edited name or tick state still counts as
			// equal.
			return this.id == ((MyWorkItem)o).id;
		}
		return false;
	}

	@Override
	public int hashCode () {
		// Uses the id alone, in line with equals.
		return id;
	}
}
