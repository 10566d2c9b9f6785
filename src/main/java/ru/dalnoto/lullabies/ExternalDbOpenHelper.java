/*
 * Copies the bundled SQLite asset to the app's database path the first time it is opened, then
 * opens that file read-write and keeps the handle so close() can release it. copyDatabaseToSdCard
 * writes the stored file to the external storage root. Both copies go through the same 1 KB stream
 * copy.
 */
package ru.dalnoto.lullabies;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens the SQLite file bundled in assets. It is copied to the app's database folder the first
 * time, so the rows stored later stay there.
 */
public class ExternalDbOpenHelper {

	private final Context context;
	private final String dbName;
	private SQLiteDatabase database;

	public ExternalDbOpenHelper(Context context, String dbName) {
		this.context = context;
		this.dbName = dbName;
	}

	public SQLiteDatabase openDataBase() {
		File dbFile = context.getDatabasePath(dbName);
		// The asset is copied only when no file exists at the database path, so later opens keep
		// rows written since instead of restoring the asset.
		if (!dbFile.exists()) {
			try {
				// The databases folder may not exist yet, and FileOutputStream cannot create
				// missing parent folders.
				dbFile.getParentFile().mkdirs();
				copy(context.getAssets().open(dbName), dbFile);
			} catch (IOException e) {
				Log.e("DB_COPY", e.getMessage());
			}
		}
		// Each call opens a new handle and replaces the stored one, so close() releases only the
		// most recent handle.
		database = SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		return database;
	}

	public synchronized void close() {
		if (database != null)
			database.close();
	}

	//Копирует файл базы в корень карты памяти
	public void copyDatabaseToSdCard() {
		try {
			copy(new FileInputStream(context.getDatabasePath(dbName)),
					new File(Environment.getExternalStorageDirectory(), dbName));
		} catch (IOException e) {
			Log.e("DB_COPY", e.getMessage());
		}
	}

	/**
	 * Writes only the count returned by each read, so the last partial chunk is not padded to 1024
	 * bytes.
	 */
	private static void copy(InputStream input, File target) throws IOException {
		OutputStream output = new FileOutputStream(target);
		byte data[] = new byte[1024];
		int count;
		while ((count = input.read(data)) != -1)
			output.write(data, 0, count);
		output.close();
		input.close();
	}
}
