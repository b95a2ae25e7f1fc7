/*
 * Toggles playback of a voice file when an ImageView is clicked, animating the view's background
 * while the file plays. The static isPlaying flag and currentListener are shared by all instances.
 * A click while any instance is playing stops the current one, and otherwise plays this instance's
 * path. A file plays only if it exists on disk, and currentListener is set only once the player is
 * prepared.
 */
package com.altavio.components.listeners;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.altavio.R;

import java.io.File;

public class VoicePlayListener implements View.OnClickListener{
	
	ImageView imageView;
	String voicePath;
	MediaPlayer mediaPlayer = null;
	Context context;
	/**
	 * Kept from startAnimation so stop() can halt it.
	 */
	private AnimationDrawable animation = null;
	public static boolean isPlaying = false;	//不同的listener 维持的播放状态是一样的,所以设为static
	public static VoicePlayListener currentListener = null;
	
	public VoicePlayListener(Context context, ImageView receiveImage, String voicePath){
		this.context = context;
		this.imageView = receiveImage;
		this.voicePath = voicePath;
	}
	
	/**
	 * Affects only the next play; a clip already playing continues.
	 */
	public void setVoicePath(String voicePath){
		this.voicePath = voicePath;
	}
	
	/**
	 * Resets the image even when nothing is playing. Clears isPlaying but leaves currentListener
	 * pointing at this instance.
	 */
	public void stop(){
		if(animation!=null){
			animation.stop();
		}
		imageView.setBackgroundResource(R.drawable.news_icon_voice_left2);
		if(mediaPlayer!=null){
			mediaPlayer.stop();
			mediaPlayer.release();
		}
		isPlaying = false;
	}
	
	public void stopPlay(){
		stop();
	}
	
	/**
	 * A path that does not exist on disk returns silently with no state change.
	 */
	public void play(String pathName){
		if(new File(pathName).exists()){
			AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
			mediaPlayer = new MediaPlayer();
			audioManager.setMode(AudioManager.MODE_NORMAL);
			audioManager.setSpeakerphoneOn(true);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			try {
				mediaPlayer.setDataSource(pathName);
				mediaPlayer.prepare();
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mediaPlayer) {
						VoicePlayListener.this.mediaPlayer.release();
						// The field is nulled so the stop() below does not stop or release the
						// player a second time.
						VoicePlayListener.this.mediaPlayer = null;
						stop();
					}
				});
				isPlaying = true;
				currentListener = this;
				mediaPlayer.start();
				startAnimation();
			} catch (Exception e) {
				Log.e("VoicePlayListener", "Unable to play voice file: " + pathName, e);
				mediaPlayer.release();
				mediaPlayer = null;
			}
		}
	}
	
	private void startAnimation(){
		imageView.setBackgroundResource(R.anim.ani_voice_left_2);
		animation = (AnimationDrawable) imageView.getBackground();
		animation.start();
	}
	
	@Override
	public void onClick(View v) {
		// Because the flag is shared, clicking a different icon while a clip plays only stops that
		// clip; a second click starts this one.
		if(isPlaying){
			currentListener.stop();
		}else{
			play(voicePath);
		}
	}

}
