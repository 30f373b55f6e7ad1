/*
 * Routes game sound requests to two kinds of player: looping or background music goes to a fixed
 * pair of hdMediaPlayer channels, and one-shot effects go through a shared hdSoundPool that loads
 * each effect on first use. CreateInstance builds the single instance, and GetInstance returns
 * null until that first call. Background and effect volumes and their enable flags are kept here.
 * AdjustSoundVolume combines them with the music stream level whenever a sound starts or a setting
 * changes.
 */
package com.jalbevel.libraryInterface;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import java.io.File;
import java.io.InputStream;

public class hdSoundPlayer
{
	public static final int MediaPlayer_ChannelCount = 2;
	/**
	 * Limit of 1,024,000 bytes. A raw resource at or above it is never loaded into the SoundPool,
	 * while a file path above it is only logged.
	 */
	public static final int SoundPool_LimitLoadSize = 1000 * 1024;
	
	static final String TAG = hdSoundPlayer.class.getSimpleName();
	private static hdSoundPlayer m_instance = null;
	private Context m_context = null;

	private AudioManager     		m_audioManager;
	private float					m_fBGMVolume = 1.0f;
	private boolean					m_bBGMEnable = true;
	private float					m_fEFMVolume = 1.0f;
	private boolean					m_bEFMEnable = true;

	private hdMediaPlayer[]	m_hdMediaPlayer = new hdMediaPlayer[MediaPlayer_ChannelCount];
	private hdSoundPool				m_hdSoundPool = null;

	protected hdSoundPlayer(Context ctx)
	{
		m_context = ctx;
		m_audioManager = (AudioManager)m_context.getSystemService(Context.AUDIO_SERVICE);

		Init();
	}

	/**
	 * Later calls return the existing instance and ignore ctx.
	 */
	public static hdSoundPlayer CreateInstance(Context ctx)
	{
		if( m_instance == null )
		{
			m_instance = new hdSoundPlayer( ctx );
		}

		return m_instance;
	}

	public static hdSoundPlayer GetInstance()
	{
		return m_instance;
	}

	private void Init()
	{
		m_hdSoundPool = new hdSoundPool( m_context );
				
		for (int i = 0; i < MediaPlayer_ChannelCount; ++i)
			m_hdMediaPlayer[i] = new hdMediaPlayer( m_context );
	}
	
	/**
	 * The raw resource named like the file without its extension, or 0 when there is none.
	 */
	private int GetResourceID( String strFileName )
	{
		// Only the last dot is cut, so "a.b.ogg" looks up "a.b", and a name with no dot is used
		// whole.
		int nDot = strFileName.lastIndexOf('.');
		String strName = nDot < 0 ? strFileName : strFileName.substring(0, nDot);
		return m_context.getResources().getIdentifier(strName, "raw", m_context.getPackageName());
	}

	public void LoadSoundFile( String strFileName, boolean bFilePath)
	{
		Log.d(TAG, "LoadSoundFile :" + strFileName );
		
		if (bFilePath)
		{
			// A missing file has length 0 and passes the check. An oversized file only produces a
			// log line and is loaded anyway.
			File file = new File(hdNativeInterface.m_resourcePath + strFileName );
			if ( file.length() >= SoundPool_LimitLoadSize )
			{
				Log.d(TAG,  strFileName + " : SoundPool Resource's Size Is Big!" );
			}
			m_hdSoundPool.LoadSoundFile( strFileName );
		}
		else
		{
			int nResID = GetResourceID(strFileName);
			if (0!= nResID)
			{
				InputStream Fstream = m_context.getResources().openRawResource( nResID );
				try
				{
					// available() is taken as the resource size. At or above the limit the sound
					// is not loaded, so IsLoadedResource stays false and PlaySoundFromRes plays
					// nothing for it.
					if ( Fstream.available() < SoundPool_LimitLoadSize )
					{
						m_hdSoundPool.LoadSoundFile( nResID );
					}
					else
					{
						Log.d(TAG,  strFileName + " : SoundPool Resource's Size Is Big!" );
					}		
				} 
				catch (Exception e)
				{
					Log.d(TAG,  strFileName + " : Error Input Stream" );
				}
			}
		}
	}

