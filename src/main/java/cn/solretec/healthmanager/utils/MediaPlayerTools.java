/*
 * Keeps one shared MediaPlayer in a static field for short sounds on the ring stream.
 * initMediaPlayer must run first: it releases any existing player, prepares a new one from a file
 * path (or, for an empty path, the default notification sound), and returns it, or null after an
 * IOException. startPlay, stopPlay and destory act on that shared player and do nothing when it is
 * null.
 */
package cn.solretec.healthmanager.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;

import java.io.IOException;

public class MediaPlayerTools {
	
	public static MediaPlayer mediaPlayer = null;

	public static MediaPlayer initMediaPlayer(Context context, String path){
		MediaPlayer player = null;
		try {
			if(mediaPlayer == null){
				mediaPlayer = new MediaPlayer();
				// Only the exact empty string selects the default notification sound.
				if(!"".equals(path))
					mediaPlayer.setDataSource(path);
				else
					mediaPlayer.setDataSource(context,RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
				mediaPlayer.setLooping(false);
				mediaPlayer.prepare();
			}else{
				mediaPlayer.release();
				mediaPlayer = new MediaPlayer();
				if(!"".equals(path))
					mediaPlayer.setDataSource(path);
				else
					mediaPlayer.setDataSource(context,RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
				mediaPlayer.setLooping(false);
				mediaPlayer.prepare();
			}
			player = mediaPlayer;
		} catch (IOException e) {
			// After an IOException the new player is released and the field cleared, so later
			// calls see no player.
			if(mediaPlayer != null){
				mediaPlayer.release();
				mediaPlayer = null;
			}
			
		}
		return player;
	}
	
	/**
	 * Returns the duration in milliseconds, or 0 when no player exists.
	 */
	public static int getMusicTotalTime(){
		if(mediaPlayer!=null)
			return mediaPlayer.getDuration();
		return 0;
	}
	
	public static void startPlay(){
		if(mediaPlayer != null){
			if(mediaPlayer.isLooping()){
				mediaPlayer.reset();
			}else{
				mediaPlayer.start();
			}
		}
	}
	
	public static void stopPlay(){
		if(mediaPlayer != null){
			if(mediaPlayer.isPlaying())
				mediaPlayer.stop();
			// The player is released whether or not it was playing, so initMediaPlayer must run
			// again before the next playback.
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
	
	public static void destory(){
		if(mediaPlayer!=null){
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
}
