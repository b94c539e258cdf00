/*
 * Reads and writes Ticket rows of DBHelper's tickets table. open() must come before any other
 * call, and close() ends the session.
 */
package hr.velvelor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import hr.velvelor.model.Ticket;

import java.util.ArrayList;
import java.util.List;

public class TicketDataSource {

	/**
	 * The order here is the read order: query() takes the cursor's columns by index 0 to 3 as id,
	 * ticket code, enabled flag and data.
	 */
	private static final String[] ALL_COLUMNS = { DBHelper.COLUMN_ID, DBHelper.COLUMN_TICKET,
			DBHelper.COLUMN_ENABLED, DBHelper.COLUMN_DATA };
	private static final String WHERE_ID = DBHelper.COLUMN_ID + " = ?";

	private final DBHelper dbHelper;
	private SQLiteDatabase database;

	public TicketDataSource(Context context) {
		dbHelper = new DBHelper(context);
	}

	public void open() {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}

	/**
	 * The channel goes into the ticket column, and enabled is stored as 1 or 0, which
	 * Ticket.isEnabled reads back as true for any nonzero value.
	 */
	public void createTicket(String channel, boolean enabled, String data) {
		ContentValues values = new ContentValues();
		values.put(DBHelper.COLUMN_TICKET, channel);
		values.put(DBHelper.COLUMN_ENABLED, enabled ? 1 : 0);
		values.put(DBHelper.COLUMN_DATA, data);
		database.insert(DBHelper.TABLE_TICKETS, null, values);
	}

	/**
	 * Rewrites all three value columns of the row whose id is ticket.getId(); the id is never
	 * changed, and an id with no row updates nothing.
	 */
	public void updateTicket(Ticket ticket) {
		ContentValues values = new ContentValues();
		values.put(DBHelper.COLUMN_TICKET, ticket.getTicketCode());
		values.put(DBHelper.COLUMN_ENABLED, ticket.isEnabled() ? 1 : 0);
		values.put(DBHelper.COLUMN_DATA, ticket.getData());
		database.update(DBHelper.TABLE_TICKETS, values, WHERE_ID, idArgs(ticket));
	}

	/**
	 * Matches on id only, so the code and data held by the Ticket play no part.
	 */
	public void deleteTicket(Ticket ticket) {
		database.delete(DBHelper.TABLE_TICKETS, WHERE_ID, idArgs(ticket));
	}

	public List<Ticket> getAllTickets() {
		return query(null, null);
	}

	/**
	 * Returns null when no ticket has this channel.
	 */
	public Ticket getTicketByChannel(String channel) {
		// The channel is bound as a selection argument rather than spliced into the SQL; when
		// several rows share it, the first row the cursor returns is used.
		List<Ticket> tickets = query(DBHelper.COLUMN_TICKET + " = ?", new String[] { channel });
		return tickets.isEmpty() ? null : tickets.get(0);
	}

	private List<Ticket> query(String selection, String[] selectionArgs) {
		List<Ticket> tickets = new ArrayList<Ticket>();
		Cursor cursor = database.query(DBHelper.TABLE_TICKETS, ALL_COLUMNS, selection,
				selectionArgs, null, null, null);
		// moveToNext starts from before the first row, so every row is visited once; an empty
		// result gives an empty list, never null.
		while (cursor.moveToNext()) {
			tickets.add(new Ticket(cursor.getLong(0), cursor.getString(1), cursor.getInt(2),
					cursor.getString(3)));
		}
		cursor.close();
		return tickets;
	}

	/**
	 * SQLite selection arguments are strings, so the long id goes in as its decimal text, for
	 * example 42 becomes "42".
	 */
	private static String[] idArgs(Ticket ticket) {
		return new String[] { String.valueOf(ticket.getId()) };
	}
}
