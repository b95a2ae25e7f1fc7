/*
 * Plays a voice clip when a list row's button is clicked, animating the button background while
 * the clip plays. The static isPlaying and currentListener are shared by every instance, so a
 * click on any row first stops whichever clip is already playing. The fragment's tag holds the
 * path of the clip that is playing, which lets onClick tell a second click on the same row (stop
 * only) from a click on another row (stop, then play). play resolves the path through
 * AudioPlayManager and prepares a MediaPlayer synchronously. stop resets the button, releases the
 * player, clears the tag and shared state, and notifies the optional stop listener.
 */
package com.altavio.components.listeners;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.Button;

import com.renrelin.frame.utils.LogUtil;
import com.altavio.R;
import com.altavio.fragment.BaseFragment;
import com.altavio.utils.AudioPlayManager;

public class ListVoicePlayListener implements View.OnClickListener{
	
	Button playButton;
	String voicePath;
	MediaPlayer mediaPlayer = null;
	Context context;
	BaseFragment fragment;
	public static boolean isPlaying = false;
	/**
	 * Set on entry to play, even when no audio path is found, and cleared by stop; onClick stops
	 * the clip through this instance.
	 */
	public static ListVoicePlayListener currentListener = null;
	private AudioPlayManager audioPlayManager;
	
	public ListVoicePlayListener(Context context, BaseFragment fragment, Button playButton, String voicePath){
		this.context = context;
		this.fragment = fragment;
		this.playButton = playButton;
		this.voicePath = voicePath;
		audioPlayManager = AudioPlayManager.getInstance(context, fragment);
	}
	
	/**
	 * Optional callback, invoked near the end of every stop() call.
	 */
	private onVoiceStopListener stopListener;
	
	/**
	 * The player's stop and release are wrapped in a catch, so an error from the player still lets
	 * the tag, callback and shared state reset below.
	 */
	public void stop(){
		try{
			if(mediaPlayer!=null){
				playButton.setBackgroundResource(R.drawable.news_icon_voice_left2);
				mediaPlayer.stop();
				mediaPlayer.release();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		if(fragment != null){
			fragment.tag = null;
		}
		if(stopListener!=null){
			stopListener.onStop();
		}
		isPlaying = false;
		currentListener = null;
	}
	
	/**
	 * The tag is written before the path is resolved, so onClick can compare it with this row's
	 * path. If getAudioPath returns null, nothing plays and isPlaying stays false. prepare()
	 * blocks until the player is ready.
	 */
	public void play(String voicePath){
		currentListener = this;
		if(fragment != null){
			fragment.tag = voicePath;
		}
		String pathName = audioPlayManager.getAudioPath(voicePath);
		if(pathName!=null){
			AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
			mediaPlayer = new MediaPlayer();
			audioManager.setMode(AudioManager.MODE_NORMAL);
			audioManager.setSpeakerphoneOn(true);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			try {
				mediaPlayer.setDataSource(pathName);
				mediaPlayer.prepare();
				// When the clip ends, stop() restores the static icon and clears the shared state,
				// so the next click starts a clip again.
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mediaPlayer) {
						ListVoicePlayListener.this.mediaPlayer.release();
						stop();
					}
				});
				isPlaying = true;
				mediaPlayer.start();
				startAnimation();
			} catch (Exception e) {
				LogUtil.e("HCDebug", "------ListVoicePlayListener---"+e.getMessage());
				// The player is nulled so the stop() below skips it, and the shared state is
				// reset.
				mediaPlayer.release();
				mediaPlayer = null;
				stop();
			}
		}
	}
	
	/**
	 * The cast assumes the animation resource inflates to an AnimationDrawable background.
	 */
	private void startAnimation(){
		playButton.setBackgroundResource(R.anim.ani_voice_left_2);
		AnimationDrawable voiceAnimation;
		voiceAnimation = (AnimationDrawable) playButton.getBackground();
		voiceAnimation.start();
	}
	
	@Override
	public void onClick(View v) {
		// Example: row A plays "a" (tag "a"). Clicking A again stops it. Clicking row B with path
		// "b" stops A and then plays "b". Without a fragment, a click only stops.
		if(ListVoicePlayListener.isPlaying){
			if(fragment!=null){
				if(voicePath.equals(fragment.tag)){
					currentListener.stop();
				}else{
					currentListener.stop();
					play(voicePath);
				}
			}else{
				currentListener.stop();
			}
		}else{
			play(voicePath);
		}
	}
	
	public void setStopListener(onVoiceStopListener stopListener){
		this.stopListener = stopListener;
	}
	
	public interface onVoiceStopListener{
		public void onStop();
	}
}
