/*
 * Holds a native handle as a long, -1 meaning empty; set fills only an empty holder, and swap
 * moves the value out into a new holder.
 */
package com.eltanix.bf_core.jni;

public class NativeHandle {
	private static final long INVALID_HANDLE = -1;
	
	private long m_handle;

	public NativeHandle() {
		m_handle = INVALID_HANDLE;
	}

	public NativeHandle(long handle) {
		m_handle = handle;
	}

	public long get() {
		return m_handle;
	}
	
	public boolean isValid() {
		return m_handle != INVALID_HANDLE;
	}

	public synchronized boolean set(long handle) {
		if (INVALID_HANDLE != m_handle)	{
			return false;
		}
		
		m_handle = handle;
		
		return true;
	}

	/**
	 * Locks like set, so no set can run between the copy and the reset.
	 */
	public synchronized NativeHandle swap() {
		NativeHandle nativeHandle = new NativeHandle();

		nativeHandle.m_handle = m_handle;
		m_handle = INVALID_HANDLE;

		return nativeHandle;
	}
}
