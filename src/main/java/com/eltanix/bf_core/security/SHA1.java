/*
 * Wraps a MessageDigest for the algorithm name "SHA1" and uses the same update-then-finish flow as
 * the other digest wrappers. The static helper hashes one array in one call.
 */
package com.eltanix.bf_core.security;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A wrapper to the java SHA1 implementation (Message Digest class)
 * @see MessageDigest
 */
public class SHA1
{
	public SHA1() throws NoSuchAlgorithmException
	{
		m_digester = MessageDigest.getInstance("SHA1");
		// The instance is freshly created, so this reset starts from an empty state and changes
		// nothing observable.
		m_digester.reset();
	}

	public static byte[] digest(byte[] data) throws NoSuchAlgorithmException
	{
		SHA1 sha1 = new SHA1();
		sha1.update(data);
		return sha1.finish();
	}

	/**
	 * Yields 0 if the provider lacks the algorithm, instead of propagating the exception.
	 */
	public static int getDigestLength()
	{
		try
		{
			MessageDigest tmp = MessageDigest.getInstance("SHA1");
			return tmp.getDigestLength();
		}
		catch (NoSuchAlgorithmException ex)
		{
			//fall through to return 0
		}
		return 0;
	}

	/**
	 * Returns the digest of everything passed to update since construction or the last finish,
	 * then resets the digester for reuse.
	 */
	public byte[] finish()
	{
		return m_digester.digest();
	}

	public void update(byte[] data)
	{
		m_digester.update(data);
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
