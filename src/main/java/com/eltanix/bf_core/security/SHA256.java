/*
 * Wraps a MessageDigest for the algorithm name "SHA256", with updates fed in and a digest read out
 * by finish. The static digest helper covers a single array, and getDigestLength reports the
 * output size.
 */
package com.eltanix.bf_core.security;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A wrapper to the java SHA256 implementation (Message Digest class)
 * @see MessageDigest
 */
public class SHA256
{
	public SHA256() throws NoSuchAlgorithmException
	{
		m_digester = MessageDigest.getInstance("SHA256");
		m_digester.reset();
	}

	/**
	 * A one-shot helper; NoSuchAlgorithmException from the constructor reaches the caller.
	 */
	public static byte[] digest(byte[] data) throws NoSuchAlgorithmException
	{
		SHA256 sha256 = new SHA256();
		sha256.update(data);
		return sha256.finish();
	}

	/**
	 * A 0 result signals that the provider does not offer the algorithm.
	 */
	public static int getDigestLength()
	{
		try
		{
			MessageDigest tmp = MessageDigest.getInstance("SHA256");
			return tmp.getDigestLength();
		}
		catch (NoSuchAlgorithmException ex)
		{
			//fall through to return 0
		}
		return 0;
	}

	/**
	 * Reading the digest also resets the digester, so a second call without updates returns the
	 * hash of empty input.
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

	/**
	 * Package-private, so other classes in this package can reach the digester directly.
	 */
	MessageDigest m_digester = null;
}
