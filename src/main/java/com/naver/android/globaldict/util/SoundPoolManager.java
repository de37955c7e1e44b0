/*
 * Plays short MP3 sound effects from the app's wordsupSounds assets through a single SoundPool
 * limited to one stream. Sounds load lazily on first play, and their SoundPool ids are cached by
 * name. releaseSoundPlay frees the pool and clears the singleton, so the next getSingleInstance
 * call builds a fresh manager with a new pool and an empty name map.
 */
package com.naver.android.globaldict.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.SoundPool;

import com.naver.android.globaldict.GlobalDictApplication;

import java.io.IOException;
import java.util.HashMap;

public class SoundPoolManager {
    private SoundPool sp = null;
    private HashMap<String, Integer> nameWithId = null;
    private static SoundPoolManager spm = null;

    public static SoundPoolManager getSingleInstance(){
        if(spm == null){
            spm = new SoundPoolManager();
        }
        return spm;
    }

    private SoundPoolManager(){
        if(sp == null){
            sp = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
            nameWithId = new HashMap<String, Integer>();
        }
    }

    public void prepareResource(String soundName){
        boolean isPrepared = nameWithId.containsKey(soundName);
        if(!isPrepared){
            Context tCon = GlobalDictApplication.getCurrentApplicationContext();
            AssetManager asstManager = tCon.getAssets();
            AssetFileDescriptor afd = null;
            try {
                // The asset path is wordsupSounds/<name>.mp3. When it can't be opened nothing is
                // cached, so each later play of that name retries the load.
                afd = asstManager.openFd("wordsupSounds/" + soundName + ".mp3");
            } catch (IOException e) {
                e.printStackTrace();
            }
            if(afd != null){
                // The returned sample id is cached under the sound name, so later calls skip the
                // asset lookup entirely.
                int soundId = sp.load(afd, 1);
                nameWithId.put(soundName, soundId);
                try {
                    afd.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void playSound(String soundName){
        Integer soundId = nameWithId.get(soundName);
        if (soundId == null) {
            prepareResource(soundName);
        }
        soundId = nameWithId.get(soundName);
        if(soundId != null){
            // Plays at full left and right volume with priority 1, no looping (0) and normal rate
            // (1.0).
            sp.play(soundId, 1, 1, 1, 0, 1);
        }
    }

    public void releaseSoundPlay(){
        sp.release();
        sp = null;
        spm = null;
    }
}
