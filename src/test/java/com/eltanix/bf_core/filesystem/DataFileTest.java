/*
 * Checks BFSDataFile, which maps paths beginning with a slash onto the app's files folder, through
 * one sequence of writes, reads, seeks and deletions. It also checks BFSAssetFile reads of bundled
 * assets. Each step depends on the files the earlier steps left behind, so the assertions must
 * stay in this order.
 */
package com.eltanix.bf_core.filesystem;

import static org.junit.Assert.*;

import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.bf_core.application.TestApp;
import java.io.File;
import java.nio.charset.StandardCharsets;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Data files under the app's files folder, and asset reads. */
@RunWith(RobolectricTestRunner.class)
public class DataFileTest {
  private static byte[] bytes(String s) { return s.getBytes(StandardCharsets.UTF_8); }

  @Test public void writeReadSeekAndClose() {
    TestApp.restart();
    String files = ApplicationContext.getMainApplicationInstance().getFilesDir().getAbsolutePath();
    assertTrue(BFSDataFile.createDirectoryAtPath("/saves/slot1"));
    assertTrue(BFSDataFile.directoryExistsAtPath("/saves/slot1"));
    // Paths are joined to the files folder as given, so /saves/a.dat becomes the files path plus
    // /saves/a.dat, whether or not the file exists.
    assertEquals(files + "/saves/a.dat", BFSDataFile.getAbsolutePathInDataDirectory("/saves/a.dat"));

    BFSDataFile file = new BFSDataFile();
    file.open("/saves/slot1/game.dat", "rw"); // a mode with 'w' creates the file
    file.setData(bytes("0123456789"));
    file.setData(bytes("dragon")); // replaces, not overwrites in place
    // Appends 4 bytes starting at offset 2 of --eggs!!, which is eggs, giving dragoneggs with a
    // size of 10.
    file.appendData(bytes("--eggs!!"), 2, 4);
    assertEquals(10, file.getSize());
    // Offset 6 is the e of eggs.
    assertTrue(file.seek(6));
    assertEquals("eg", new String(file.read(2), StandardCharsets.UTF_8));
    assertEquals("gs", new String(file.read(32), StandardCharsets.UTF_8)); // only what remains
    assertEquals(0, file.read(32).length);
    assertFalse(file.seek(-1));
    // getData returns the whole file whatever the current position is, even though the reads have
    // left the position at the end.
    assertEquals("dragoneggs", new String(file.getData(), StandardCharsets.UTF_8));
    file.flush();
    file.close();
    // Closing a second time does no harm.
    file.close();

    assertEquals("dragoneggs", new String(BFSDataFile.readContentsOfFile("/saves/slot1/game.dat"), StandardCharsets.UTF_8));
    BFSDataFile reader = new BFSDataFile();
    reader.open("/saves/slot1/game.dat", "r");
    assertEquals(10, reader.getSize());
    reader.appendData(bytes("x")); // read-only: refused, logged
    reader.close();
    BFSDataFile synced = new BFSDataFile();
    synced.open("/saves/slot1/game.dat", "rws");
    // truncate also empties the file when it is opened in the synchronous rws mode.
    synced.truncate();
    assertEquals(0, synced.getSize());
    synced.close();

    // The listing recurses into subfolders and returns absolute paths of files only, so slot1
    // itself is not listed.
    assertArrayEquals(new String[] {files + "/saves/slot1/game.dat"}, BFSDataFile.getFilesInDirectoryAtPath("/saves"));
    assertFalse(BFSDataFile.deletFileAtPath("/saves/slot1")); // a directory is refused
    assertTrue(BFSDataFile.deletFileAtPath("/saves/slot1/game.dat"));
    assertFalse(new File(files + "/saves/slot1/game.dat").exists());
    // Deleting a file that is already gone still returns true.
    assertTrue(BFSDataFile.deletFileAtPath("/saves/slot1/game.dat"));
    // With no files left under /saves, the listing is null rather than an empty array.
    assertNull(BFSDataFile.getFilesInDirectoryAtPath("/saves"));

    BFSDataFile missing = new BFSDataFile();
    missing.open("/nothing.dat", "r"); // not created
    assertFalse(new File(files + "/nothing.dat").exists());
    // Opening a missing file in read mode leaves getData returning null.
    assertNull(missing.getData());
    assertNull(BFSDataFile.readContentsOfFile("/nothing.dat"));
    assertTrue(BFSDataFile.createDirectoryAtPath("/saves/slot1")); // already there
    BFSDataFile blocker = new BFSDataFile();
    blocker.open("/saves/slot2", "rw");
    blocker.close();
    assertFalse(BFSDataFile.createDirectoryAtPath("/saves/slot2")); // a file of that name is in the way
  }

  @Test public void assetReads() {
    TestApp.restart();
    // Asset paths are given relative to the bundled assets, without a leading slash.
    assertTrue(new String(BFSAssetFile.readContentsOfFile("configuration.json"), StandardCharsets.UTF_8).contains("\"environment\": \"local\""));
    assertNull(BFSAssetFile.readContentsOfFile("missing.json"));
  }
}
