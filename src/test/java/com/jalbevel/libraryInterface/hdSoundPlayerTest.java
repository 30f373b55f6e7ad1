/*
 * Tests hdSoundPlayer after a FluffyDiver activity creates it. Every MediaPlayer built is captured
 * in players in creation order and reports a one-second duration, so state(i) reads the i-th
 * channel. BGM and looping sounds use at most two media channels addressed by play id. Other
 * effects go through the SoundPool without creating a player, and missing files play nothing and
 * return 0. Volumes combine the settings with the music stream level.
 */
package com.jalbevel.libraryInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.jalbevel.fluffy.global.R;
import com.jalbevel.fluffydiver.FluffyDiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Job 7: music on the two media channels, effects through the SoundPool, volumes. */
@RunWith(RobolectricTestRunner.class)
public class hdSoundPlayerTest {
	private static final String SOUND = "silence.wav";
	private static final String RAW_SOUND = "silence_raw.wav";
	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
	private hdSoundPlayer sound;
	private AudioManager audio;

	/**
	 * Reads a private field by reflection.
	 */
	private static Object field(Object owner, Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	@Before
	public void startGame() throws Exception {
		// What the device's decoder would tell of every sound.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		// A new process has no sound player yet; FluffyDiver creates it.
		Field instance = hdSoundPlayer.class.getDeclaredField("m_instance");
		instance.setAccessible(true);
		// Clears the static singleton so FluffyDiver.onCreate builds a new one bound to this
		// test's activity.
		instance.set(null, null);

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FluffyDiver.class).putExtra("UnPackUpdate", 0);
		FluffyDiver game = Robolectric.buildActivity(FluffyDiver.class, intent).setup().get();
		sound = hdSoundPlayer.GetInstance();
		audio = (AudioManager) game.getSystemService(Context.AUDIO_SERVICE);
	}

	private State state(int player) {
		return shadowOf(players.get(player)).getState();
	}

	@Test
	public void musicUsesTwoChannelsAddressedByPlayId() {
		int first = sound.PlaySoundFromFilePath(0, SOUND, true, true, true);
		assertTrue(first > 0);
		assertEquals(State.STARTED, state(0));
		assertTrue(players.get(0).isLooping());
		// The same file already playing gets 0 and creates no second player.
		assertEquals(0, sound.PlaySoundFromFilePath(0, SOUND, true, true, true));
		assertEquals(1, players.size());

		int second = sound.PlaySoundFromRes(0, RAW_SOUND, true, true, true);
		assertTrue(second > 0);
		assertNotEquals(first, second);
		assertEquals(State.STARTED, state(1));
		// With both channels in use, another play of SOUND gets 0 and no third player is created.
		assertEquals(0, sound.PlaySoundFromFilePath(0, SOUND, true, false, true));
		assertEquals(2, players.size());

		sound.PauseSound(first);
		assertEquals(State.PAUSED, state(0));
		sound.ResumeSound(first);
		assertEquals(State.STARTED, state(0));
		sound.StopSound(second);
		// Stopping by play id releases only that channel; the first keeps playing.
		assertEquals(State.END, state(1));
		assertEquals(State.STARTED, state(0));
		sound.StopAllSound();
		assertEquals(State.END, state(0));
	}

	@Test
	public void effectsPlayThroughTheSoundPoolAndUnknownNamesPlayNothing() throws Exception {
		hdSoundPool pool = (hdSoundPool) field(sound, hdSoundPlayer.class, "m_hdSoundPool");
		SoundPool soundPool = (SoundPool) field(pool, hdSoundPool.class, "m_soundPool");

		assertEquals(0, sound.PlaySoundFromFilePath(0, SOUND, false, false, false));
		assertTrue(pool.IsLoadedResource(SOUND));
		assertEquals(0, sound.PlaySoundFromRes(0, RAW_SOUND, false, false, false));
		// wasResourcePlayed confirms the raw-resource effect went through the SoundPool.
		assertTrue(shadowOf(soundPool).wasResourcePlayed(R.raw.silence_raw));

		assertEquals(0, sound.PlaySoundFromFilePath(0, "missing.wav", false, false, true));
		assertEquals(0, sound.PlaySoundFromFilePath(0, "missing.wav", false, false, false));
		assertEquals(0, sound.PlaySoundFromRes(0, "missing.wav", true, false, true));
		// Missing names, through either method, never create a MediaPlayer.
		assertEquals(0, players.size());
	}

	@Test
	public void volumesFollowSettingsAndTheMusicStream() throws Exception {
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 6, 0);
		sound.SetBGMVolume(0.5f);
		// The effective volume is the setting times the stream level over its maximum; for a
		// maximum of 15 that is 0.5 × 6 / 15 = 0.2.
		assertEquals(0.5f * 6 / max, sound.AdjustSoundVolume(true), 1e-6);

		sound.PlaySoundFromFilePath(0, SOUND, true, false, true);
		ShadowMediaPlayer music = shadowOf(players.get(0));
		assertEquals(0.5f * 6 / max, music.getLeftVolume(), 1e-6);
		sound.SetBGMEnable(false);
		// Disabling BGM sets the running player's volume to 0, and enabling it restores the
		// computed volume.
		assertEquals(0f, music.getLeftVolume(), 0);
		sound.SetBGMEnable(true);
		assertEquals(0.5f * 6 / max, music.getRightVolume(), 1e-6);

		sound.SetEFMEnable(false);
		// With effects disabled, the effect volume is 0 whatever the other settings are.
		assertEquals(0f, sound.AdjustSoundVolume(false), 0);

		sound.SetMediaVolumeUp();
		// Each call steps the music stream by one: 6 goes to 7, then down twice to 5.
		assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		sound.SetMediaVolumeDown();
		sound.SetMediaVolumeDown();
		assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}
}
