/*
 * Wraps a RandomAccessFile for files under the application's files directory, with static helpers
 * for directories, deletion and recursive listing. Every path goes through
 * getAbsolutePathInDataDirectory, which caches that directory on first use and appends the
 * caller's path. An instance must be opened before getData, read, seek, appendData, setData or
 * truncate, which share its file pointer; on a failed open they log the exception and return null,
 * false or nothing.
 */
package com.eltanix.bf_core.filesystem;

import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.bf_core.debug.BFSDebug;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

public final class BFSDataFile
{
	/**
	 * Shared by all instances; filled on the first path lookup.
	 */
	private static  String 			  m_dataLocation 	= null;
	/**
	 * Null until open succeeds, and again after close.
	 */
	private 		RandomAccessFile  m_rFile 			= null;
	private         String            m_path            = null;
	private         String            m_mode            = "r";
	
	private static final int READ_BUFFER_SIZE = 16384;
	
	public BFSDataFile( )
	{
		
	}
	
	//--------------------------------------------------------------------------------------------------
	// Public:
	//--------------------------------------------------------------------------------------------------
	
	public static boolean createDirectoryAtPath(String directoryPath)
	{
		// Build a complete path
		String fullPath = BFSDataFile.getAbsolutePathInDataDirectory( directoryPath );
		
		// See if the path exists.
		File fileHandle = new File( fullPath );

		// An existing directory counts as success, but a regular file of that name blocks
		// creation; mkdirs then creates any missing parents.
		if ( fileHandle.exists() && fileHandle.isDirectory() )
		{
			return true;
		}
		else if ( fileHandle.exists() && !fileHandle.isDirectory() )
		{
			BFSDebug.w("BFSDataFile.createDirectoryAtPath: Unable to create directory, a file already exists with the same name: " + directoryPath);
			return false;
		}
		
		// Create all directories in the path.
		return fileHandle.mkdirs();
	}
	
	/**
	 * A missing file counts as deleted; directories are refused rather than removed.
	 */
	public static boolean deletFileAtPath(String filePath)
	{
		// Build a complete path
		String fullPath = BFSDataFile.getAbsolutePathInDataDirectory( filePath );
		
		// See if the file exists.  If it doesn't then there is 
		// nothing left to do so return true.
		File fileHandle = new File( fullPath );
		
		if( !fileHandle.exists() ) {
			return true;
		}
		else if ( fileHandle.exists() && fileHandle.isDirectory() )
		{
			BFSDebug.w("BFSFiles.deletFileAtPath: Unable to delete file, the provided path is a directory: " + filePath);
			return false;
		}
		
		// Try and delete the file.
		return fileHandle.delete();
	}
	
	public static boolean directoryExistsAtPath( String filePath )
	{
		// Build a complete path
		String fullPath = BFSDataFile.getAbsolutePathInDataDirectory( filePath );
		
		// See if the file exists.
		File fileHandle = new File( fullPath );
		
		return fileHandle.exists() && fileHandle.isDirectory();
	}
	
	/**
	 * No separator is added, so callers pass a path starting with '/': a files directory
	 * /data/app/files plus "/saves/a.dat" gives /data/app/files/saves/a.dat, while "a.dat" would
	 * give /data/app/filesa.dat.
	 */
	public static String getAbsolutePathInDataDirectory( String filename ) 
	{
		if ( m_dataLocation == null )
		{
			m_dataLocation = ApplicationContext.getMainApplicationInstance().getFilesDir().getAbsolutePath();
		}
		return m_dataLocation.concat( filename );
	}
	
	/**
	 * Returns absolute paths of all files found recursively, or null rather than an empty array
	 * when none exist, including when the path is missing or is a plain file.
	 */
	public static String[] getFilesInDirectoryAtPath(String subdirectory)
	{
		String fullPath = BFSDataFile.getAbsolutePathInDataDirectory(subdirectory);
		File fileHandle = new File(fullPath);
		
		ArrayList<String> files = new ArrayList<String>();
		if (fileHandle.exists())
		{
			listAllFiles(fileHandle, files);
		}
		
		String[] retVal = null;
		int size = files.size();
		if (size > 0)
		{
			retVal = new String[size];
			files.toArray(retVal);
		}
		
		return retVal;
	}
	
	// Recursively collects the paths of all regular files below the given directory.
	private static void listAllFiles(File currentFile, ArrayList<String> filesFound)
	{
		// listFiles gives null for a non-directory or an I/O error, which ends that branch.
		File[] files = currentFile.listFiles();
		if (files == null)
		{
			return;
		}
		int length = files.length;
		for (int i = 0; i < length; ++i)
		{
			if (files[i].isDirectory())
			{
				listAllFiles(files[i], filesFound);
			}
			else
			{
				filesFound.add(files[i].getPath());
			}
		}
	}
	
