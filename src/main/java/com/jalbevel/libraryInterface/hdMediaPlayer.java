/*
 * Wraps one MediaPlayer as a playback channel. The public PlaySound overloads open either an asset
 * under sounds/ or a raw resource. The private overload prepares a new player from that
 * descriptor, stops what the channel held, starts the new player and assigns a play id. Play ids
 * come from one counter shared by every channel, so they are unique across channels and 0 never
 * names a play. The owner matches channels by file name, resource id and BGM flag. StopSound
 * clears the name and resource id but leaves m_nPlayID and m_bBGM as they were.
 */
package com.jalbevel.libraryInterface;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * One media channel for BGM or looping sounds. Every play gets a new play id, by which
 * hdSoundPlayer stops, pauses and resumes it. A failure throws, so the caller can try another channel.
 */
public class hdMediaPlayer
{
	/**
	 * Pre-incremented in PlaySound, so the first play id handed out is 1.
	 */
	private static int s_nLastPlayID = 0;

	private Context m_context = null;
	private MediaPlayer m_mediaPlayer = null;

	public String m_strID = null;
	public int m_nResID = 0;
	public int m_nPlayID = 0;
	public boolean m_bBGM = false;

	public hdMediaPlayer(Context ctx)
	{
		m_context = ctx;
	}

	public boolean IsPlaying()
	{
		return m_mediaPlayer != null && m_mediaPlayer.isPlaying();
	}

	/**
	 * Plays a file from the assets "sounds/" folder, as hdSoundPool reads effects.
	 */
	public int PlaySound(String strFileName, float fVolume, boolean bBGM, boolean bLoop) throws IOException
	{
		// m_strID is written only after a successful play; an exception from opening or preparing
		// leaves the current sound and all fields untouched.
		int nPlayID = PlaySound(m_context.getAssets().openFd("sounds/" + strFileName), fVolume, bBGM, bLoop);
		m_strID = strFileName;
		return nPlayID;
	}

	public int PlaySound(int nResID, float fVolume, boolean bBGM, boolean bLoop) throws IOException
	{
		int nPlayID = PlaySound(m_context.getResources().openRawResourceFd(nResID), fVolume, bBGM, bLoop);
		m_nResID = nResID;
		return nPlayID;
	}

	private int PlaySound(AssetFileDescriptor afd, float fVolume, boolean bBGM, boolean bLoop) throws IOException
	{
		MediaPlayer player = new MediaPlayer();
		try
		{
			player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
		}
		finally
		{
			// Closed whether or not setDataSource succeeded; the player no longer needs the
			// descriptor once that call returns.
			afd.close();
		}
		player.setLooping(bLoop);
		player.setVolume(fVolume, fVolume);
		// Synchronous prepare blocks until the data is ready and throws on unreadable data, all
		// before the old player is touched.
		player.prepare();

		// The old player is stopped only now, so a failed load never silences the channel.
		// StopSound also resets m_strID and m_nResID, which the calling public overload then sets
		// for the new sound.
		StopSound();
		player.start();
		m_mediaPlayer = player;
		m_bBGM = bBGM;
		// Example: two plays on one channel and then one on another return 1, 2 and 3, in call
		// order.
		m_nPlayID = ++s_nLastPlayID;
		return m_nPlayID;
	}

	/**
	 * Releases the player; the channel is free again and forgets what it played.
	 */
	public void StopSound()
	{
		if (m_mediaPlayer != null)
		{
			m_mediaPlayer.stop();
			m_mediaPlayer.release();
			m_mediaPlayer = null;
		}
		m_strID = null;
		m_nResID = 0;
	}

	public void PauseSound()
	{
		if (IsPlaying())
			m_mediaPlayer.pause();
	}

	public void ResumeSound()
	{
		if (m_mediaPlayer != null && !m_mediaPlayer.isPlaying())
			m_mediaPlayer.start();
	}

	public void SetSoundVolume(float fVolume)
	{
		if (m_mediaPlayer != null)
			m_mediaPlayer.setVolume(fVolume, fVolume);
	}
}
