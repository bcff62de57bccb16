/*
 * Checks one-shot MD5, SHA1 and SHA256 digests of "abc" against their standard test vectors, along
 * with their digest lengths. It then streams the same message into an MD5 instance in pieces,
 * showing that update with an offset, update with a ByteBuffer and finish agree with the one-shot
 * digest.
 */
package com.eltanix.bf_core.security;

import static org.junit.Assert.*;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HexFormat;
import org.junit.Test;

/** MD5, SHA1 and SHA256 of bytes and strings, one-shot and streamed. */
public class HashTest {
  private static String hex(byte[] b) { return HexFormat.of().formatHex(b); }

  @Test public void digests() throws Exception {
    byte[] abc = "abc".getBytes(StandardCharsets.UTF_8);
    assertEquals("900150983cd24fb0d6963f7d28e17f72", hex(MD5.digest(abc)));
    assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", hex(SHA1.digest(abc)));
    assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", hex(SHA256.digest(abc)));
    assertEquals(16, MD5.getDigestLength());
    assertEquals(20, SHA1.getDigestLength());
    assertEquals(32, SHA256.getDigestLength());

    // streamed in parts gives the same, and finish starts a new message
    MD5 md5 = new MD5();
    // Offset 1 and length 2 take "ab" from "xab", and the buffer then adds "c", so the stream is
    // "abc".
    md5.update("xab".getBytes(StandardCharsets.UTF_8), 1, 2);
    md5.update(ByteBuffer.wrap("c".getBytes(StandardCharsets.UTF_8)));
    assertEquals(hex(MD5.digest(abc)), hex(md5.finish()));
    md5.update(abc);
    // reset drops the "abc" just added, so finish yields the digest of the empty message.
    md5.reset();
    assertEquals("d41d8cd98f00b204e9800998ecf8427e", hex(md5.finish()));
  }
}
