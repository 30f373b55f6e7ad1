/*
 * Tests two ImageManager services, after a FluffyDiver activity has been set up. createImage
 * renders text into an int ARGB buffer, one ROW-pixel row per line, with wrapping, trimming modes,
 * alignment and an optional black outline. createImageFile writes a bitmap scaled to 60 by 60 as a
 * PAM file. Expected sizes are measured with a Paint that uses ImageManager.typeFace, so they
 * follow whatever font the renderer uses.
 */
package com.jalbevel.fluffydiver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;

/** Jobs 5 and 6: the engine asks for text as pixels and for thumbnail files. */
@RunWith(RobolectricTestRunner.class)
public class ImageManagerTest {
	private static final int SIZE = 20;
	/**
	 * Each line is 4 pixels taller than the text size: 24 for size 20.
	 */
	private static final int ROW = SIZE + 4;
	private static final String LONG = "Fluffy dives deeper into the blue sea";

	@Before
	public void startGame() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FluffyDiver.class).putExtra("UnPackUpdate", 0);
		Robolectric.buildActivity(FluffyDiver.class, intent).setup();
	}

	private static ImageInfo oneLine(String text) {
		// The fourth argument is 0 here and 1 in wrapped; with 0 the result is a single row as
		// wide as the text.
		return ImageManager.createImage(text, SIZE, "", 0, 0, 0, 0, 0, false);
	}

	private static ImageInfo wrapped(String text, int mode, int maxWidth, int align, boolean stroke) {
		return ImageManager.createImage(text, SIZE, "", 1, mode, maxWidth, 0, align, stroke);
	}

	private static Paint paint() {
		Paint paint = new Paint();
		paint.setTextSize(SIZE);
		paint.setTypeface(ImageManager.typeFace);
		return paint;
	}

	private static int count(ImageInfo image, int color) {
		int n = 0;
		for (int pixel : image.imageBuffers)
			if (pixel == color)
				n++;
		return n;
	}

	/** The first column of row 0 where anything is drawn. */
	private static int firstDrawnColumn(ImageInfo image) {
		// Scans column by column but only over the first row's pixels, so it finds the leftmost
		// drawn pixel of the first line.
		for (int x = 0; x < image.width; x++)
			for (int y = 0; y < ROW; y++)
				if (image.imageBuffers[y * image.width + x] != 0)
					return x;
		return -1;
	}

	/** The image's pixels equal the one-line rendering of expected, cut to the image's width. */
	private static void assertDrawnAs(String expected, ImageInfo image) {
		ImageInfo reference = oneLine(expected);
		assertEquals(reference.height, image.height);
		for (int y = 0; y < image.height; y++)
			assertArrayEquals(Arrays.copyOfRange(reference.imageBuffers, y * reference.width, y * reference.width + image.width),
					Arrays.copyOfRange(image.imageBuffers, y * image.width, (y + 1) * image.width));
	}

	@Test
	public void oneLineIsAsWideAsItsTextInWhite() {
		ImageInfo image = oneLine("Fluffy");

		// The width is the measured advance truncated to int; the height is one row.
		assertEquals((int) paint().measureText("Fluffy"), image.width);
		assertEquals(ROW, image.height);
		assertEquals(image.width * image.height, image.imageBuffers.length);
		assertTrue(count(image, Color.WHITE) > 0);
		assertEquals(0, count(image, Color.BLACK));
		// Empty text still gives width 1, so the buffer is never empty.
		assertEquals(1, oneLine("").width);
	}

	@Test
	public void wrappingBreaksLongTextAndNewlinesIntoRows() {
		ImageInfo image = wrapped(LONG, 0, 100, 0, false);
		// At 100 pixels the 37-character sentence needs at least three lines, and the height is
		// always a whole number of rows.
		assertTrue(image.height >= 3 * ROW);
		assertEquals(0, image.height % ROW);
		assertTrue(image.width <= 100);

		assertEquals(3 * ROW, wrapped("Fluffy\nDiver\nSea", 0, 500, 0, false).height);
		// The first line wraps within 100 pixels into two rows, and the newline adds a third for
		// A.
		assertEquals(3 * ROW, wrapped("Fluffy dives\nA", 0, 100, 0, false).height);
		assertEquals(ROW, wrapped("Fluffy", 0, 500, 0, false).height);
	}

	@Test
	public void trimmingModesKeepOneRowAndMarkTheCut() {
		// fits is how many leading characters of LONG fit in 100 pixels.
		int fits = paint().breakText(LONG, true, 100, null);

		// Each mode keeps one row. Mode 2 cuts at fits characters. Mode 3 drops the first
		// character and puts ... in front. Mode 4 drops the last fitting character and appends ...
		assertDrawnAs(LONG.substring(0, fits), wrapped(LONG, 2, 100, 0, false));
		assertDrawnAs("..." + LONG.substring(1, fits), wrapped(LONG, 3, 100, 0, false));
		assertDrawnAs(LONG.substring(0, fits - 1) + "...", wrapped(LONG, 4, 100, 0, false));
	}

	@Test
	public void alignmentMovesTheTextAndStrokeOutlinesIt() {
		// The image is as wide as the second line, so the narrow i in the first row moves visibly
		// with alignment 0, 1 and 2.
		String text = "i\nFluffy Diver";
		int left = firstDrawnColumn(wrapped(text, 0, 500, 0, false));
		int centre = firstDrawnColumn(wrapped(text, 0, 500, 1, false));
		int right = firstDrawnColumn(wrapped(text, 0, 500, 2, false));
		assertTrue(left < centre && centre < right);

		ImageInfo outlined = wrapped(text, 0, 500, 0, true);
		// With stroke on, black outline pixels appear around the white fill; without it, as the
		// first test shows, no pixel is black.
		assertTrue(count(outlined, Color.BLACK) > 0);
		assertTrue(count(outlined, Color.WHITE) > 0);
	}

	@Test
	public void thumbnailFileHoldsTheBitmapScaledTo60x60() throws Exception {
		// A non-square source with one blue corner makes any wrong scaling or orientation show up
		// in the pixel comparison.
		Bitmap bitmap = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		bitmap.setPixel(0, 0, Color.BLUE);
		int[] expected = new int[60 * 60];
		// The expected pixels come from the same filtered scaling the file is checked against.
		Bitmap.createScaledBitmap(bitmap, 60, 60, true).getPixels(expected, 0, 60, 0, 0, 60, 60);
		File file = File.createTempFile("thumb", ".pam");

		ImageManager.createImageFile(file.getPath(), bitmap);

		try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
			StringBuilder header = new StringBuilder();
			// Reads the header byte by byte until it ends with the ENDHDR line.
			while (!header.toString().endsWith("ENDHDR\n"))
				header.append((char) in.read());
			assertTrue(header.toString().contains("WIDTH 60\nHEIGHT 60\n"));
			for (int pixel : expected) {
				int rgba = in.readInt();
				// Each pixel is stored big-endian as RGBA; rotating right by 8 bits gives back
				// Android's ARGB int. Example: opaque red 0xFF0000FF becomes 0xFFFF0000.
				assertEquals(pixel, (rgba >>> 8) | (rgba << 24));
			}
			// The file ends right after the 3600 pixels, with no trailing data.
			assertEquals(-1, in.read());
		}
		file.delete();
	}
}
