/*
 * Checks the simple and grouped secure stores. Each typed value comes back after close and reopen,
 * null deletes a key, and a later write to the same key replaces the earlier row. tamper edits a
 * row in the SQLite file without going through the store. A store opened on, or checked against,
 * such a file must come back empty and still accept new writes.
 */
package com.eltanix.bf_core.data;

import static org.junit.Assert.*;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import com.eltanix.bf_core.application.TestApp;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Secure key/value stores over SQLite, and the integrity check that wipes a tampered store. */
@RunWith(RobolectricTestRunner.class)
public class SecureDataStoreTest {
  /**
   * Opens the database file outside the store and replaces the data column of the row the where
   * clause selects. It asserts that exactly one row changed, so a wrong key fails the test instead
   * of leaving the file untouched.
   */
  private static void tamper(Context context, String name, String where, String... args) {
    SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath(name).getPath(), null, SQLiteDatabase.OPEN_READWRITE);
    ContentValues values = new ContentValues();
    values.put("data", new byte[] {0, 0, 3, (byte) 0xe7});
    assertEquals(1, db.update("properties", values, where, args));
    db.close();
  }

  @Test public void simpleStoreKeepsEachTypeAndWipesWhenTampered() {
    Context context = TestApp.restart();
    BFSSimpleSecureDataStore store = new BFSSimpleSecureDataStore(context, "wallet.db");
    store.writeInt("gems", 250);
    store.writeFloat("speed", 1.5f);
    store.writeString("name", "Emberwing");
    store.writeData("blob", new byte[] {1, 2, 3});
    store.writeObject("list", new ArrayList<>(List.of("a", "b")));
    store.writeString("gone", "soon");
    store.writeString("gone", null); // null deletes
    store.writeInt("gems", 300); // one row per key
    store.close();

    store = new BFSSimpleSecureDataStore(context, "wallet.db"); // the hash written by close verifies
    assertEquals(Integer.valueOf(300), store.readInt("gems"));
    assertEquals(Float.valueOf(1.5f), store.readFloat("speed"));
    assertEquals("Emberwing", store.readString("name"));
    assertArrayEquals(new byte[] {1, 2, 3}, store.readData("blob"));
    assertEquals(List.of("a", "b"), store.readObject("list"));
    assertNull(store.readString("gone"));
    assertNull(store.readInt("missing"));
    // Reading an object from raw bytes that are not a serialized object returns null instead of
    // throwing.
    assertNull(store.readObject("blob")); // not a serialized object
    store.writeFloat("speed", null);
    store.flush();
    store.close();

    // Only the gems row is altered, yet on reopen the untouched name reads as null as well, so the
    // whole store has been wiped.
    tamper(context, "wallet.db", "key = ?", "gems");
    store = new BFSSimpleSecureDataStore(context, "wallet.db");
    assertNull(store.readInt("gems"));
    assertNull(store.readString("name"));
    store.writeString("name", "Frostbite");
    // A wiped store works normally, and the value written here verifies on the next open.
    store.close();

    store = new BFSSimpleSecureDataStore(context, "wallet.db");
    assertEquals("Frostbite", store.readString("name"));
    tamper(context, "wallet.db", "key = ?", "name"); // behind the open store's back
    // checkIntegrity catches a change made after the store was opened and wipes the store, just as
    // opening would.
    store.checkIntegrity();
    assertNull(store.readString("name"));
    store.close();
  }

  @Test public void groupedStoreKeepsGroupsApartAndWipesWhenTampered() {
    Context context = TestApp.restart();
    BFSGroupedSecureDataStore store = new BFSGroupedSecureDataStore(context, "island.db");
    store.writeInt("level", "fire", 3);
    store.writeInt("level", "ice", 5);
    // With no group argument the value goes to the null group, which is kept apart from named
    // groups that use the same key.
    store.writeInt("level", 9); // the null group
    store.writeFloat("rate", "fire", 0.25f);
    store.writeString("name", "ice", "Glacier");
    store.writeData("raw", "ice", new byte[] {4});
    store.writeObject("tags", "fire", new ArrayList<>(List.of("hot")));
    store.writeString("name", "fire", "x");
    store.writeString("name", "fire", null);
    store.close();

    store = new BFSGroupedSecureDataStore(context, "island.db");
    assertEquals(Integer.valueOf(3), store.readInt("level", "fire"));
    assertEquals(Integer.valueOf(5), store.readInt("level", "ice"));
    assertEquals(Integer.valueOf(9), store.readInt("level"));
    assertEquals(Float.valueOf(0.25f), store.readFloat("rate", "fire"));
    assertEquals("Glacier", store.readString("name", "ice"));
    assertArrayEquals(new byte[] {4}, store.readData("raw", "ice"));
    assertEquals(List.of("hot"), store.readObject("tags", "fire"));
    assertNull(store.readString("name", "fire"));
    store.close();

    // The where clause names the keygroup and keyname columns; changing only the ice group's row
    // also wipes the fire group's values.
    tamper(context, "island.db", "keygroup = ? AND keyname = ?", "ice", "level");
    store = new BFSGroupedSecureDataStore(context, "island.db");
    assertNull(store.readInt("level", "fire"));
    assertNull(store.readString("name", "ice"));
    store.close();
  }
}
