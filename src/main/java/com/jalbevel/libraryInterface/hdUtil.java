/*
 * Static helpers for an Activity: closing the app, setting full-screen keep-awake mode, and
 * choosing a writable folder for extracted resources. The folder choice prefers external storage
 * and falls back to the app's internal files folder.
 */
package com.jalbevel.libraryInterface;

import android.app.Activity;
import android.os.Environment;
import android.view.WindowManager;

import java.io.File;

public class hdUtil
{
	private hdUtil() 
	{
		
	}

	public static void DestroyApplication(Activity activity)
	{
		// When destroy, move application to background mode, and terminate application
		activity.moveTaskToBack(true);
		activity.finish();
	}

	public static void SetDefaultScreenMode(Activity activity)
	{
		// set default screen mode
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

	}
	
	public static String GetExtractPath(Activity activity, String orgResPath)
	{
		String resPath = GetSdcardStoragePath( orgResPath );
		if ( null == resPath )
		{
			resPath = GetSystemStoragePath( activity );
		}

		return resPath;
	}

	public static String GetSystemStoragePath(Activity activity)
	{
		return "/data/data/" + activity.getPackageName() + File.separator + "files" + File.separator;
	}

	public static String GetSdcardStoragePath(String orgResPath)
	{
		String ret_path = null;

		if ( Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) )
		{
			ret_path = Environment.getExternalStorageDirectory().getAbsolutePath();

			if ( null != ret_path )
			{
				ret_path = ret_path + File.separator + orgResPath + File.separator;
				File tempDir = new File( ret_path );
				if ( !tempDir.exists() )
				{
					// mkdir creates only the last level, so a missing parent returns null and
					// GetExtractPath falls back to internal storage. An existing folder skips this
					// branch, and the path is returned unchanged.
					if ( !tempDir.mkdir() )
						ret_path = null;
					return ret_path;
				}
			}
		}

		return ret_path;
	}
}
