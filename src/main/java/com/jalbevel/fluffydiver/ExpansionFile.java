/*
 * Opens files stored inside the app's main expansion archive on external storage, which it finds
 * by package name and current version code. getInstance keeps one instance, bound to the first
 * context it is given; any later context is ignored. getAssetFileDescriptor builds the archive
 * path, logs each entry in the archive, and returns a descriptor for the requested path. It
 * returns null when the package lookup fails or opening the archive throws.
 */
package com.jalbevel.fluffydiver;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.os.Environment;

import com.android.vending.expansion.zipfile.ZipResourceFile;

import java.io.File;
import java.io.IOException;

public class ExpansionFile
{
	private Context mContext = null;
	
	private static ExpansionFile mInstance = null;
	
	private ExpansionFile(Context context)
	{
		mContext = context;
	}
	
	public static ExpansionFile getInstance(Context context)
	{
		if(null == mInstance)
		{
			mInstance = new ExpansionFile(context);
		}
		
		return mInstance;
	}
	
	public AssetFileDescriptor getAssetFileDescriptor(String path)
	{
		AssetFileDescriptor assetFd = null;
		PackageManager manager = mContext.getPackageManager();
		PackageInfo info = null;
		
		try
		{
			info = manager.getPackageInfo(mContext.getPackageName(), 0);
		}
		catch(PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
			return assetFd;
		}
		
		String packageName = mContext.getPackageName();
		int nVersionCode = info.versionCode;
		
		// For package pkg at version code 12, this gives the external storage directory followed
		// by /Android/obb/pkg/main.12.pkg.obb.
		String zipFilePath = Environment.getExternalStorageDirectory() + "/Android/obb/" + packageName + "/main." + nVersionCode + "." + packageName + ".obb";
		L.e("zipFilePath : " + zipFilePath);
		try
		{				
			ZipResourceFile fileResource = new ZipResourceFile(zipFilePath);
			
			ZipResourceFile.ZipEntryRO[] zipEntryROList = fileResource.getAllEntries();
			
			// This loop only logs each entry's archive name and file path; it does not affect the
			// result.
			for(ZipResourceFile.ZipEntryRO zipEntryRO : zipEntryROList)
			{
				L.e("file name : " + zipEntryRO.getZipFileName());
				File f = zipEntryRO.getZipFile();
				L.e("file path : " +f.getAbsolutePath());
			}
			
			assetFd = fileResource.getAssetFileDescriptor(path);
			
		} catch (IOException e) 
		{
			e.printStackTrace();
		
		}		
		
		
		return assetFd;
	}
}
