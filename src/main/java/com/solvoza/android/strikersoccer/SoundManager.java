/*
 * Holds process-wide audio state: a looping background `MediaPlayer` and a `SoundPool` for effects
 * with up to 10 streams. `createPlayer` releases any previous players before making new ones. The
 * `enabled` flag blocks effects, music start and the volume fade-in, but not pause or fade-out.
 */
package com.solvoza.android.strikersoccer;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

public class SoundManager 
{
	public static MediaPlayer mp = null;
	public static boolean enabled = true;
	public static SoundPool soundpool = null;
	public static void createPlayer(Context context,boolean senabled) 
	{
		enabled = senabled;
		release();
		mp = MediaPlayer.create(context,R.raw.st);
		if(mp!=null)
		{
			mp.setLooping(true);
			startMusic();
		}
		// The pool is rebuilt on every `createPlayer` call, since `release` has just set it to
		// null.
		soundpool = new SoundPool(10,AudioManager.STREAM_MUSIC,0);
	}
	public static int playSound(int soundID, float leftVolume, float rightVolume, int priority, int loop, float rate) 
	{
		// Returns 0 when sound is disabled or no pool exists.
		return (enabled && soundpool!=null)?soundpool.play(soundID, leftVolume, rightVolume, priority, loop, rate):0;
	}
	public static void stopSound(int stream)
	{
		if(enabled && soundpool!=null)
		{
			soundpool.stop(stream);		
		}
	}
	public static void pauseMusic() 
	{
		if(mp != null) 
		{
			try 
			{
				if (mp.isPlaying()) 
				{
					mp.pause();
				}
			} catch (Exception e) 
			{
			}
		}
	}
	
	public static void startMusic() 
	{
		if(enabled) 
		{
			if (mp != null) 
			{
				try 
				{
					// Music always restarts at volume 0.2, the level that the fades move towards
					// or away from.
					mp.setVolume(0.2f, 0.2f);
					mp.start();
				} catch (Exception e) 
				{
					    
				}
			}
		}		
	}
	public static void release() 
	{
		if(mp != null) 
		{
			mp.release();
		}
		mp = null;
		if(soundpool != null) 
		{
			soundpool.release();
			soundpool = null;
		}
	}
	public static void increaseVolume()
	{
		if(enabled && mp!=null)
		{
			// Raises volume in steps of 0.02 every 100 ms, blocking the calling thread for about a
			// second.
			for(float i=0.0f;i<0.20f;i+=0.02f)
			{
				try
				{
					mp.setVolume(i,i);
					Thread.sleep(100);
				}
				catch(Exception e){}
			}			
			
		}		
	}
	
	public static void decreaseVolume()
	{
		if(mp!=null)
		{
			// Lowers volume from 0.2 in the same steps, even when sound is disabled.
			for(float i=0.2f;i>0.0f;i-=0.02f)
			{
				try
				{
					mp.setVolume(i,i);
					Thread.sleep(100);
				}
				catch(Exception e){}
			}
		}
	}

	
}
