package cn.norvavio.work.base.publicservice.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class PublicServiceDbHelperTest {

    @Test
    public void cachesServicesPerUserWithFlagsOffByDefault() {
        SQLiteDatabase db = new PublicServiceDbHelper(RuntimeEnvironment.getApplication(), "u1").getWritableDatabase();
        ContentValues row = new ContentValues();
        row.put(PublicServiceDbHelper.PUBSERVICE_ID, "ps1");
        row.put(PublicServiceDbHelper.NAME, "News");
        db.insert(PublicServiceDbHelper.PUB_SERVICE_TABLE, null, row);

        try (Cursor c = db.query(PublicServiceDbHelper.PUB_SERVICE_TABLE, null, null, null, null, null, null)) {
            c.moveToFirst();
            assertEquals("News", c.getString(c.getColumnIndexOrThrow(PublicServiceDbHelper.NAME)));
            assertEquals(0, c.getInt(c.getColumnIndexOrThrow(PublicServiceDbHelper.IS_FOLLOWED)));
        }
        SQLiteDatabase other = new PublicServiceDbHelper(RuntimeEnvironment.getApplication(), "u2").getReadableDatabase();
        try (Cursor c = other.query(PublicServiceDbHelper.PUB_SERVICE_TABLE, null, null, null, null, null, null)) {
            assertFalse(c.moveToFirst());
        }
    }
}
