/*
 * Keeps the local top_scores table in an SQLite file at schema version 1. Both createDataBase and
 * openDataBase call getWritableDatabase, which creates the file and runs onCreate on first use,
 * and afterwards just opens it.
 */
package DAL;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;
import java.sql.SQLException;

/**
 * The local top scores database: table top_scores (id, username, result, result_date).
 */
public class DataBaseHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "top_scores.db3";

	public DataBaseHelper(Context context) {
		super(context, DB_NAME, null, 1);
	}

	public void createDataBase() throws IOException {
		getWritableDatabase();
	}

	public SQLiteDatabase openDataBase() throws SQLException {
		return getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs once, when the file does not exist yet; SQLite fills id itself.
		db.execSQL("CREATE TABLE top_scores (id INTEGER PRIMARY KEY AUTOINCREMENT, username TEXT, result INTEGER, result_date TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
}
