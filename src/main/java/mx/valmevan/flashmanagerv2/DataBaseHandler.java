/*
 * SQLite helper behind DataAdapter. It opens flashmanager.db and creates its only table, inbox,
 * the first time the database is used.
 */
package mx.valmevan.flashmanagerv2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataBaseHandler extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "flashmanager.db";
	private static final int DATABASE_VERSION = 1;

	// Table create statement
	private static final String DATABASE_CREATE = "create table inbox (_id integer primary key autoincrement, "
			+ "titulo text not null, contenido text not null, status text not null, fecha text not null);";

	public DataBaseHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops the inbox table, along with its stored messages, and then
		// recreates it empty.
		db.execSQL("DROP TABLE IF EXISTS inbox");
		onCreate(db);

	}

}
