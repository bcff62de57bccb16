/*
 * Wraps a MessageDigest for MD5. Data is fed through any of the update overloads, and finish
 * returns the digest. A static helper hashes one byte array in a single call.
 */
package com.eltanix.bf_core.security;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A wrapper to the java MD5 implementation (Message Digest class)
 * @see MessageDigest
 */
public class MD5
{
	public MD5() throws NoSuchAlgorithmException
	{
		m_digester = MessageDigest.getInstance("MD5");
	}

	/**
	 * Builds a fresh instance per call, so concurrent callers share no digest state.
	 */
	public static byte[] digest(byte[] data) throws NoSuchAlgorithmException
	{
		MD5 md5 = new MD5();
		md5.update(data);
		return md5.finish();
	}

	/**
	 * Returns 0 rather than throwing when the algorithm is unavailable, so callers must treat 0 as
	 * "no MD5".
	 */
	public static int getDigestLength()
	{
		try
		{
			MessageDigest tmp = MessageDigest.getInstance("MD5");
			return tmp.getDigestLength();
		}
		catch (NoSuchAlgorithmException ex)
		{
			//fall through to return 0
		}
		return 0;
	}

	/**
	 * MessageDigest.digest() resets the digester afterwards, so the same instance can start a new
	 * hash with update.
	 */
	public byte[] finish()
	{
		return m_digester.digest();
	}

	/**
	 * Discards data fed so far without producing a digest.
	 */
	public void reset()
	{
		m_digester.reset();
	}

	public void update(byte[] input)
	{
		m_digester.update(input);
	}

	public void update(byte[] input, int offset, int len)
	{
		m_digester.update(input,offset,len);
	}

	public void update(ByteBuffer buffer)
	{
		m_digester.update(buffer);
	}

	private MessageDigest m_digester = null;
}
