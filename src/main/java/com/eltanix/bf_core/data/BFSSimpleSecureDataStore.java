/*
 * Stores keyed values as byte blobs in a single SQLite table of key/data rows, through the
 * inherited handle mDb. Every typed read goes through readBytes and every typed write through
 * writeBytes. Ints and floats become four big-endian bytes, strings become UTF-8, and objects use
 * Java serialization. Writing null for any type deletes that key's row. Each write sets m_dirty,
 * and generateHash digests every stored blob in key order.
 */
package com.eltanix.bf_core.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.eltanix.bf_core.debug.BFSDebug;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class BFSSimpleSecureDataStore extends BFSSecureDataStore 
{
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_NAME     = "properties";
	/**
	 * Column order matters: index 1 is the blob that readBytes and generateHash fetch with
	 * getBlob(1).
	 */
	private static final String[] COLUMNS      = {"key", "data"};
	private static final String SQL_CREATE_TABLE = String.format("CREATE TABLE %s (%s TEXT, %s BLOB)",
			TABLE_NAME, COLUMNS[0], COLUMNS[1]);
	private static final String SQL_DROP_TABLE	= String.format("DROP TABLE IF EXISTS %s", TABLE_NAME);
	private static final String STRING_ENCODING = "UTF-8";
	
	public BFSSimpleSecureDataStore(Context context, String databaseName) 
	{
		super(context, databaseName);
	}
	
	@Override
	protected int getDatabaseVersion() {
		return DATABASE_VERSION;
	}

	@Override
	protected void upgradeDatabase(SQLiteDatabase db, int oldVersion) {
		// Nothing for now.
	}

	/**
	 * Returns the blob of the one row whose key matches, or null when none does; the key is a
	 * bound argument, not spliced into the SQL. A second matching row raises
	 * IllegalStateException, which writeBytes avoids by updating before it would ever insert.
	 */
	private byte[] readBytes(String key)
	{
		Cursor cursor = null;
		byte[] data = null;
		
		try {
			cursor = mDb.query(TABLE_NAME, COLUMNS, String.format("%s = ?", COLUMNS[0]), 
					new String[]{ key }, null, null, null, null);
			
			if( cursor != null && cursor.moveToNext() ) {
				data = cursor.getBlob(1);
			}

			// There shouldn't be anymore so no need to waste time moving to the end.
			if( cursor.moveToNext() ) {
				throw new IllegalStateException("There shouldn't ever be more than one result returned.");
			}
		} finally {
			if( cursor != null ) {
				cursor.close();
			}
		}
		
		return data;
	}
	
	/**
	 * Non-null data updates every row with this key and inserts only when no row was updated,
	 * keeping one row per key; null data deletes the row instead.
	 */
	private void writeBytes(String key, byte[] data)
	{
		if( data != null ) {
			ContentValues values = new ContentValues();
			values.put(COLUMNS[1], data);
			
			// Try and update and if that doesn't work then insert because nothing exists yet.
			int rowsUpdated = mDb.update(TABLE_NAME, values, String.format("%s = ?", COLUMNS[0]), 
					new String[]{ key });
			if( rowsUpdated <= 0 ) {
				// The update needed only the data column; the key is added here just for the
				// insert.
				values.put(COLUMNS[0], key);
				mDb.insert(TABLE_NAME, null, values);
			}
		} else {
			mDb.delete(TABLE_NAME, String.format("%s = ?", COLUMNS[0]), new String[]{ key });
		}
		
		m_dirty = true;
	}
	
	@Override
	protected void createTables(SQLiteDatabase db) 
	{
		db.execSQL(SQL_CREATE_TABLE);
	}

	/**
	 * Dropping and recreating the table empties it while keeping the schema.
	 */
	@Override
	protected void resetData(SQLiteDatabase db) 
	{
		db.execSQL(SQL_DROP_TABLE);
		db.execSQL(SQL_CREATE_TABLE);
	}

	/**
	 * Rows are ordered by key so the same contents give the same SHA-1 regardless of insert order;
	 * only blobs are digested, not keys. An empty table gives the digest of no input, and a
	 * missing algorithm gives null.
	 */
	@Override
	protected byte[] generateHash() 
	{
		Cursor cursor = null;
		byte[] hash = null;
		
		try{
			MessageDigest digest = MessageDigest.getInstance("SHA-1");
			cursor = mDb.query(TABLE_NAME, COLUMNS, null, null, null, null, COLUMNS[0], null);
			
			if( cursor != null ) {
				while( cursor.moveToNext() ) {
					byte[] data = cursor.getBlob(1);
					digest.update(data, 0, data.length);
				}
			}
			
			hash = digest.digest();
		} catch( NoSuchAlgorithmException e ) {
			BFSDebug.e("BFSSecureDataStore.updateHash()");
		} finally {
			if( cursor != null ) {
				cursor.close();
			}
		}
		
		return hash;
	}

	/* INTERFACE =============================================================================================== */

	@Override
	public byte[] readData(String storageKey) 
	{
		return readBytes(storageKey);
	}

	/**
	 * The stored bytes go into a four-byte big-endian buffer: a shorter blob is zero-padded at the
	 * end, so bytes 12 34 read as an int give 0x12340000, and a longer blob makes put throw.
	 */
	@Override
	public Float readFloat(String storageKey) 
	{
		byte[] data = readBytes(storageKey);
		Float floatVal = null;
		
		if( data != null ) {
			ByteBuffer buffer = ByteBuffer.allocate(4);
			buffer.put(data);
			buffer.rewind();
			floatVal = Float.valueOf( buffer.getFloat() );
		}
		
		return floatVal;
	}

	@Override
	public Integer readInt(String storageKey) 
	{
		byte[] data = readBytes(storageKey);
		Integer intVal = null;

		if( data != null ) {
			// Same decoding as readFloat; writeInt(1) stores 00 00 00 01, which reads back as 1.
			ByteBuffer buffer = ByteBuffer.allocate(4);
			buffer.put(data);
			buffer.rewind();
			intVal = Integer.valueOf( buffer.getInt() );
		}

		return intVal;
	}

	/**
	 * Any deserialization failure, such as a blob not written by writeObject, is logged and gives
	 * null, the same result as a missing key.
	 */
	@Override
	public Object readObject(String storageKey) 
	{
		ByteArrayInputStream byteStream = null;
		ObjectInputStream objStream     = null;
		Object object = null;
		
		try
		{
			byte[] data = readData(storageKey);
			if (data != null)
			{
				byteStream = new ByteArrayInputStream(data);
				objStream = new ObjectInputStream(byteStream);
				object = objStream.readObject();
			}
		}
		catch (Exception e) 
		{
			BFSDebug.e("BFSSimpleSecureDataStore.readObject()", e);
		}
		finally
		{	
			if (objStream != null)
			{
				try {	objStream.close();	} catch (Exception e) {}
			}
			
			if (byteStream != null)
			{
				try {	byteStream.close();	} catch (Exception e) {}
			}
		}
		return object;
	}

	/**
	 * A decoding failure leaves null, as for a missing key.
	 */
	@Override
	public String readString(String storageKey) 
	{
		byte[] data = readBytes(storageKey);
		String stringVal = null;

		if( data != null ) {
			try {
				stringVal = new String(data, STRING_ENCODING);
			} catch (UnsupportedEncodingException e) {
			}
		}

		return stringVal;
	}
	
	@Override
	public void writeData(String storageKey, byte[] data)
	{
		writeBytes(storageKey, data);
	}
	
	@Override
	public void writeFloat(String storageKey, Float floatVal)
	{
		byte[] data = null;
		
		if( floatVal != null ) {
			ByteBuffer buffer = ByteBuffer.allocate(4);
			buffer.putFloat( floatVal );
			data = buffer.array();
		}
		
		writeBytes(storageKey, data);
	}
	
	@Override
	public void writeInt(String storageKey, Integer intVal)
	{
		byte[] data = null;

		if( intVal != null ) {
			ByteBuffer buffer = ByteBuffer.allocate(4);
			buffer.putInt( intVal );
			data = buffer.array();
		}

		writeBytes(storageKey, data);
	}	
	
	/**
	 * If serialization fails, data stays null, so writeData deletes the existing entry rather than
	 * keeping the old value; the flush pushes buffered bytes into byteStream before toByteArray.
	 */
	@Override
	public void writeObject(String storageKey, Object object) 
	{
		byte[] data = null;
		if( object != null ) 
		{
			ByteArrayOutputStream byteStream = null;
			ObjectOutputStream objStream = null;
			
			try
			{
				byteStream = new ByteArrayOutputStream();
				objStream  = new ObjectOutputStream(byteStream);
				objStream.writeObject(object);
				objStream.flush();
				data = byteStream.toByteArray();
			}
			catch (Exception e) 
			{
				BFSDebug.e("BFSSimpleSecureDataStore.writeObject()", e);
			}
			finally
			{	
				if (objStream != null)
				{
					try {	objStream.close();	} catch (Exception e) {}
				}
				
				if (byteStream != null)
				{
					try {	byteStream.close();	} catch (Exception e) {}
				}
			}
		}
		writeData(storageKey, data);
	}
	
	/**
	 * Encodes as UTF-8 to match readString; null or an encoding failure deletes the key.
	 */
	@Override
	public void writeString(String storageKey, String stringVal)
	{
		byte[] data = null;

		if( stringVal != null ) {
			try {
				data = stringVal.getBytes(STRING_ENCODING);
			} catch (UnsupportedEncodingException e) {
			}
		}

		writeBytes(storageKey, data);
	}
}
