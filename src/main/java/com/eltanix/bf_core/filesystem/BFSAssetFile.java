/*
 * Reads files packaged in the application's assets, through the main application's AssetManager.
 */
package com.eltanix.bf_core.filesystem;

import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.bf_core.debug.BFSDebug;

import java.io.InputStream;

public final class BFSAssetFile
{
	/**
	 * The whole asset, or null when it is absent or cannot be read.
	 */
	public static byte[] readContentsOfFile(String filename)
	{
		try (InputStream stream = ApplicationContext.getMainAssetManager().open(filename))
		{
			return stream.readAllBytes();
		}
		catch (Exception e)
		{
			BFSDebug.e("BFSAssetFile.readContentsOfFile", e);
			return null;
		}
	}
}
