/*
 * Launches Intro with the package's launcher intent and follows its worker thread until it starts
 * FluffyDiver and finishes. Each test creates the app's internal files folder on the host, deletes
 * everything it created afterwards, and fakes free space on the data directory with ShadowStatFs.
 * The finish.000 marker decides unpacking. A missing or empty marker unpacks and reports
 * UnPackUpdate 1. A marker matching the version and revision skips unpacking and reports 0. Low
 * space on a first run, or a failed unpack, shows a storage dialog instead of starting the game.
 */
package com.jalbevel.fluffydiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.WindowManager;

import com.jalbevel.libraryInterface.hdNativeInterface;
import com.jalbevel.libraryInterface.hdSoundPlayer;
import com.jalbevel.libraryInterface.hdUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.stream.Stream;

/** Jobs 1 to 4 and 13: Intro launched as the launcher does, the game screen it starts, leaving. */
@RunWith(RobolectricTestRunner.class)
public class IntroTest {
	private static final String FILES = "/data/data/com.jalbevel.fluffy.global/files/";
	private File created;

	@Before
	public void createDeviceFolder() {
		// The device has the app's internal files folder; the host has to make it.
		created = new File(FILES);
		// Climbs to the highest folder that does not exist yet, so cleanup removes only what this
		// test made.
		while (!created.getParentFile().exists())
			created = created.getParentFile();
		assertTrue(new File(FILES).mkdirs());
		setFreeMegabytes(200);
	}

	@After
	public void removeDeviceFolder() throws Exception {
		try (Stream<java.nio.file.Path> paths = Files.walk(created.toPath())) {
			// Reverse path order deletes children before the folders that hold them.
			paths.sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
		}
	}

	private static void setFreeMegabytes(int megabytes) {
		// Converts megabytes to StatFs blocks of ShadowStatFs.BLOCK_SIZE bytes, reported as free
		// and available, with a total of twice that.
		int blocks = megabytes * (1024 * 1024 / ShadowStatFs.BLOCK_SIZE);
		ShadowStatFs.registerStats(Environment.getDataDirectory(), blocks * 2, blocks, blocks);
	}

	private static Intro launch() {
		Context context = RuntimeEnvironment.getApplication();
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// Checks that the manifest makes Intro the launcher activity.
		assertEquals(Intro.class.getName(), launcher.getComponent().getClassName());
		return Robolectric.buildActivity(Intro.class, launcher).setup().get();
	}

	/** Waits for Intro's worker thread, which starts the game and then finishes Intro. */
	private static Intent awaitGameStart(Intro intro) throws InterruptedException {
		// Polls up to 200 times at 50 ms, about 10 seconds, because the unpacking runs off the
		// main thread.
		for (int i = 0; i < 200 && !intro.isFinishing(); i++)
			Thread.sleep(50);
		assertTrue(intro.isFinishing());
		Intent started = shadowOf(intro).getNextStartedActivity();
		assertEquals(FluffyDiver.class.getName(), started.getComponent().getClassName());
		return started;
	}

	@Test
	public void firstLaunchUnpacksResourcesAndStartsTheGame() throws Exception {
		Intent started = awaitGameStart(launch());

		// 1 tells the game that resources were just unpacked.
		assertEquals(1, started.getIntExtra("UnPackUpdate", -1));
		assertEquals(FILES, Intro.mResourcePath);
		assertTrue(new File(FILES + "cache").isDirectory());
		assertEquals("1.0\n", new String(Files.readAllBytes(new File(FILES + "version.txt").toPath())));
		assertTrue(new File(FILES + "data/resource.txt").isFile());
		// The marker holds 1.0. plus Intro.revision, the value a later launch compares against.
		assertEquals("1.0." + Intro.revision, new String(Files.readAllBytes(new File(FILES + "finish.000").toPath())));
	}

	@Test
	public void launchWithMatchingMarkerWaitsAndSkipsUnpacking() throws Exception {
		try (FileWriter marker = new FileWriter(FILES + "finish.000")) {
			marker.write("1.0." + Intro.revision);
		}
		long start = System.currentTimeMillis();
		Intent started = awaitGameStart(launch());

		// Even when nothing is unpacked, Intro stays up for at least 1.5 seconds.
		assertTrue(System.currentTimeMillis() - start >= 1500);
		assertEquals(0, started.getIntExtra("UnPackUpdate", -1));
		assertFalse(new File(FILES + "version.txt").exists());
	}

	@Test
	public void firstRunWithLittleFreeSpaceShowsTheStorageDialogOnce() throws Exception {
		// One megabyte below the requirement, on a run that has no firstrun.sav yet.
		setFreeMegabytes(Intro.RequiredStorageSize - 1);
		Intro intro = launch();

		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertTrue(shadowOf(dialog).getMessage().toString().contains(Intro.RequiredStorageSize + " MB"));
		assertNull(shadowOf(intro).getNextStartedActivity());
		assertFalse(new File(FILES + "version.txt").exists());
		// firstrun.sav already holds '1', so the next launch skips the space check whatever the
		// free space.
		try (FileInputStream firstRun = intro.openFileInput("firstrun.sav")) {
			assertEquals('1', firstRun.read());
		}

		// The positive button moves the task to the back and finishes Intro.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(shadowOf(intro).isTaskMovedToBack());
		assertTrue(intro.isFinishing());

		// The next launch passes whatever the free space.
		awaitGameStart(launch());
		assertTrue(new File(FILES + "version.txt").exists());
	}

	@Test
	public void failedUnpackingShowsTheStorageDialogAndAnEmptyMarkerUnpacksAgain() throws Exception {
		// An empty marker counts as not unpacked.
		new FileWriter(FILES + "finish.000").close();
		// A folder where the archive's file must go makes writing it fail.
		assertTrue(new File(FILES + "version.txt").mkdir());
		Intro intro = launch();
		// The failure happens on the worker thread; idling the main looper while polling lets a
		// dialog queued on it appear.
		for (int i = 0; i < 200 && ShadowDialog.getLatestDialog() == null; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}

		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(intro).getNextStartedActivity());
		// The marker stays empty after the failure, so the next launch unpacks again.
		assertEquals(0, new File(FILES + "finish.000").length());

		assertTrue(new File(FILES + "version.txt").delete());
		assertEquals(1, awaitGameStart(launch()).getIntExtra("UnPackUpdate", -1));
	}

	@Test
	public void gameScreenStartedByIntroSetsUpTheEngineSideAndLeaves() throws Exception {
		// Builds the game from the very intent Intro started, so the resource path Intro set
		// reaches hdNativeInterface through onCreate.
		FluffyDiver game = Robolectric.buildActivity(FluffyDiver.class, awaitGameStart(launch())).setup().get();

		assertSame(game, FluffyDiver.instance);
		int flags = game.getWindow().getAttributes().flags;
		assertTrue((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertNotNull(hdSoundPlayer.GetInstance());
		assertEquals(FILES, hdNativeInterface.m_resourcePath);

		// DestroyApplication moves the task to the back and finishes the activity.
		hdUtil.DestroyApplication(game);
		assertTrue(shadowOf(game).isTaskMovedToBack());
		assertTrue(game.isFinishing());
	}
}
