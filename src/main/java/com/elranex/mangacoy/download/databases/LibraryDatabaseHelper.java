/*
 * Serves the library database, MangaCoyLibrary.db at version 8, which ships as an asset and is
 * copied into the app's database folder when the helper is built. The constructor runs
 * prepareDatabaseFile before SQLiteOpenHelper first opens the file, so an out-of-date copy is
 * replaced rather than upgraded. Cupboard creates the Manga table only when the opened file has no
 * stored version.
 */
package com.elranex.mangacoy.download.databases;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elranex.mangacoy.MangaCoyApplication;
import com.elranex.mangacoy.models.details.Manga;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import nl.qbusict.cupboard.Cupboard;
import nl.qbusict.cupboard.CupboardBuilder;

public class LibraryDatabaseHelper extends SQLiteOpenHelper {

    private static LibraryDatabaseHelper instance;

    public LibraryDatabaseHelper(Context context) {
        // This 8 must stay equal to the 8 checked in prepareDatabaseFile; otherwise an existing
        // file fails that check and is copied again on later launches.
        super(context, "MangaCoyLibrary.db", null, 8);

        prepareDatabaseFile();
    }

    public synchronized static LibraryDatabaseHelper getInstance() {
        if (instance == null) {
            instance = new LibraryDatabaseHelper(MangaCoyApplication.getInstance());
        }

        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createSchema().withDatabase(db).createTables();
    }

    /**
     * Left empty because a file with a different version has already been replaced by the asset
     * copy in the constructor, before any open.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }


    private Cupboard createSchema() {
        Cupboard schema = new CupboardBuilder().build();
        schema.register(Manga.class);

        return schema;
    }

    // Copies the bundled library database from the assets unless a copy with the current version already exists
    private void prepareDatabaseFile() {
        File databaseFile = MangaCoyApplication.getInstance().getDatabasePath("MangaCoyLibrary.db");

        if (databaseFile.exists()) { //database file exist, cocokan versi
            // Opened directly only to read its user_version, and closed again before
            // SQLiteOpenHelper opens it.
            SQLiteDatabase database = SQLiteDatabase.openDatabase(databaseFile.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
            int versionCode = database.getVersion();
            database.close();

            if (versionCode == 8) {
                return;
            }
        }

        File databaseDirectory = databaseFile.getParentFile();

        // Every app database whose name does not contain "MangaCoyApplication.db" is deleted, the
        // old library file included. For example, of MangaCoyApplication.db and
        // MangaCoyLibrary.db, only the second is removed.
        if (databaseDirectory.exists()) {
            for (String databaseName : MangaCoyApplication.getInstance().databaseList()) {
                if (!databaseName.contains("MangaCoyApplication.db")) {
                    MangaCoyApplication.getInstance().deleteDatabase(databaseName);
                }
            }
        } else {
            databaseDirectory.mkdirs();
        }

        // Checked a second time so that the copy is skipped if mkdirs failed.
        if (databaseDirectory.exists()) {
            InputStream inputStream = null;
            FileOutputStream outputStream = null;
            try {
                inputStream = MangaCoyApplication.getInstance().getAssets().open("MangaCoyLibrary.db");
                outputStream = new FileOutputStream(databaseFile);
                int byteread = 0;
                byte[] buffer = new byte[8192];
                // The first pass writes zero bytes, and each later pass writes the count read
                // before it until read returns -1. For example, a 20000-byte asset is written as
                // 8192, 8192 and 3616 bytes.
                while (byteread != -1) {
                    outputStream.write(buffer, 0, byteread);
                    byteread = inputStream.read(buffer, 0, 8192);
                }
                outputStream.flush();
            } catch (IOException e) {
                // A partial copy is removed, so the helper creates the schema instead of opening it.
                databaseFile.delete();
            } finally {
                // Failures while closing are ignored, since the outcome of the copy is already
                // settled above.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                    }
                }
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
    }
}
