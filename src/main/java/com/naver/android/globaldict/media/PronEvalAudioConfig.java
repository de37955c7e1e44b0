package com.naver.android.globaldict.media;

import com.naver.android.globaldict.Global;
import com.naver.android.globaldict.util.CommonUtil;

/**
 * Settings of the pronunciation-evaluation recording. In debug mode AudioRecordCreator keeps the
 * last recording as a WAV file in the app's folder on the SD card.
 */
public class PronEvalAudioConfig {
    private static final String WAV_FILE_NAME = "pronEval.wav";

    public static String getWavFilePath() {
        return CommonUtil.getSDCardDir() + Global.RES_ROOT_PATH + WAV_FILE_NAME;
    }
}
