/*
 * Helper used by both provider tests to put one row of a table through its content provider and
 * back out.
 */
package com.meltavex.tcamera.android.contentprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.meltavex.tcamera.android.db.BaseTable;

import org.robolectric.RuntimeEnvironment;

/** Insert, query, update, getType and delete of one row of a table through its provider. */
final class ProviderRoundTrip {

	/**
	 * Inserts "5" into the column, expects an id above 0, then expects exactly one row with "5"; a
	 * table already holding a row with "5" would fail the count. It then updates that row by its
	 * item URI to "6", checks the dir and item MIME type prefixes, deletes the row and expects no
	 * row with "6" left.
	 */
	static void check(BaseTable table, String column) {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		Uri dir = table.getContentUri();
		ContentValues values = new ContentValues();
		values.put(column, "5");
		Uri item = resolver.insert(dir, values);
		assertTrue(table.tableName + ": " + item, item != null && ContentUris.parseId(item) > 0);
		assertEquals(table.tableName, 1, count(resolver, dir, column, "5"));

		values.put(column, "6");
		assertEquals(table.tableName, 1, resolver.update(item, values, null, null));
		assertEquals(table.tableName, 1, count(resolver, dir, column, "6"));
		assertTrue(resolver.getType(item).startsWith("vnd.android.cursor.item/"));
		assertTrue(resolver.getType(dir).startsWith("vnd.android.cursor.dir/"));

		assertEquals(table.tableName, 1, resolver.delete(item, null, null));
		assertEquals(table.tableName, 0, count(resolver, dir, column, "6"));
	}

	/**
	 * Counts the rows where the column equals the value, passed as a string argument of
	 * "column=?"; the cursor is closed in finally even when getCount throws.
	 */
	static int count(ContentResolver resolver, Uri dir, String column, String value) {
		Cursor c = resolver.query(dir, null, column + "=?", new String[] {value}, null);
		try {
			return c.getCount();
		} finally {
			c.close();
		}
	}
}
