/*
 * Wraps a SoundPool that plays short sounds stored under indexes the caller chooses. addSound
 * loads a resource and maps the index to the pool's sound id. playSound plays that sound once and
 * playLoopedSound loops it, both at the current music-stream volume expressed as a 0–1 fraction.
 * removeAll releases the pool and nulls the fields, so no other method may be called on the
 * instance afterwards.
 */
package com.ralrovik.ums.onebox.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

public class SoundManagerUtil {  
    private SoundPool mSoundPool;  
    private HashMap<Integer, Integer> mSoundPoolMap;  
    private AudioManager mAudioManager;  
    private Context context;  
  
    public SoundManagerUtil(Context context) {  
        this.context = context;  
        initSounds();  
    }  
  
    private void initSounds() {  
        // At most 4 streams play at once, on the music stream.
        mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);  
        mSoundPoolMap = new HashMap<Integer, Integer>();  
        mAudioManager = (AudioManager) context  
                .getSystemService(Context.AUDIO_SERVICE);  
    }  
  
    public void addSound(int index, int SoundID) {  
        // SoundPool.load loads asynchronously, so playing an index right after adding it may
        // produce no sound.
        mSoundPoolMap  
                .put(index, mSoundPool.load(context, SoundID, 1));  
    }  
  
    public void playSound(int index) {  
        float streamVolume = mAudioManager  
                .getStreamVolume(AudioManager.STREAM_MUSIC);  
        // Current volume over the maximum, e.g. 6 of 15 gives 0.4, applied to both channels.
        streamVolume = streamVolume  
                / mAudioManager  
                        .getStreamMaxVolume(AudioManager.STREAM_MUSIC);  
        // An index never added maps to null, and unboxing it throws NullPointerException.
        mSoundPool.play(mSoundPoolMap.get(index), streamVolume, streamVolume, 1,  
                0, 1f);  
    }  
  
    public void playLoopedSound(int index) {  
        float streamVolume = mAudioManager  
                .getStreamVolume(AudioManager.STREAM_MUSIC);  
        streamVolume = streamVolume  
                / mAudioManager  
                        .getStreamMaxVolume(AudioManager.STREAM_MUSIC);  
        // A loop count of -1 repeats the sound until the stream is stopped.
        mSoundPool.play(mSoundPoolMap.get(index), streamVolume, streamVolume, 1,  
                -1, 1f);  
    }  
    
    /**
     * Releases the pool's resources; after this the play and add methods would hit null fields.
     */
    public void removeAll(){
    	if (mSoundPoolMap!=null) {
    		mSoundPoolMap.clear();
			mSoundPoolMap = null;
		} 
    	if (mSoundPool!=null) {
    		mSoundPool.release();
			mSoundPool = null;
		}  
    	if (mAudioManager!=null) {
			mAudioManager = null;
		}
    }
}
