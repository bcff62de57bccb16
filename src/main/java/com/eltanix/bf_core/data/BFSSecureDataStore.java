package com.eltanix.bf_core.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.eltanix.bf_core.debug.BFSDebug;

import java.security.MessageDigest;

/**
 * This is the base class for a secure data store implementation that relies on a
 *  stored hash to protect against the integrity of the data.
 *  
 * Data stores should override the following methods for use:
 *   writeData
 *   writeString
 *   writeInt
 *   writeFloat
 *   writeObject
 *   readData
 *   readString
 *   readInt
 *   readFloat
 *   readObject
 * 
 * Subclasses that deal with additional tables should override getDatabaseVersion(), and upgradeDatabase().
 * 
 * This store uses SQLite to access data.  If operations happen while hash-dirty
 *  status is set, the store will not actually recalculate the hash until the object
 *  is flushed or closed.  If you don't flush or close the object ever then you
 *  will get erroneous accesses.
 */
public abstract class BFSSecureDataStore 
{
    static private final int CORE_DATABASE_VERSION = 1;
    
    // Constants defining the header table of the SQL database.
    static private final String COLUMN_KEY      = "com.backlfipstudios.android.data.metadata";
    static private final String TABLE_NAME      = "header";
    static private final String[] COLUMNS       = {"key", "st", "version"};
    
    // SQL Statement constants.
    static private final String SQL_CREATE_TABLE    =
            String.format( "CREATE TABLE %s (%s TEXT, %s BLOB, %s INTEGER)", TABLE_NAME, COLUMNS[0], COLUMNS[1], COLUMNS[2] );
    
    // SQL Database reference.
    protected SQLiteDatabase mDb = null;
    protected DatabaseHelper mDatabaseHelper = null;
    
    // Whether or not changes have been made to the db that necessitate a new hash.
    protected boolean m_dirty = false;
    
    // Class for helping to take care of SQLite connections.
    private class DatabaseHelper extends SQLiteOpenHelper
    {
        public DatabaseHelper( Context context, String name )
        {
            super( context, name, null, getDatabaseVersion() );
        }

        @Override
        public void onCreate( SQLiteDatabase db )
        {
            // This handles creating the data header table that contains the protection hash
            db.execSQL( BFSSecureDataStore.SQL_CREATE_TABLE );
            
            // Calls an abstract method to cause subclasses to initialize their database if
            //  necessary
            BFSSecureDataStore.this.createTables( db );
        }

        @Override
        public void onUpgrade( SQLiteDatabase db, int oldVersion, int newVersion )
        {
        }
    }
    
    // #--------------------------------------------------------------------
    // #--------------------------------------------------------------------
    public BFSSecureDataStore( Context context, String fileName )
    {
        mDatabaseHelper = new DatabaseHelper( context, fileName );
        mDb             = mDatabaseHelper.getWritableDatabase();
        
        if ( verifyHash() ) //If we're good, check if the data needs to be upgraded.
        {
            Integer internalVersion = readVersion();
            if ( null != internalVersion && !internalVersion.equals( getDatabaseVersion() ) )
            {
                //If the data needs to be upgraded, call and allow the subclass to do so.
                upgradeDatabase( mDb, internalVersion );
            }
        }
        else //If we're bad, destroy all prior data and start again.
        {
            resetData( mDb );
        }
        
        // Write the appropriate internal version to the meta store.
        writeVersion( getDatabaseVersion() );
    }
    
    private byte[] readHash()
    {
        byte[] hash     = null;
        Cursor cursor   = null;
        
        try
        {
            // Query for the item.
            cursor = mDb.query(
                    TABLE_NAME,
                    COLUMNS,
                    String.format( "%s = ?", COLUMNS[0] ),
                    new String[]{ COLUMN_KEY },
                    null, null, null, null );
            
            if ( null != cursor && cursor.moveToNext() ){ hash = cursor.getBlob( 1 );}
        }
        finally
        {
            if ( null != cursor ){ cursor.close(); }
        }
                
        return hash;
    }
    
