/*
 * Creates and versions the SQLite file tickets.db, which holds one tickets table with a required
 * ticket text, an enabled integer and a data text.
 */
package hr.velvelor.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBHelper extends SQLiteOpenHelper {

	public static final String TABLE_TICKETS = "tickets";
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_TICKET = "ticket";
	public static final String COLUMN_ENABLED = "enabled";
	public static final String COLUMN_DATA = "data";
	/**
	 * Raising this number makes existing installs run onUpgrade, which erases every stored ticket.
	 */
	private static final int DATABASE_VERSION = 10;
	private static final String DATABASE_NAME = "tickets.db";

	// Database creation sql statement
	private static final String DATABASE_CREATE = "create table "
			+ TABLE_TICKETS + "(" + COLUMN_ID
			+ " integer primary key autoincrement, " + COLUMN_TICKET
			+ " text not null, " + COLUMN_ENABLED + " integer, "
			+ COLUMN_DATA + " text);";

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * This runs when the database file does not exist yet, and again from onUpgrade after the
	 * drop.
	 */
	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(DBHelper.class.getName(),
				"Upgrading database from version " + oldVersion + " to "
						+ newVersion
						+ ", which will destroy all old data");
		// There is no migration: the table is dropped and rebuilt empty whatever oldVersion is, so
		// all saved tickets are lost.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_TICKETS);
		onCreate(db);
	}
}