	/**
	 * Re-applying the stored volume makes the flag take effect at once: disabling drops BGM
	 * channels to 0, and enabling restores the earlier level.
	 */
	public void SetBGMEnable( boolean bEnable )
	{
		m_bBGMEnable = bEnable;
		SetBGMVolume( m_fBGMVolume );
	}
	
	public void SetEFMEnable( boolean bEnable )
	{
		m_bEFMEnable = bEnable;
		SetEFMVolume( m_fEFMVolume );
	}

	/**
	 * Returns the id from the media player that started the sound. It returns 0 when bChkSameSnd
	 * finds the same name already playing, when no idle channel accepts the sound, or when the
	 * sound goes to the SoundPool.
	 */
	public int PlaySoundFromFilePath( int nID, String strFileName, boolean bLoop, boolean bChkSameSnd, boolean bBGM )
	{
		int nRet = 0, nPlayID = 0;
		
		if( bBGM || bLoop )
		{
			if( bChkSameSnd )
			{
				// check if same sound already playing
				for (int i = 0; i < MediaPlayer_ChannelCount; ++i)
				{
					String strPlayingID = m_hdMediaPlayer[i].m_strID;
					boolean bSame = (strFileName == null) ? (strPlayingID == null) : strFileName.equals(strPlayingID);
					if ( bSame && m_hdMediaPlayer[i].IsPlaying())
					{
						Log.w(TAG, "SameSound Already Exist" + strFileName);
						return nRet;
					}
				}
			}

			// on failure, try the next free player
			for (int i = 0; i < MediaPlayer_ChannelCount; ++i)
			{
				// Idle channels are tried in order. An exception is logged and the loop moves to
				// the next idle channel, and the first success ends the loop. With both channels
				// busy, nothing plays.
				if (!m_hdMediaPlayer[i].IsPlaying())
				{
					try { nPlayID = m_hdMediaPlayer[i].PlaySound(strFileName, AdjustSoundVolume(bBGM), bBGM, bLoop); break; }
					catch (Exception e) { Log.d(TAG, strFileName + " : MediaPlayer Play Failed"); }
				}
			}
		}
		else
		{
			// if not bgm, and not looping, play with SoundPool
			if (!m_hdSoundPool.IsLoadedResource(strFileName))
			{
				// Loading stores the path key, so the second check fails only when the load threw
				// before storing it.
				LoadSoundFile( strFileName, true);
			}
			
			if (m_hdSoundPool.IsLoadedResource(strFileName) )
			{
				try { m_hdSoundPool.PlaySound(strFileName, AdjustSoundVolume(false)); }
				catch (Exception e) { Log.d(TAG, strFileName + " : SoundPool Play Failed");}
			}
		}

		nRet = nPlayID;
		return nRet;

	}
	
	/**
	 * Same routing as PlaySoundFromFilePath but keyed by raw resource id. A name with no raw
	 * resource returns 0 at once, and duplicates are matched by m_nResID rather than by name.
	 */
	public int PlaySoundFromRes( int nID, String strFileName, boolean bLoop, boolean bChkSameSnd, boolean bBGM )
	{
		int nRet = 0, nPlayID = 0;
		int nResID = GetResourceID(strFileName);

		if(0 != nResID)
		{
			if( bBGM || bLoop )
			{
				if( bChkSameSnd )
				{
					// check if same sound already playing
					for (int i = 0; i < MediaPlayer_ChannelCount; ++i)
					{
						if (( m_hdMediaPlayer[i].m_nResID == nResID) && m_hdMediaPlayer[i].IsPlaying() )
							return nRet;
					}
				}

				// on failure, try the next free player
				for (int i = 0; i < MediaPlayer_ChannelCount; ++i)
				{
					if (!m_hdMediaPlayer[i].IsPlaying())
					{
						try { nPlayID = m_hdMediaPlayer[i].PlaySound(nResID, AdjustSoundVolume(bBGM), bBGM, bLoop); break; }
						catch (Exception e) { Log.e(TAG, strFileName + " : MediaPlayer Play Failed"); }
					}
				}
			}
			else
			{
				// if not bgm, and not looping, play with SoundPool
				if (!m_hdSoundPool.IsLoadedResource(nResID))
				{
					LoadSoundFile( strFileName, false);
				}
				
				if( m_hdSoundPool.IsLoadedResource(nResID) )
				{
					try { m_hdSoundPool.PlaySound(nResID, AdjustSoundVolume(false)); }
					catch (Exception e) { Log.e(TAG, strFileName + " : SoundPool Play Failed");}
				}
			}
			nRet = nPlayID;
		}

		return nRet;
	}

