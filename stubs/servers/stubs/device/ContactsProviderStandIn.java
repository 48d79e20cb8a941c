/*
 * Stand-in for the phone's contacts provider (authority com.android.contacts), which Robolectric
 * does not have: an in-memory SQLite store of raw contacts and their data rows serving the URIs and
 * columns the app uses - raw_contacts (insert, starred update, delete), data (insert, update,
 * query), data/phones (the phone view with display_name, photo_id, contact_id, starred) and
 * contacts/<id>/display_photo. Each raw contact is its own contact (contact_id = raw id).
 */
package stubs.device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class ContactsProviderStandIn extends ContentProvider {
    public static final String AUTHORITY = "com.android.contacts";
    private static final String PHONE = "vnd.android.cursor.item/phone_v2";
    private static final String NAME = "vnd.android.cursor.item/name";
    private static final String PHOTO = "vnd.android.cursor.item/photo";
    private SQLiteDatabase db;

    /** Registers the stand-in with Robolectric, once per test application. */
    public static void install() {
        try {
            Context app = RuntimeEnvironment.getApplication();
            if (app == null) {
                return;
            }
            android.content.ContentProviderClient present = app.getContentResolver().acquireContentProviderClient(AUTHORITY);
            if (present != null) {
                present.close();
                return;
            }
            ProviderInfo info = new ProviderInfo();
            info.authority = AUTHORITY;
            Robolectric.buildContentProvider(ContactsProviderStandIn.class).create(info);
        } catch (RuntimeException | LinkageError notUnderRobolectric) {
            // outside a Robolectric test there is no application to serve
        }
    }

    @Override
    public boolean onCreate() {
        // The store is opened with no file name, so SQLite keeps it in memory and it is lost with
        // the provider, whereas the Android contacts provider keeps its data on disk.
        db = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase d) {
                d.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
                        + " starred INTEGER NOT NULL DEFAULT 0, account_name TEXT, account_type TEXT)");
                StringBuilder cols = new StringBuilder();
                for (int i = 1; i <= 14; i++) cols.append(", data").append(i).append(" TEXT");
                d.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER NOT NULL,"
                        + " mimetype TEXT" + cols + ", data15 BLOB)");
                StringBuilder view = new StringBuilder();
                for (int i = 1; i <= 15; i++) view.append(", d.data").append(i);
                d.execSQL("CREATE VIEW v_data AS SELECT d._id AS _id, d.raw_contact_id AS raw_contact_id,"
                        + " r.contact_id AS contact_id, r.starred AS starred, d.mimetype AS mimetype" + view
                        + ", (SELECT COALESCE(NULLIF(n.data1, ''), TRIM(COALESCE(n.data2, '') || ' ' || COALESCE(n.data3, '')))"
                        + " FROM data n WHERE n.raw_contact_id = d.raw_contact_id AND n.mimetype = '" + NAME + "' LIMIT 1) AS display_name"
                        + ", (SELECT p._id FROM data p WHERE p.raw_contact_id = d.raw_contact_id AND p.mimetype = '" + PHOTO
                        + "' AND p.data15 IS NOT NULL LIMIT 1) AS photo_id"
                        + " FROM data d JOIN raw_contacts r ON d.raw_contact_id = r._id");
            }

            @Override
            public void onUpgrade(SQLiteDatabase d, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        return true;
    }

    private static String and(String fixed, String selection) {
        return selection == null || selection.trim().isEmpty() ? fixed : fixed + " AND (" + selection + ")";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> path = uri.getPathSegments();
        String where;
        if (path.size() == 2 && "data".equals(path.get(0)) && "phones".equals(path.get(1))) {
            where = and("mimetype = '" + PHONE + "'", selection);
        } else if (path.size() == 1 && "data".equals(path.get(0))) {
            where = selection;
        } else if (path.size() == 1 && "raw_contacts".equals(path.get(0))) {
            return db.query("raw_contacts", projection, selection, selectionArgs, null, null, sortOrder);
        } else {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return db.query("v_data", projection, where, selectionArgs, null, null, sortOrder == null ? "_id" : sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        List<String> path = uri.getPathSegments();
        ContentValues v = values == null ? new ContentValues() : new ContentValues(values);
        if (path.size() == 1 && "raw_contacts".equals(path.get(0))) {
            long id = db.insert("raw_contacts", "account_name", v);
            ContentValues contact = new ContentValues();
            contact.put("contact_id", id);
            db.update("raw_contacts", contact, "_id = " + id, null);
            return ContentUris.withAppendedId(uri, id);
        } else if (path.size() == 1 && "data".equals(path.get(0))) {
            return ContentUris.withAppendedId(uri, db.insert("data", null, v));
        }
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<String> path = uri.getPathSegments();
        if (path.size() == 2 && "raw_contacts".equals(path.get(0))) {
            return db.update("raw_contacts", values, and("_id = " + ContentUris.parseId(uri), selection), selectionArgs);
        } else if (path.size() == 1 && "data".equals(path.get(0))) {
            return db.update("data", values, "_id IN (SELECT _id FROM v_data" + (selection == null ? "" : " WHERE " + selection) + ")",
                    selectionArgs);
        }
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        List<String> path = uri.getPathSegments();
        if (path.size() == 2 && "raw_contacts".equals(path.get(0))) {
            long id = ContentUris.parseId(uri);
            db.delete("data", "raw_contact_id = " + id, null);
            // The rows are removed at once here; the Android contacts provider, for a caller that
            // is not a sync adapter, only marks the raw contact deleted and leaves the removal to
            // sync.
            return db.delete("raw_contacts", and("_id = " + id, selection), selectionArgs);
        }
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        List<String> path = uri.getPathSegments();
        if (path.size() == 3 && "contacts".equals(path.get(0)) && "display_photo".equals(path.get(2))) {
            // The photo is read from the data15 blob of the photo row, which in the Android
            // provider holds the thumbnail; there the display_photo URI serves a full-size photo
            // kept apart from that row.
            Cursor c = db.rawQuery("SELECT data15 FROM v_data WHERE contact_id = ? AND mimetype = ? AND data15 IS NOT NULL",
                    new String[]{path.get(1), PHOTO});
            try {
                if (c.moveToFirst()) {
                    File file = new File(getContext().getCacheDir(), "contact_photo_" + path.get(1));
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        out.write(c.getBlob(0));
                    } catch (IOException e) {
                        throw new FileNotFoundException(e.toString());
                    }
                    return new AssetFileDescriptor(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 0,
                            AssetFileDescriptor.UNKNOWN_LENGTH);
                }
            } finally {
                c.close();
            }
        }
        throw new FileNotFoundException("No photo for " + uri);
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is given for any URI, unlike the Android contacts provider, which names the
        // directory and item types of its URIs.
        return null;
    }
}
