/*
 * Writes a version-1 main expansion archive at the package's obb path under shared storage. The
 * archive holds a deflated entry followed by an uncompressed one. The test checks that
 * ExpansionFile returns a descriptor covering exactly the uncompressed entry's bytes. An unknown
 * name gives null, and so does any name once the archive is gone.
 */
package com.jalbevel.fluffydiver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Job 12: files read from the main expansion archive. */
@RunWith(RobolectricTestRunner.class)
public class ExpansionFileTest {
	private static final String PACKAGE = "com.jalbevel.fluffy.global";

	@Test
	public void descriptorReadsAStoredEntryOrIsNull() throws Exception {
		// Follows Android's main.<version>.<package>.obb naming inside Android/obb/<package>.
		File archive = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + PACKAGE + "/main.1." + PACKAGE + ".obb");
		assertTrue(archive.getParentFile().mkdirs());
		byte[] data = "stage 1 map".getBytes(StandardCharsets.UTF_8);
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(archive))) {
			zip.putNextEntry(new ZipEntry("readme.txt"));
			// A deflated entry comes first, so the stored entry starts at a nonzero offset inside
			// the file.
			zip.write(new byte[100]);
			ZipEntry entry = new ZipEntry("maps/stage1.map");
			// A STORED entry needs its size and CRC set before putNextEntry, or ZipOutputStream
			// throws.
			entry.setMethod(ZipEntry.STORED);
			entry.setSize(data.length);
			CRC32 crc = new CRC32();
			crc.update(data);
			entry.setCrc(crc.getValue());
			zip.putNextEntry(entry);
			zip.write(data);
		}
		Context context = RuntimeEnvironment.getApplication();

		AssetFileDescriptor descriptor = ExpansionFile.getInstance(context).getAssetFileDescriptor("maps/stage1.map");
		// The length is the entry's size, 11 bytes here, not the archive's size.
		assertEquals(data.length, descriptor.getLength());
		byte[] read = new byte[data.length];
		try (DataInputStream in = new DataInputStream(descriptor.createInputStream())) {
			in.readFully(read);
		}
		assertArrayEquals(data, read);

		assertNull(ExpansionFile.getInstance(context).getAssetFileDescriptor("maps/stage2.map"));
		assertTrue(archive.delete());
		// getInstance is called anew each time, and the null after deletion shows the lookup
		// depends on the archive still existing.
		assertNull(ExpansionFile.getInstance(context).getAssetFileDescriptor("maps/stage1.map"));
	}
}