    private Integer readVersion()
    {
        Integer version = null;
        Cursor cursor   = null;
        
        try
        {
            // Query for the item.
            cursor = mDb.query(
                    TABLE_NAME,
                    COLUMNS,
                    String.format( "%s = ?", COLUMNS[0] ),
                    new String[]{ COLUMN_KEY },
                    null, null, null, null );
            
            if ( null != cursor && cursor.moveToNext() ){ version = new Integer( cursor.getInt( 2 ) );}
        }
        finally
        {
            if ( null != cursor ){ cursor.close(); }
        }
                
        return version;
    }
    
    /**
     * This function should be called whenever a change to the db is committed.
     *  It updates the stored hash that we check to ensure database integrity.
     */
    private void updateHash()
    {
        writeHash( generateHash() );
    }
    
    /**
     * Performs an integrity check on the backing store.
     *  
     * @return Whether or not the verification succeeded.
     */
    private boolean verifyHash()
    {
        try
        {
            byte[] storedHash = readHash();
            if ( null != storedHash && !MessageDigest.isEqual( storedHash, generateHash() ) )
            {
                BFSDebug.w( "BFSSecureDataStore.verifyHash(): Verification failed, nuking data." );
                
                return false;
            }
        }
        catch ( SQLException e )
        {
            BFSDebug.e( "BFSSecureDataStore.verifyHash()" );
        }
        
        return true;
    }

    private void writeHash( byte[] hash )
    {
        // Create the content values object.
        ContentValues values = new ContentValues(); 
        values.put( COLUMNS[0], COLUMN_KEY );
        values.put( COLUMNS[1], hash );
        
        if ( mDb.update( TABLE_NAME, values, null, null ) <= 0 )
        {
            mDb.insert( TABLE_NAME, null, values );
        }
    }
    
    private void writeVersion( int version )
    {
        // Create the content values object.
        ContentValues values = new ContentValues(); 
        values.put( COLUMNS[0], COLUMN_KEY );
        values.put( COLUMNS[2], version );
        
        if ( mDb.update( TABLE_NAME, values, null, null ) <= 0 )
        {
            mDb.insert( TABLE_NAME, null, values );
        }
    }
    
    // #--------------------------------------------------------------------
    // #--------------------------------------------------------------------
    /**
     * Checks the integrity of the database and nukes all data if it's no good.
     */
    public void checkIntegrity()
    {
        // If we're bad, destroy all prior data and start again.
        if ( !verifyHash() )
        {
            resetData( mDb );
        }
    }
    
    /**
     * Flushes pending changes and closes the database.
     */
    public void close()
    {
        flush();
        mDatabaseHelper.close();
    }
    
    /**
     * Flushes any modifications made to the backing store.
     */
    public void flush()
    {
        if ( m_dirty )
        {
            updateHash();
            m_dirty = false;
        }
    }
    
    protected abstract void createTables( SQLiteDatabase db );
    protected abstract byte[] generateHash();
    public abstract byte[] readData( String key );
    public abstract Float readFloat( String key );
    public abstract Integer readInt( String key );
    public abstract Object readObject( String key );
    public abstract String readString( String key );
    protected abstract void resetData( SQLiteDatabase db );
    public abstract void writeData( String key, byte[] value );
    public abstract void writeFloat( String key, Float value );
    public abstract void writeInt( String key, Integer value );
    public abstract void writeObject( String key, Object value );
    public abstract void writeString( String key, String value );
    
    // #--------------------------------------------------------------------
    // #--------------------------------------------------------------------
    /**
     * Subclasses must specify a database version number for their specific implementation.  This
     *  will be used to appropriately upgrade old databases when breaking changes are made.
     *  
     * @return the database version for this store implementation.
     */
    abstract protected int getDatabaseVersion();
    
    /**
     * Called upon load to a database file with a discrepancy between the built in database version and
     *  the version recorded in the database header table, this should perform upgrades and additions
     *  necessary to digest the data.
     *  
     * @param db the database object to make changes on.
     * @param oldVersion the version of the database prior to upgrading
     */
    abstract protected void upgradeDatabase( SQLiteDatabase db, int oldVersion );
}
