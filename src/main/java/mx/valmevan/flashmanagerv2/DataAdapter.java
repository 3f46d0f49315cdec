/*
 * Wraps the inbox table of the local SQLite database. open builds the helper and a writable
 * database, and it must be called before any other method. createMessage inserts a message marked
 * "nuevo" with the current time, fetchMessages returns every row, and deleteMessage removes one
 * row by id. close releases the helper.
 */
package mx.valmevan.flashmanagerv2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DataAdapter {

	public static final String MSG_ID = "_id";
	public static final String MSG_TITLE = "titulo";
	public static final String MSG_BODY = "contenido";
	public static final String MSG_STATUS = "status";
	public static final String MSG_DATE = "fecha";

	private static final String DATABASE_TABLE = "inbox";

	private Context context;

	private SQLiteDatabase database;

	private DataBaseHandler dbHandler;

	public DataAdapter(Context context) {
		this.context = context;

	}

	public DataAdapter open() throws SQLException {
		dbHandler = new DataBaseHandler(context);
		database = dbHandler.getWritableDatabase();
		return this;
	}

	public void close() {
		dbHandler.close();
	}

	private ContentValues createContentValues(String titulo, String mensaje) {
		ContentValues values = new ContentValues();
		// Dates are stored as text in yyyy-MM-dd HH:mm:ss form, so sorting the text also sorts by
		// time.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		values.put(MSG_TITLE, titulo);
		values.put(MSG_BODY, mensaje);
		values.put(MSG_STATUS, "nuevo");
		values.put(MSG_DATE, sdf.format(new Date()));
		return values;
	}

	public long createMessage(String titulo, String mensaje) {
		ContentValues initialValues = createContentValues(titulo, mensaje);
		// insertOrThrow throws SQLException instead of returning -1, for example when a null title
		// or body meets a not null column. On success it returns the new row id.
		return database.insertOrThrow(DATABASE_TABLE, null, initialValues);
	}

	public boolean deleteMessage(long rowId) {
		// The id is a long, so joining it into the where clause yields only digits. The result is
		// true when at least one row was deleted.
		return database.delete(DATABASE_TABLE, MSG_ID + "=" + rowId, null) > 0;
	}

	public Cursor fetchMessages() {
		// No selection or order is given, so every row comes back. The caller owns the returned
		// cursor and must close it.
		Cursor mCursor = database
				.query(true, DATABASE_TABLE, new String[] { MSG_ID, MSG_TITLE,
						MSG_BODY, MSG_STATUS, MSG_DATE }, null, null, null,
						null, null, null);

		return mCursor;
	}

}