	/**
	 * Reads from the current pointer in READ_BUFFER_SIZE chunks until the length taken at the
	 * start is used up or read returns -1; a 40000-byte file read from offset 0 takes 16384,
	 * 16384, then 7232 bytes.
	 */
	private static byte[] readAllOfFile( RandomAccessFile inputFile ) throws IOException
	{
		// Use a byte array output stream to allow us to
		// build the buffer as we see fit.
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[READ_BUFFER_SIZE];
		
		long remaining = inputFile.length();
		
		// Read and write all of the data to the byte 
		// array stream until we reach the end of the file.
		int bytesRead = 0;
		while( remaining > 0 && bytesRead != -1 ) 
		{
			bytesRead = 0;
			if( remaining > 0 ) {
				bytesRead = inputFile.read(buffer);
				
				if( bytesRead > 0 ) {
					outputStream.write(buffer, 0, bytesRead);
					remaining -= bytesRead;
				}
			}
		}

		// Now copy all the data from the finished output stream.
		byte[] fileData = outputStream.toByteArray();
		
		// Clean up the memory.
		try {
			outputStream.close();
		} catch (Exception e) { }
		
		return fileData;
	}
	
	public static byte[] readContentsOfFile(String filename)
	{
		BFSDataFile file = new BFSDataFile();
		file.open(filename, "r");
		byte[] data = file.getData();
		file.close();
		
		return data;
	}
	
	public void appendData(byte[] data) 
	{
		appendData(data, 0, data.length);
	}
	
	/**
	 * Seeking to the end before each write places appended bytes after the current contents
	 * whatever the pointer was, and leaves the pointer at the new end.
	 */
	public void appendData(byte[] data, int offset, int length) 
	{
		try
		{
			// Append to the end of the file and write from the start of the buffer.
			m_rFile.seek(m_rFile.length());
			m_rFile.write(data, offset, length);
		}
		catch (Exception e)
		{
			BFSDebug.e("BFSDataFile.appendData", e);
		}
	}

	public void close() 
	{
		// Clearing the handle makes repeated close calls harmless.
		if (m_rFile != null)
		{
			try {
				m_rFile.close();
			}
			catch (Exception e) { }
			m_rFile = null;
		}
	}
	
	public void flush() 
	{
	}
	
	/**
	 * Rewinding first returns the whole file, not just what follows earlier reads.
	 */
	public byte[] getData() 
	{
		// Seek to the beginning of the file.
		try {
			m_rFile.seek(0);
			return readAllOfFile(m_rFile);
			
		} catch (Exception e) {
			BFSDebug.e( "BFSDataFile.getData", e );
		}
		return null;
	}
	
	public int getSize() 
	{
		int fileSize = 0;
		try
		{
			if ( m_rFile != null )
			{
				fileSize = (int) m_rFile.length();
			}
		}
		catch (Exception e)
		{
			BFSDebug.e("BFSDataFile.getSize", e);
			
		}
		
		return fileSize;
	}
	
	/**
	 * A missing file is created only when the mode contains 'w'; otherwise the RandomAccessFile
	 * constructor also fails and m_rFile keeps its previous value.
	 */
	public void open( String filePath, String mode ) 
	{
		m_path = filePath;
		m_mode = mode;
		
		try 
		{
			String abFilepath = BFSDataFile.getAbsolutePathInDataDirectory( m_path );
			File fileHandle = new File(abFilepath);
			if (!fileHandle.exists())
			{
				if ( m_mode.contains("w") )
				{
					fileHandle.createNewFile();
				}
				else
				{
					BFSDebug.w( "BFSDataFile.open: Unable to open file, file not found." );
				}
			}			
			m_rFile = new RandomAccessFile(fileHandle, m_mode);
			
		} catch (Exception e) {
			BFSDebug.e("BFSDataFile.open", e);
		}
	}
	
	/**
	 * The array is sized to what remains: a 100-byte file with pointer 90 and maxBytes 32 gives 10
	 * bytes, the end of file gives an empty array, and a negative maxBytes gives null.
	 */
	public byte[] read( int maxBytes ) 
	{
		byte[] data = null; 
		try 
		{
			// Read the number of bytes asked for or the number remaining.
			int remaining = Math.min(maxBytes, (int)(m_rFile.length() - m_rFile.getFilePointer()) );
			data = new byte[remaining];
			
			//  Actually read some data into the buffer. 
			m_rFile.read(data, 0, remaining);
			
		} catch (Exception e) {
			BFSDebug.e("BFSDataFile.read", e);
		}
		return data;
	}
	
	/**
	 * Returns false when the position is rejected, such as a negative one; positions past the end
	 * are accepted.
	 */
	public boolean seek(int position) 
	{
		boolean result = true;
		try 
		{
			m_rFile.seek(position);
		} catch (Exception e) {
			result = false;
			BFSDebug.e("BFSDataFile.seek", e);
		}
		
		return result;
	}
	
	/**
	 * Truncating first matters: writing 4 bytes over a 10-byte file without it would leave the
	 * last 6 old bytes in place.
	 */
	public void setData(byte[] data) 
	{
		try 
		{
			// Set the length to 0 so the old data is removed.
			m_rFile.setLength(0);
			m_rFile.seek(0);
			
			// Write to the beginning of the file.
			m_rFile.write(data, 0, data.length);
			
		} catch (Exception e) {
			BFSDebug.e("BFSDataFile.setData", e);
		}
	}
	
	public void truncate() 
	{
		try 
		{
			// The file pointer also drops to 0 if it was past the new length.
			m_rFile.setLength(0);
		} catch (Exception e) {
			BFSDebug.e("BFSDataFile",e);
		}
	}
}