	public void StopSound( int nPlayID )
	{
		for (int i = 0; i < MediaPlayer_ChannelCount; ++i)
		{
			// Only the first channel whose m_nPlayID matches is stopped, and an unknown id does
			// nothing. Pause and resume below use the same lookup.
			if (m_hdMediaPlayer[i].m_nPlayID == nPlayID )
			{
				m_hdMediaPlayer[i].StopSound();
				break;
			}
		}
	}

	public void StopAllSound()
	{
		for (int i = 0; i < MediaPlayer_ChannelCount; ++i)
		{
			m_hdMediaPlayer[i].StopSound();
		}		
	}

	public void PauseSound( int nPlayID )
	{
		for (int i = 0; i < MediaPlayer_ChannelCount; ++i)
		{
			if (m_hdMediaPlayer[i].m_nPlayID == nPlayID )
			{
				m_hdMediaPlayer[i].PauseSound();
				break;
			}
		}
	}

	public void ResumeSound( int nPlayID )
	{
		for (int i = 0; i < MediaPlayer_ChannelCount; ++i)
		{
			if (m_hdMediaPlayer[i].m_nPlayID == nPlayID )
			{
				m_hdMediaPlayer[i].ResumeSound();
				break;
			}
		}
	}

	public void SetBGMVolume( float fVolume )
	{
		m_fBGMVolume = fVolume;
			
		// check if currently playing BGM and change their volume
		for (int i = 0; i < MediaPlayer_ChannelCount; ++i)
		{
			// Every channel flagged m_bBGM gets the recomputed level, playing or not. Effects
			// already started in the SoundPool keep the volume they were given.
			if(m_hdMediaPlayer[i].m_bBGM)
				m_hdMediaPlayer[i].SetSoundVolume( AdjustSoundVolume(true) );
		}
	}

	public void SetEFMVolume( float fVolume )
	{
		m_fEFMVolume = fVolume;
		
		// check if currently playing effect and change their volume
		for (int i = 0; i < MediaPlayer_ChannelCount; ++i)
		{
			if(!m_hdMediaPlayer[i].m_bBGM)
				m_hdMediaPlayer[i].SetSoundVolume( AdjustSoundVolume(false) );
		}
	}

	public float AdjustSoundVolume(boolean bBGM)
	{
		float fVolume = 0.0f;

		// set stream volume to 0 when "slient mode"
		if(!IsSlientMode())
		{
			// For BGM only m_bBGMEnable is consulted, and for effects only m_bEFMEnable; a
			// disabled kind yields 0. Example: BGM at 0.5 with the music stream at 6 of 15 gives
			// 0.5 * 0.4 = 0.2.
			if( (!bBGM || m_bBGMEnable) && (bBGM ||  m_bEFMEnable) )
			{
				// set volume of media player considering the setting values
				float fBaseVolume;
				if(bBGM)
					fBaseVolume = m_fBGMVolume;
				else
					fBaseVolume = m_fEFMVolume;
	
				float fMappedStreammusicVolume = GetAudioManagerVolumeRatio();
				fVolume = fBaseVolume * fMappedStreammusicVolume;
			}
		}

		return fVolume;
	}
	
	public boolean IsSlientMode()
	{
		// silent mode detection is disabled
		return false;
	}
	
	public float GetAudioManagerVolumeRatio()
	{
		// The float cast avoids integer division, which would give 0 for any level below the
		// maximum.
		return (float)m_audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / m_audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	}
	
	public void SetMediaVolumeUp( )
	{
		// Moves the music stream one step and shows the system volume panel. Channel volumes are
		// not recomputed here, so the new ratio applies on the next play or volume call.
		m_audioManager.adjustStreamVolume( AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI );
	}
	
	public void SetMediaVolumeDown()
	{
		m_audioManager.adjustStreamVolume( AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI );
	}

}
