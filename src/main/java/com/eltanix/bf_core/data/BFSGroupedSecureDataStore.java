/*
 * Keeps typed values in one SQLite table keyed by a group and key pair, on top of the hash-checked
 * store in BFSSecureDataStore. Each typed read or write turns its value into bytes and passes
 * through readBytes and writeBytes: 4 big-endian bytes for ints and floats, UTF-8 for strings, and
 * Java serialization for objects. Writes set the shared m_dirty flag so the base class recomputes
 * the stored hash on flush or close, and generateHash digests every blob in group-then-key order.
 * The single-key methods use a reserved group name, so ungrouped keys live in the same table.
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

public class BFSGroupedSecureDataStore extends BFSSecureDataStore
{
    private final static int    DATABASE_VERSION    = 1;
    /**
     * Group used by every single-key method; a caller passing this same string as a group reaches
     * the same rows as the ungrouped methods.
     */
    private final static String NULL_GROUP          = "_____null";
    private final static String STRING_ENCODING     = "UTF-8";
    private final static String TABLE_NAME          = "properties";
    
    /**
     * readBytes and generateHash fetch the blob by index 2, so the data column must stay third in
     * this array.
     */
    private final static String[] COLUMNS = {
        "keygroup", "keyname", "data",
    };
    
    private final static String[] INDECES = {
        "group_index", "key_index"
    };
    
    /**
     * Nothing in the schema enforces one row per group and key; writeBytes keeps that rule by
     * trying an update before any insert.
     */
    private final static String SQL_CREATE_TABLE    = String.format( "CREATE TABLE %s (%s TEXT, %s TEXT, %s BLOB)", TABLE_NAME, COLUMNS[0], COLUMNS[1], COLUMNS[2] );
    private final static String SQL_DROP_TABLE      = String.format( "DROP TABLE IF EXISTS %s", TABLE_NAME );
    
    private final static String SQL_CREATE_GROUP_INDEX  = String.format( "CREATE INDEX %s ON %s (%s)", INDECES[0], TABLE_NAME, COLUMNS[0] );
    private final static String SQL_CREATE_KEY_INDEX    = String.format( "CREATE INDEX %s ON %s (%s)", INDECES[1], TABLE_NAME, COLUMNS[1] );
    private final static String SQL_DROP_GROUP_INDEX    = String.format( "DROP INDEX IF EXISTS %s", INDECES[0] );
    private final static String SQL_DROP_KEY_INDEX      = String.format( "DROP INDEX IF EXISTS %s", INDECES[1] );
    
    public BFSGroupedSecureDataStore( Context context, String fileName )
    {
        super( context, fileName );
    }
    
    // #-----------------------------------------------------
    // #-----------------------------------------------------
    private byte[] readBytes( String key, String group )
    {
        byte[] buffer   = null;
        Cursor cursor   = null;
        
        try
        {
            // Query for the item.
            cursor = mDb.query(
                    TABLE_NAME,
                    COLUMNS,
                    String.format( "%s = ? AND %s = ?", COLUMNS[0], COLUMNS[1] ),
                    new String[]{ group, key },
                    null, null, null, null );
            
            // Only the first matching row is read, and null comes back when the pair has no row,
            // which every typed reader turns into a null result.
            if ( null != cursor && cursor.moveToNext() ){ buffer = cursor.getBlob( 2 );}
        }
        finally
        {
            if ( null != cursor ){ cursor.close(); }
        }
        
        return buffer;
    }
    
    /**
     * A non-null buffer replaces the data of an existing row, or inserts a new row when the update
     * matches none; a null buffer deletes the pair, which is how the typed writers store null.
     */
    private void writeBytes( String key, String group, byte[] buffer )
    {
        if ( null != buffer )
        {
            // Create the content values object.
            ContentValues values = new ContentValues(); 
            values.put( COLUMNS[2], buffer );
            
            // Group and key are added to the values only on the insert path, because the update
            // already matches rows on them.
            if ( mDb.update( TABLE_NAME, values, String.format( "%s = ? AND %s = ?", COLUMNS[0], COLUMNS[1] ), new String[]{ group, key } ) <= 0 )
            {
                values.put( COLUMNS[0], group );
                values.put( COLUMNS[1], key );
                
                mDb.insert( TABLE_NAME, null, values );
            }
        }
        else
        {
            mDb.delete( TABLE_NAME, String.format( "%s = ? AND %s = ?", COLUMNS[0], COLUMNS[1] ), new String[]{ group, key } );
        }
        
        // Set even when the delete or update touched nothing, so the next flush always recomputes
        // the stored hash.
        m_dirty = true;
    }
    
    // #-----------------------------------------------------
    // #-----------------------------------------------------
    @Override
    protected void createTables( SQLiteDatabase db )
    {
        // Called from the base class helper's onCreate, after the header table has been created.
        db.execSQL( SQL_CREATE_TABLE );
        db.execSQL( SQL_CREATE_KEY_INDEX );
        db.execSQL( SQL_CREATE_GROUP_INDEX );
    }
    
    /**
     * Rows are ordered by group, then key, so the digest does not depend on storage order; only
     * the data blobs feed it, not the group or key text. The result is null if SHA-1 is
     * unavailable.
     */
    @Override
    protected byte[] generateHash()
    {
        byte[] result = null;
        
        // Generate SHA-1 hash of the data.
        Cursor cursor = null;
        try
        {
            MessageDigest md  = MessageDigest.getInstance( "SHA-1" );
            cursor = mDb.query(
                    TABLE_NAME,
                    COLUMNS,
                    null, null, null, null,
                    String.format( "%s, %s", COLUMNS[0], COLUMNS[1] ),
                    null );
            
            // Iterate over all the data and add it to the message digest.
            if ( null != cursor )
            {
                while( cursor.moveToNext() )
                {
                    byte[] buffer = cursor.getBlob( 2 );
                    // writeBytes deletes rows instead of storing a null blob, so each row read
                    // here is expected to hold data.
                    md.update( buffer, 0, buffer.length );
                }
            }
            
            // An empty table still produces a digest, computed over zero bytes of input.
            result = md.digest();
        }
        catch ( NoSuchAlgorithmException e )
        {
            BFSDebug.e( "BFSSecureDataStore.updateHash()" );
        }
        finally
        {
            if ( null != cursor ){ cursor.close(); }
        }
        
        return result;
    }
    
    @Override
    public byte[] readData(String key)
    {
        // Each single-key reader and writer below forwards to its grouped form with NULL_GROUP.
        return readData( key, NULL_GROUP );
    }
    
    @Override
    public Float readFloat(String key)
    {
        return readFloat( key, NULL_GROUP );
    }
    
    @Override
    public Integer readInt(String key)
    {
        return readInt( key, NULL_GROUP );
    }
    
    @Override
    public Object readObject(String key)
    {
        return readObject( key, NULL_GROUP );
    }
    
    @Override
    public String readString(String key)
    {
        return readString( key, NULL_GROUP );
    }
    
    @Override
    protected void resetData( SQLiteDatabase db )
    {
        // Called by the base class when hash verification fails; every stored value is discarded,
        // while the header table is left alone. Dropping the table also removes its indexes in
        // SQLite, so the index drops that follow rely on IF EXISTS.
        db.execSQL( SQL_DROP_TABLE );
        db.execSQL( SQL_DROP_KEY_INDEX );
        db.execSQL( SQL_DROP_GROUP_INDEX );
        db.execSQL( SQL_CREATE_TABLE );
        db.execSQL( SQL_CREATE_KEY_INDEX );
        db.execSQL( SQL_CREATE_GROUP_INDEX );
    }
    
    @Override
    public void writeData(String key, byte[] value)
    {
        writeData( key, NULL_GROUP, value );
    }
    
    @Override
    public void writeFloat(String key, Float value)
    {
        writeFloat( key, NULL_GROUP, value );
    }
    
    @Override
    public void writeInt(String key, Integer value)
    {
        writeInt( key, NULL_GROUP, value );
    }
    
    @Override
    public void writeObject(String key, Object value)
    {
        writeObject( key, NULL_GROUP, value );
    }
    
    @Override
    public void writeString(String key, String value)
    {
        writeString( key, NULL_GROUP, value );
    }
    
    // #-----------------------------------------------------
    // #-----------------------------------------------------
    public byte[] readData( String key, String group )
    {
        return readBytes( key, group );
    }
    
    public Float readFloat( String key, String group )
    {
        Float value     = null;
        byte[] buffer   = readBytes( key, group );
        
        if ( null != buffer )
        {
            // The blob must be at most 4 bytes, or put throws BufferOverflowException; writeFloat
            // stores exactly 4 big-endian bytes, so 1.0f saved as 3F 80 00 00 reads back as 1.0.
            ByteBuffer wrapper  = ByteBuffer.allocate( 4 );
            wrapper.put( buffer );
            // put leaves the position at the end, so rewinding is needed for getFloat to read from
            // the start.
            wrapper.rewind();
            
            value = new Float( wrapper.getFloat() );
        }
        
        return value;
    }
    
    public Integer readInt( String key, String group )
    {
        Integer value   = null;
        byte[] buffer   = readBytes( key, group );
        
        if ( null != buffer )
        {
            // Same layout as writeInt: 258 is stored as 00 00 01 02 and decoded back to 258 after
            // the rewind.
            ByteBuffer wrapper  = ByteBuffer.allocate( 4 );
            wrapper.put( buffer );
            wrapper.rewind();
            
            value = new Integer( wrapper.getInt() );
        }
        
        return value;
    }
    
    public Object readObject( String key, String group )
    {
        Object result                   = null;
        ObjectInputStream objectStream  = null;
        ByteArrayInputStream byteStream = null;
        
        try
        {
            // A missing row returns null at once; any failure while deserializing is logged and
            // also results in null.
            byte[] bytes = readData( key, group );
            
            if ( null == bytes )
            {
                return null;
            }
            
            byteStream      = new ByteArrayInputStream( bytes );
            objectStream    = new ObjectInputStream( byteStream );
            result          = objectStream.readObject();
        }
        catch (Exception e)
        {
            BFSDebug.e( "BFSGroupedSecureDataStore.readObject()", e );
        }
        finally
        {
            if ( null != objectStream )
            {
                // Both streams are closed separately, and close errors are ignored so they cannot
                // replace the result.
                try { objectStream.close(); } catch (Exception e) {}
            }
            if ( null != byteStream )
            {
                try { byteStream.close(); } catch (Exception e) {}
            }
        }
        
        return result;
    }
    
    public String readString( String key, String group )
    {
        String result   = null;
        byte[] buffer   = readBytes( key, group );
        
        if ( null != buffer )
        {
            try
            {
                // Decodes with the same charset writeString uses to encode, so strings round-trip
                // unchanged.
                result = new String( buffer, STRING_ENCODING );
            }
            catch ( UnsupportedEncodingException e )
            {
                //Won't happen, we specified UTF-8
            }
        }
        
        return result;
    }
    
    public void writeData( String key, String group, byte[] value )
    {
        writeBytes( key, group, value );
    }
    
    public void writeFloat( String key, String group, Float value )
    {
        byte[] buf = null;
        if ( null != value )
        {
            // Uses ByteBuffer's default big-endian order, which readFloat relies on to decode; a
            // null value leaves buf null and deletes the row.
            ByteBuffer buffer = ByteBuffer.allocate( 4 );
            buffer.putFloat( value.floatValue() );
            buf = buffer.array();
        }
        
        writeBytes( key, group, buf );
    }
    
    public void writeInt( String key, String group, Integer value )
    {
        byte[] buf = null;
        if ( null != value )
        {
            // A 4-byte big-endian encoding that matches readInt; a null value deletes the row
            // instead of writing one.
            ByteBuffer buffer = ByteBuffer.allocate( 4 );
            buffer.putInt( value.intValue() );
            buf = buffer.array();
        }
        
        writeBytes( key, group, buf );
    }
    
    public void writeObject( String key, String group, Object value )
    {
        ObjectOutputStream objectStream = null;
        ByteArrayOutputStream byteStream = null;
        
        try
        {
            byteStream      = new ByteArrayOutputStream();
            objectStream    = new ObjectOutputStream( byteStream );
            // Unlike the other writers, a null value is serialized as a null reference and stored
            // as a non-empty blob, so the row is kept and readObject returns null.
            objectStream.writeObject( value );
            // ObjectOutputStream buffers its output, so it must be flushed before toByteArray to
            // capture every byte.
            objectStream.flush();
            writeData( key, group, byteStream.toByteArray() );
        }
        catch (Exception e)
        {
            // On a serialization failure nothing is written and the dirty flag stays as it was.
            BFSDebug.e( "BFSGroupedSecureDataStore.writeObject()", e );
        }
        finally
        {
            if ( null != objectStream )
            {
                try { objectStream.close(); } catch ( Exception e ) {}
            }
            if ( null != byteStream )
            {
                try { byteStream.close(); } catch ( Exception e ) {}
            }
        }
    }
    
    public void writeString( String key, String group, String value )
    {
        byte[] buffer = null;
        
        if ( null != value )
        {
            try
            {
                // A null value skips encoding, so writeBytes receives null and deletes the pair.
                buffer = value.getBytes( STRING_ENCODING );
            }
            catch ( UnsupportedEncodingException e )
            {
                // We specify UTF-8 so this will never happen.
            }
        }
        
        writeBytes( key, group, buffer );
    }
    
    // #-----------------------------------------------------
    // #-----------------------------------------------------
    @Override
    protected int getDatabaseVersion()
    {
        // The base class compares this number with the version in the header to decide whether to
        // call upgradeDatabase, and hands it to SQLiteOpenHelper.
        return DATABASE_VERSION;
    }
    
    /**
     * Makes no schema changes when the header records a different version; the base constructor
     * then writes the current version over it.
     */
    @Override
    protected void upgradeDatabase(SQLiteDatabase db, int oldVersion)
    {
    }

}
