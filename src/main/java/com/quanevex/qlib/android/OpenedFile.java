/*
 * Opens a file in the activity's private app storage and wraps its input stream, returning null
 * instead of throwing if the file is missing.
 */
package com.quanevex.qlib.android;

import java.io.FileNotFoundException;
import java.io.InputStream;

public final class OpenedFile
{
	public InputStream stream;
	
	public static OpenedFile open(GameContext app, String fileName)
	{
		OpenedFile result = new OpenedFile();
		
		try
		{
			result.stream = app.activity.openFileInput(fileName);
		}
		catch(FileNotFoundException e)
		{
			return null;
		}
		
		return result;
	}
	
}
