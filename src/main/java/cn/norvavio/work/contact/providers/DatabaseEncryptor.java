/*
 * Reads the SQLCipher password from string resources and turns an existing database file into an
 * encrypted one in place. encryptDatabase attaches a new encrypted temp file, exports all content
 * into it with sqlcipher_export, and copies the schema version across. It then swaps the temp file
 * in for the original.
 */
package cn.norvavio.work.contact.providers;

import cn.norvavio.work.contact.R;
import android.content.Context;

import cn.norvavio.work.base.BaseApplication;
import cn.norvavio.work.base.util.log.FliedDef;
import cn.norvavio.work.base.util.log.LogHelper;

import java.io.File;
import java.io.IOException;

import net.sqlcipher.database.SQLiteDatabase;

public class DatabaseEncryptor {
	public static String getDatabasePassword() {
		return BaseApplication.getInstance().getResources()
				.getString(R.string.db_password);
	}

	// SQLCipher database encryption utility methods
	public static void encryptDatabase(Context context, String databaseName,
			String password) throws IOException {
		// Does nothing if the named database file does not exist.
		File originalFile = context.getDatabasePath(databaseName);
		LogHelper.logDebug(FliedDef.NORMAL, "DbEncryUtilsencrypt db name: " + databaseName);

		if (originalFile.exists()) {
			// The temp file is created in the cache directory and later renamed over the database
			// file.
			File newFile = File.createTempFile("sqlcipherutils", "tmp",
					context.getCacheDir());
			SQLiteDatabase db = SQLiteDatabase.openDatabase(
					originalFile.getAbsolutePath(), "", null,
					SQLiteDatabase.OPEN_READWRITE);
			// the key is embedded in a SQL string literal, so single quotes are doubled
			db.rawExecSQL(String.format(
					"ATTACH DATABASE '%s' AS encrypted KEY '%s';",
					newFile.getAbsolutePath(),
					password == null ? null : password.replace("'", "''")));
			db.rawExecSQL("SELECT sqlcipher_export('encrypted')");
			db.rawExecSQL("DETACH DATABASE encrypted;");

			// The schema version is read from the source and set on the encrypted copy before the
			// files are swapped.
			int version = db.getVersion();
			db.close();

			db = SQLiteDatabase.openDatabase(newFile.getAbsolutePath(),
					password, null, SQLiteDatabase.OPEN_READWRITE);
			db.setVersion(version);
			db.close();

			// The original is deleted first so that the encrypted copy can take over its path.
			originalFile.delete();
			newFile.renameTo(originalFile);
		}
	}
}
