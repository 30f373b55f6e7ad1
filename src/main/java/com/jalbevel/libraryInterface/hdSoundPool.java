/*
 * Wraps one SoundPool of up to ten streams on the music stream and records which sounds it has
 * loaded, keyed either by raw resource id or by a path under the "sounds/" asset folder. Each map
 * value is the sound id that SoundPool.load returns, and the matching PlaySound looks it up. An
 * unknown key plays nothing.
 */
package com.jalbevel.libraryInterface;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;

public class hdSoundPool
{
	public final static int SoundPool_MaxStream = 10;
	private HashMap<Integer, Integer> m_resMap;
	private HashMap<String, Integer> m_resStrKeyMap;
	private SoundPool m_soundPool;
	private Context m_context;
	
	public hdSoundPool(Context ctx)
	{
		m_context = ctx;
		Init();
	}

	public boolean IsLoadedResource(int nID)
	{
		return m_resMap.get(nID) != null;
	}
	
	public boolean IsLoadedResource(String strID)
	{
		return m_resStrKeyMap.get(strID) != null;
	}
	
	private void Init()
	{
		m_soundPool = new SoundPool(SoundPool_MaxStream, AudioManager.STREAM_MUSIC, 0);
		m_resMap = new HashMap<Integer,Integer>();
		m_resStrKeyMap = new HashMap<String, Integer>();
	}
	
	public void LoadSoundFile(int nID)
	{
		if(0 != nID)
			m_resMap.put(nID, m_soundPool.load(m_context, nID, 1));
	}
	
	public void LoadSoundFile(String strPath)
	{
		if(null != strPath)
		{
			AssetManager am = m_context.getResources().getAssets();
			AssetFileDescriptor afd;
			try
			{
				afd = am.openFd( "sounds/" + strPath );
				// The key is stored as soon as load returns, and on IOException nothing is stored.
				// Loading the same path again replaces the earlier id.
				m_resStrKeyMap.put(strPath, m_soundPool.load( afd, 1 ));
				afd.close();
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	public void PlaySound(String strPath, float fVolume)
	{
		Integer soundID = m_resStrKeyMap.get(strPath);
		if(null == soundID)
			Log.w("PlaySound", "soundID = NULL");
		else
			m_soundPool.play(soundID, fVolume, fVolume, 0, 0, 1.0f);
	}
	
	/**
	 * iLoop is SoundPool's loop count: 0 plays once, n repeats n more times, and -1 loops until
	 * stopped.
	 */
	public void PlaySound(String strPath, float fVolume, int iLoop)
	{
		Integer soundID = m_resStrKeyMap.get(strPath);
		if(null == soundID)
			Log.w("PlaySound", "soundID = NULL");
		else
			m_soundPool.play(soundID, fVolume, fVolume, 0, iLoop, 1.0f);
	}
	
	public void PlaySound(int nID, float fVolume)
	{
		Integer soundID = m_resMap.get(nID);
		if(null != soundID)
			m_soundPool.play(soundID, fVolume, fVolume, 0, 0, 1.0f);
	}
}
