/*
 * Records up to two seconds of 16 kHz mono 16-bit audio for pronunciation evaluation and sends it
 * to a server. startRecordAndPronEval starts the recorder and a worker thread that reads 20 ms
 * buffers and posts each buffer's volume to the handler. It then wraps the PCM in a WAV header,
 * adds it base64 encoded to the caller's form parameters, and posts them on another thread.
 * Results, the finish signal and the hide-layer signal all go to the handler from
 * setRecorderHandler, which must be set before recording since those sends do not check for null.
 * Calling stopRecordAndPronEval early ends the loop and cancels the upload.
 */
package com.naver.android.globaldict.media;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Message;
import android.util.Base64;

import com.naver.android.globaldict.BaseActivity;
import com.naver.android.globaldict.util.AppConfigUtil;
import com.naver.android.globaldict.util.LogUtil;
import com.naver.android.globaldict.util.WeakHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class AudioRecordCreator {
	
	private AudioRecord audioRecord;
	private WeakHandler handler;
	/**
	 * Volatile because the worker thread polls it while stopRecordAndPronEval clears it from
	 * another thread; it also blocks a second start while one recording runs.
	 */
	private volatile boolean isRecord = false;
	
	public void setRecorderHandler(WeakHandler recorderHandler){
		handler = recorderHandler;
	}

	public void startRecordAndPronEval(final ArrayList<NameValuePair> preparedPostReqParams) {
		// A null parameter list or a recording already in progress makes the call do nothing.
		if(preparedPostReqParams != null && !isRecord){
			// The recorder is made lazily; stop nulls it, so each new recording gets a fresh
			// instance.
			if (audioRecord == null) {
				creatAudioRecord();
			}
			audioRecord.startRecording();
			isRecord = true;
			// The loop reads through its own reference, since a stop from another thread nulls
			// the field; a released recorder's read returns an error instead of throwing.
			final AudioRecord record = audioRecord;
			new Thread(new Runnable() {
				@Override
				public void run() {
					// 320 samples at 16,000 per second is 20 ms of audio per read, about 100 reads
					// in two seconds.
					final int bufferArraySize = 160* 2;
					short[] audiodata = new short[bufferArraySize];
					ByteArrayOutputStream pronByteStream = new ByteArrayOutputStream();
					double time = 0;
					final double currentTime = System.currentTimeMillis();
					// Record for at most two seconds
					while (isRecord && time < 2000) {
						// The count returned by read is ignored, so the whole buffer is appended
						// on each pass.
						record.read(audiodata, 0, bufferArraySize);
						try {
							pronByteStream.write(short2byte(audiodata));
						} catch (IOException e) {
							e.printStackTrace();
						}
						time = System.currentTimeMillis() - currentTime;
						if(handler!=null){
							int bsLength = audiodata.length;
							long v=0;  
							// Each square fits in an int, since (-32768)^2 = 1,073,741,824, and
							// 320 of them sum well within the long.
							for(int i=0;i<bsLength;i++) {  
								v+=audiodata[i]*audiodata[i];  
							}  
							
							// volume level in decibels
							double vlum = 10*Math.log10(v/(double)bsLength);
							// With every sample at 100 the mean square is 10,000 and the level is
							// 40 dB; an all-zero buffer gives log10(0), negative infinity.
							Message msg = Message.obtain();
							msg.obj = vlum;
							msg.what = BaseActivity.PRON_EVAL_AUDIO_RECORDING;
							handler.sendMessage(msg);
						}
					}
					// isRecord is still true only when the two-second limit ended the loop; an
					// early stop has already cleared it, so the audio is discarded and nothing is
					// posted.
					if(isRecord){
						handler.sendEmptyMessage(BaseActivity.PORN_EVAL_AUDIO_RECORD_FINISH);
						final byte[] voiceRawData = pronByteStream.toByteArray();
						final byte[] wavData = generatingWavData(voiceRawData);
						final int nbyte = wavData.length;
						String wavbase64 = Base64.encodeToString(wavData, Base64.NO_WRAP);
						// These entries are added to the caller's own list, which keeps them
						// afterwards.
						preparedPostReqParams.add(new BasicNameValuePair("wavbase64", wavbase64));
						preparedPostReqParams.add(new BasicNameValuePair("nbyte", Integer.toString(nbyte)));
						postPronEvalRequest(preparedPostReqParams);				
						if (AppConfigUtil.getInstance().isDebug()) {
							storeWavFile(wavData);
						}
						try {
							// Stopping here releases the recorder and clears isRecord so a new
							// recording can start.
							stopRecordAndPronEval();
							pronByteStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}).start();
		}
	}
	
	// 16-bit samples to little-endian bytes
	private byte[] short2byte(short[] sData) {
        // For example, -2 (0xFFFE) becomes 0xFE then 0xFF; the arithmetic shift carries the sign
        // bits into the high byte.
        int shortArrsize = sData.length;
        byte[] bytes = new byte[shortArrsize * 2];
        for (int i = 0; i < shortArrsize; i++) {
        	bytes[i * 2] = (byte) (sData[i] & 0xff);
        	bytes[i * 2 + 1] = (byte) (sData[i] >> 8);
        }
    return bytes;
    }
	
	private void creatAudioRecord() {
		int sampleRateInHz = 16000;
		int channelConfigIn = AudioFormat.CHANNEL_IN_MONO;
		int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
		// The minimum size sets only the recorder's internal buffer; reads still take 320 samples
		// at a time.
		int bufferSizeInBytes = AudioRecord.getMinBufferSize(sampleRateInHz, channelConfigIn, audioFormat);
		audioRecord =
		new AudioRecord(MediaRecorder.AudioSource.VOICE_RECOGNITION,
		sampleRateInHz, channelConfigIn, audioFormat, bufferSizeInBytes);
	}

	public synchronized void stopRecordAndPronEval() {
		if(audioRecord != null){
			// Clearing the flag first lets the worker loop exit and skip the upload.
			isRecord = false;
			audioRecord.stop();
			audioRecord.release();
			audioRecord = null;
		}
	}
	
	/**
	 * Runs on its own thread so the network call does not hold the worker; only status 200 sends
	 * PRON_EVAL_SUCCESS with the response body.
	 */
	private void postPronEvalRequest(final ArrayList<NameValuePair> reqParams){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				final HttpPost pronEvalPost = new HttpPost(AppConfigUtil.getInstance().getPronEvalUrl());
				try {
					HttpEntity postEntity = new UrlEncodedFormEntity(reqParams, HTTP.UTF_8);
					pronEvalPost.setEntity(postEntity);
					final HttpResponse pronEvalResp = new DefaultHttpClient().execute(pronEvalPost);
					if (pronEvalResp.getStatusLine().getStatusCode() == 200)
					{
						final String respContent = EntityUtils.toString(pronEvalResp.getEntity());
						LogUtil.d(respContent);
						Message respMsg = Message.obtain();
						respMsg.what = BaseActivity.PRON_EVAL_SUCCESS;
						respMsg.obj   = respContent;
						handler.sendMessage(respMsg);
					}	
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					// Sent after success, a non-200 status or an exception alike, so the handler
					// gets the hide message whatever the outcome.
					handler.sendEmptyMessage(BaseActivity.PRON_EVAL_AUDIO_RECORD_LAYER_HIDE);
				}
			}
		}).start();
	}
	
	private void storeWavFile(byte[] wavData){
		FileOutputStream wavOutStream = null;
		try {
			File wavFile = new File(PronEvalAudioConfig.getWavFilePath());
			// Any existing file at the path is removed first, so the file holds only this
			// recording.
			if(wavFile.exists()){
				wavFile.delete();
			}
			wavOutStream = new FileOutputStream(wavFile);
			wavOutStream.write(wavData);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (wavOutStream != null) {
					wavOutStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	private byte[] generatingWavData(byte[] voiceRawData){
		
		long totalAudioLen = voiceRawData.length;
		// The RIFF size counts everything after its first 8 bytes: 36 header bytes plus the audio.
		// Two seconds is 64,000 bytes of audio, giving 64,036 here and a 64,044-byte array.
		long totalDataLen = totalAudioLen + 36;
		long sampleRate = 16000;
		int channels = 1;
		// 16 bits × 16,000 samples × 1 channel / 8 = 32,000 bytes per second.
		long byteRate = 16 * 16000 * channels / 8;
		byte[] wavWithHeader = new byte[(int)(totalAudioLen + 44)];
		wavWithHeader[0] = 'R'; // RIFF/WAVE header
		wavWithHeader[1] = 'I';
		wavWithHeader[2] = 'F';
		wavWithHeader[3] = 'F';
		// Multi-byte fields are written little-endian, low byte first, as the WAV format requires.
		wavWithHeader[4] = (byte) (totalDataLen & 0xff);
		wavWithHeader[5] = (byte) ((totalDataLen >> 8) & 0xff);
		wavWithHeader[6] = (byte) ((totalDataLen >> 16) & 0xff);
		wavWithHeader[7] = (byte) ((totalDataLen >> 24) & 0xff);
		wavWithHeader[8] = 'W';
		wavWithHeader[9] = 'A';
		wavWithHeader[10] = 'V';
		wavWithHeader[11] = 'E';
		wavWithHeader[12] = 'f'; // 'fmt ' chunk
		wavWithHeader[13] = 'm';
		wavWithHeader[14] = 't';
		wavWithHeader[15] = ' ';
		wavWithHeader[16] = 16; // 4 bytes: size of 'fmt ' chunk
		wavWithHeader[17] = 0;
		wavWithHeader[18] = 0;
		wavWithHeader[19] = 0;
		wavWithHeader[20] = 1; // format = 1
		wavWithHeader[21] = 0;
		wavWithHeader[22] = (byte) channels;
		wavWithHeader[23] = 0;
		wavWithHeader[24] = (byte) (sampleRate & 0xff);
		wavWithHeader[25] = (byte) ((sampleRate >> 8) & 0xff);
		wavWithHeader[26] = (byte) ((sampleRate >> 16) & 0xff);
		wavWithHeader[27] = (byte) ((sampleRate >> 24) & 0xff);
		wavWithHeader[28] = (byte) (byteRate & 0xff);
		wavWithHeader[29] = (byte) ((byteRate >> 8) & 0xff);
		wavWithHeader[30] = (byte) ((byteRate >> 16) & 0xff);
		wavWithHeader[31] = (byte) ((byteRate >> 24) & 0xff);
		wavWithHeader[32] = (byte) (channels * 16 / 8); // block align
		wavWithHeader[33] = 0;
		wavWithHeader[34] = 16; // bits per sample
		wavWithHeader[35] = 0;
		wavWithHeader[36] = 'd';
		wavWithHeader[37] = 'a';
		wavWithHeader[38] = 't';
		wavWithHeader[39] = 'a';
		wavWithHeader[40] = (byte) (totalAudioLen & 0xff);
		wavWithHeader[41] = (byte) ((totalAudioLen >> 8) & 0xff);
		wavWithHeader[42] = (byte) ((totalAudioLen >> 16) & 0xff);
		wavWithHeader[43] = (byte) ((totalAudioLen >> 24) & 0xff);
		// The PCM follows the 44-byte header unchanged.
		System.arraycopy(voiceRawData, 0, wavWithHeader, 44, (int) totalAudioLen);
		
		return wavWithHeader;
	}
}
