/*
 * Indexes each zip entry by name in archive order, recording its data offset, compressed size and
 * whether it is stored, then closes the archive; each later descriptor reopens the file read-only
 * over that byte range.
 */
package com.android.vending.expansion.zipfile;

/*
 * Stand-in for the APK expansion zip library, which no package registry serves. It holds only
 * what ExpansionFile calls. Entries are read with Apache Commons Compress; a descriptor is given
 * for an entry stored without compression, at its data offset inside the archive.
 */

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.LinkedHashMap;

public class ZipResourceFile
{
	public static final class ZipEntryRO
	{
		private final File mFile;
		private final String mFileName;
		private final long mOffset;
		private final long mLength;
		private final boolean mStored;

		ZipEntryRO(File file, ZipArchiveEntry entry)
		{
			mFile = file;
			mFileName = entry.getName();
			mOffset = entry.getDataOffset();
			mLength = entry.getCompressedSize();
			mStored = entry.getMethod() == ZipArchiveEntry.STORED;
		}

		public String getZipFileName()
		{
			return mFile.getPath();
		}

		public File getZipFile()
		{
			return mFile;
		}
	}

	private final LinkedHashMap<String, ZipEntryRO> mEntries = new LinkedHashMap<String, ZipEntryRO>();

	public ZipResourceFile(String zipFileName) throws IOException
	{
		File file = new File(zipFileName);
		ZipFile zip = new ZipFile(file);
		try
		{
			for (Enumeration<ZipArchiveEntry> e = zip.getEntries(); e.hasMoreElements();)
			{
				ZipArchiveEntry entry = e.nextElement();
				mEntries.put(entry.getName(), new ZipEntryRO(file, entry));
			}
		}
		finally
		{
			zip.close();
		}
	}

	public ZipEntryRO[] getAllEntries()
	{
		return mEntries.values().toArray(new ZipEntryRO[mEntries.size()]);
	}

	/**
	 * Null for a missing entry or one that is compressed.
	 */
	public AssetFileDescriptor getAssetFileDescriptor(String assetPath)
	{
		ZipEntryRO entry = mEntries.get(assetPath);
		if (entry == null || !entry.mStored)
			return null;
		try
		{
			ParcelFileDescriptor pfd = ParcelFileDescriptor.open(entry.mFile, ParcelFileDescriptor.MODE_READ_ONLY);
			return new AssetFileDescriptor(pfd, entry.mOffset, entry.mLength);
		}
		catch (IOException e)
		{
			return null;
		}
	}
}
