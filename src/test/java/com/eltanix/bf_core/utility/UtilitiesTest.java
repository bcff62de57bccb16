/*
 * Exercises small shared utilities, mostly without setup; only the preferences check needs
 * TestApp.restart. The areas are Bundle to JSON conversion, map building, bit arrays and
 * NativeHandle, URL and deep-link parsing, PlatformError formatting and parceling, BFSDebug log
 * gating, and the generated resource tables. Expected values are traced by hand from each input,
 * so changing an input means retracing its numbers.
 */
package com.eltanix.bf_core.utility;

import static org.junit.Assert.*;

import android.os.Bundle;
import android.os.Parcel;
import app.resources.StyleableIndexes;
import app.resources.ViewIds;
import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.bf_core.application.DeepLinkData;
import com.eltanix.bf_core.application.SharedPreferencesAccess;
import com.eltanix.bf_core.application.TestApp;
import com.eltanix.bf_core.application.Url;
import com.eltanix.bf_core.collections.MapExtensions;
import com.eltanix.bf_core.debug.BFSDebug;
import com.eltanix.bf_core.error.PlatformError;
import com.eltanix.bf_core.jni.NativeHandle;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import util.bits.BitArray;

/** The utilities the engine and the services use. */
@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {
  @Test public void bundleToJson() throws Exception {
    Bundle nested = new Bundle();
    nested.putInt("level", 4);
    Bundle bundle = new Bundle();
    bundle.putStringArray("names", new String[] {"a", "b"});
    bundle.putIntArray("ints", new int[] {1, 2});
    bundle.putFloatArray("floats", new float[] {1.5f});
    bundle.putShortArray("shorts", new short[] {3});
    bundle.putCharArray("chars", new char[] {'A'});
    // Byte arrays are not converted: the key is simply absent from the JSON.
    bundle.putByteArray("bytes", new byte[] {1});
    bundle.putBundle("nested", nested);
    bundle.putString("title", "Egg");
    bundle.putBoolean("gift", true);
    JSONObject json = BundleToJson.parseBundle(bundle);
    assertEquals("[\"a\",\"b\"]", json.getJSONArray("names").toString());
    assertEquals("[1,2]", json.getJSONArray("ints").toString());
    assertEquals(1.5, json.getJSONArray("floats").getDouble(0), 0);
    assertEquals(3, json.getJSONArray("shorts").getInt(0));
    // Chars come out as their numeric code, so 'A' becomes 65.
    assertEquals(65, json.getJSONArray("chars").getInt(0));
    assertFalse(json.has("bytes"));
    assertEquals(4, json.getJSONObject("nested").getInt("level"));
    assertEquals("Egg", json.getString("title"));
    assertTrue(json.getBoolean("gift"));
    bundle.putDouble("nan", Double.NaN); // JSON cannot hold it: the key is left out
    assertFalse(BundleToJson.parseBundle(bundle).has("nan"));
    nested.putFloatArray("nans", new float[] {Float.NaN}); // inside an array: the whole result is empty
    bundle.putBundle("nested", nested);
    assertEquals(0, BundleToJson.parseBundle(bundle).length());
  }

  @Test public void mapsBitsAndHandles() {
    // Keys and values pair by index, and the repeated key "a" keeps its last value, 3. Lists of
    // different lengths throw IllegalArgumentException.
    assertEquals(Map.of("a", 3, "b", 2), MapExtensions.ToHashMap(new String[] {"a", "b", "a"}, new Integer[] {1, 2, 3}));
    assertThrows(IllegalArgumentException.class, () -> MapExtensions.ToHashMap(List.of("a"), List.of(1, 2)));

    BitArray bits = new BitArray();
    // Bits are kept in append order: 5 in 3 bits is 101, then 0, then six 1s, making 1010111111.
    // Adding 32 set bits gives 42 bits, which round up to 6 bytes. The first two bytes are
    // 10101111 = 0xaf and 11111111 = 0xff. toString prints a space before each group of eight, X
    // for a set bit and . for a clear one.
    bits.appendBits(5, 3);
    bits.appendBit(false);
    bits.appendBits(0x3f, 6);
    BitArray more = new BitArray();
    // 0xffffffff as an int is -1, so all 32 appended bits are set.
    more.appendBits(0xffffffff, 32);
    bits.appendBitArray(more); // past one word
    assertEquals(42, bits.getSize());
    assertEquals(6, bits.getSizeInBytes());
    byte[] out = new byte[2];
    bits.toBytes(0, out, 0, 2);
    assertArrayEquals(new byte[] {(byte) 0xaf, (byte) 0xff}, out);
    assertEquals(" X.X.XXXX XXXXXXXX", bits.toString().substring(0, 18));
    BitArray copy = bits.clone();
    assertEquals(bits, copy);
    assertEquals(bits.hashCode(), copy.hashCode());
    // XOR with itself clears every bit of copy while bits keeps its first bit, so the clone does
    // not share storage with the original.
    copy.xor(bits);
    assertFalse(copy.get(0));
    assertNotEquals(bits, copy);
    assertTrue(bits.get(0));
    // Appending more than 32 bits at once, and XOR with an array of a different size (42 against
    // 32 bits), both throw.
    assertThrows(IllegalArgumentException.class, () -> bits.appendBits(1, 33));
    assertThrows(IllegalArgumentException.class, () -> bits.xor(more));

    // A NativeHandle holds one value at a time: set fails while one is held, and swap moves the
    // value into a new handle and empties this one, so set works again.
    NativeHandle handle = new NativeHandle();
    assertFalse(handle.isValid());
    assertTrue(handle.set(5));
    assertFalse(handle.set(6)); // one at a time
    NativeHandle taken = handle.swap();
    assertEquals(5, taken.get());
    assertFalse(handle.isValid());
    assertTrue(handle.set(6));
  }

  @Test public void preferencesUrlsErrorsAndLogging() {
    TestApp.restart();
    // After a restart the launch-count preference equals ApplicationContext's run count; a missing
    // key returns the given default.
    assertEquals(ApplicationContext.getRunCount(), SharedPreferencesAccess.getInt("pref_launch_count", -1));
    assertEquals(7, SharedPreferencesAccess.getInt("missing", 7));

    // Path, query and fragment come back percent-decoded, with %20 becoming a space. Path
    // components drop the leading slash, and the query parameters form a flat array of key, value,
    // key, value.
    Url url = new Url("game://open/isl%20and/7?gift=gem%20box&count=3#top");
    assertEquals("/isl and/7", url.getPath());
    assertArrayEquals(new String[] {"isl and", "7"}, url.getPathComponents());
    assertEquals("gift=gem box&count=3", url.getQueryString());
    assertArrayEquals(new String[] {"gift", "gem box", "count", "3"}, url.getQueryParameters());
    assertEquals("top", url.getFragment());
    // An opaque mailto URL has no parsable query, which gives an empty array, not null;
    // DeepLinkData behaves the same way.
    assertEquals(0, new Url("mailto:keeper@example.com").getQueryParameters().length);
    DeepLinkData link = new DeepLinkData("game://open/island?gift=gem");
    assertArrayEquals(new String[] {"island"}, link.m_pathComponents);
    assertEquals("gift=gem", link.getParameterString());
    assertArrayEquals(new String[] {"gift", "gem"}, link.m_queryParameters);
    assertEquals(0, new DeepLinkData("mailto:keeper@example.com").m_queryParameters.length);

    // toString has the form domain(code:N) - message, and a parcel round trip keeps all three
    // parts.
    PlatformError error = new PlatformError("net", "not found", 404);
    assertEquals("net(code:404) - not found", error.toString());
    Parcel parcel = Parcel.obtain();
    error.writeToParcel(parcel, 0);
    parcel.setDataPosition(0);
    assertEquals(error.toString(), PlatformError.CREATOR.createFromParcel(parcel).toString());

    // With logging disabled, BFSDebug.e writes nothing under the tag, so only the warning made
    // while enabled is recorded.
    ShadowLog.clear();
    BFSDebug.setEnabled(true);
    BFSDebug.w("shown");
    BFSDebug.setEnabled(false);
    BFSDebug.e("hidden", new RuntimeException());
    assertEquals(1, ShadowLog.getLogsForTag(BFSDebug.TAG).size());
    assertEquals("shown", ShadowLog.getLogsForTag(BFSDebug.TAG).get(0).msg);

    // The generated resource tables must agree: each index constant has to point at the tag
    // attribute in its own array.
    assertArrayEquals(new int[] {0x7f0900e9, 0x7f0902a5, 0x7f0902ee}, new int[] {ViewIds.firstViewId, ViewIds.secondViewId, ViewIds.thirdViewId});
    assertArrayEquals(new int[] {android.R.attr.name, android.R.attr.id, android.R.attr.tag}, StyleableIndexes.attrsAll);
    assertArrayEquals(new int[] {android.R.attr.name, android.R.attr.tag}, StyleableIndexes.attrsPair);
    assertEquals(android.R.attr.tag, StyleableIndexes.attrsAll[StyleableIndexes.indexTag]);
    assertEquals(android.R.attr.tag, StyleableIndexes.attrsPair[StyleableIndexes.indexPairTag]);
  }
}
