package com.naver.android.globaldict;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.inputmethod.InputMethodManager;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.analytics.tracking.android.EasyTracker;
import com.naver.android.globaldict.util.AsyncPlay;
import com.naver.android.globaldict.util.CommonUtil;
import com.naver.android.globaldict.util.DialogUtilNetworkError;
import com.naver.android.globaldict.util.HybridWebviewFactory;
import com.naver.android.globaldict.util.LogUtil;
import com.naver.android.globaldict.util.NetworkUtil;
import com.naver.android.globaldict.util.OKHttpClientUtil;
import com.naver.android.globaldict.util.SecurityPronunFileLinker;
import com.naver.android.globaldict.util.WeakHandler;
import com.naver.android.hybrid.HybridWebView;
import com.naver.android.hybrid.pluginapi.HybridInterface;
import com.naver.api.security.client.MACManager;
import com.naver.api.util.Type;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;

@SuppressLint("Registered")
public class SinglePageActivity extends BaseActivity implements HybridInterface {

	public final static String INTENT_TAG_WEB_PAGE_SHOULD_CONSUME_BACK = "WEB_PAGE_SHOULD_CONSUME_BACK";
	public final static String LAUNCHING_PAGE_URL_TAG = "LAUNCHING_PAGE_URL";
	public final static String LOADING_BACK_PAGE_URL_TAG = "LOADING_BACK_PAGE_URL";

	private static final String TAG = "SinglePageActivity";

	private static final String TTS_TEMP_PATH_FOLDER = "ttsTemp/";
	private static final String TTS_TEMP_PATH_FILE = "tts.temp";

	private HybridWebView singlePageContentWebview;
	private Context mContext;
	private boolean shouldWebPageConsumeBackEvent = false;

	private static final int CONSUME_BACK_EVENT_MAX_COUNT = 6;
	private int consumeBackEventCount = 0;

	private AsyncPlay mAsynPlayer;

	private InputMethodManager mInputMethodManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.single_page_activity);
		singlePageContentWebview = (HybridWebView) findViewById(R.id.single_page_content_webview);
		singlePageContentWebview
				.loadUrl(HybridWebviewFactory.PREPARED_DICT_WEBVIEW_URL);

		Intent intent = getIntent();

		String url = intent.getStringExtra(LAUNCHING_PAGE_URL_TAG);

		mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		if (url != null) {
			singlePageContentWebview.loadUrl(url);
		}
		shouldWebPageConsumeBackEvent = intent.getBooleanExtra(
				INTENT_TAG_WEB_PAGE_SHOULD_CONSUME_BACK, false);
	}

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		((GlobalDictApplication) getApplication()).startPingTimer();
	}

	@Override
	protected void onPause() {
		super.onPause();
		((GlobalDictApplication) getApplication()).stopPingTimer();
		stopPlay();
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		String url = intent.getStringExtra(LAUNCHING_PAGE_URL_TAG);
		if (url != null) {
			singlePageContentWebview.loadUrl(url);
		}

	}

	@Override
	public void onBackPressed() {
		if (shouldWebPageConsumeBackEvent) {
			singlePageContentWebview
					.loadUrl("javascript:NaverDict.idenUserWriteTrans.deleteBtn4appBackBtnClick();");
			consumeBackEventCount++;
			if (consumeBackEventCount >= CONSUME_BACK_EVENT_MAX_COUNT) {
				shouldWebPageConsumeBackEvent = false;
			}
		} else {
			setResult(RESULT_OK);
			finish();
			overridePendingTransition(0, R.anim.popup_exit);
		}
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public Object onMessage(String id, Object data) {
		return null;
	}

	@Override
	public ExecutorService getThreadPool() {
		return null;
	}

	@Override
	protected HybridWebView getCurrentWebview() {
		return singlePageContentWebview;
	}



	/**
	 * @param urlSuffix
	 *            웹페이지에서 어떤 파라메터로 현재 액티비티를 호출하였는지를 표시
	 */
	public void closeActivityWithUrl(String urlSuffix) {
		hideSoftInputMethod();
		Intent intent = new Intent();
		intent.putExtra(LOADING_BACK_PAGE_URL_TAG, urlSuffix);
		this.setResult(RESULT_OK, intent);
		finish();
		overridePendingTransition(0, R.anim.popup_exit);
	}

	// ***********************************以下代码为TTS/MP3播放所需函数***********************************//

	public void stopPlay() {
		try {
			if (mAsynPlayer != null && mAsynPlayer.isPlaying()) {
				mAsynPlayer.stop();
				singlePageContentWebview
						.loadUrl("javascript:NaverDictWebPlayTTS.callBackFinish('-100');");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private static final int TTS_PLAY_RESOURCE_LOADED_STATUS = 273;
	private static final int TTS_PLAY_COMPLETE_STATUS = 546;
	private static final int TTS_PLAY_ERROR_STATUS = 819;

	private static final int MP3_PLAY_RESOURCE_LOADED_STATUS = 96;
	private static final int MP3_PLAY_ERROR_STATUS = 98;
	private static final int MP3_PLAY_COMPLETE_STATUS = 97;

	private WeakHandler ttsPlayHandler = new WeakHandler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case TTS_PLAY_RESOURCE_LOADED_STATUS:
				singlePageContentWebview
						.loadUrl("javascript:NaverDictWebPlayTTS.resourceReady(true);");
				break;
			case TTS_PLAY_COMPLETE_STATUS:
				String seq = (String) msg.obj;
				singlePageContentWebview
						.loadUrl("javascript:NaverDictWebPlayTTS.callBackFinish('"
								+ seq + "');");
				break;
			case TTS_PLAY_ERROR_STATUS:
				singlePageContentWebview
						.loadUrl("javascript:NaverDictWebPlayTTS.resourceReady(false);");
				break;
			default:
				break;
			}
			return true;

		}
	});

	private WeakHandler mp3PlayHandler = new WeakHandler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case MP3_PLAY_RESOURCE_LOADED_STATUS:
				singlePageContentWebview
						.loadUrl("javascript:NaverDictWebPlayMP3.resourceReady(true);");
				break;
			case MP3_PLAY_ERROR_STATUS:
				singlePageContentWebview
						.loadUrl("javascript:NaverDictWebPlayMP3.resourceReady(false);");
				break;
			case MP3_PLAY_COMPLETE_STATUS:
				singlePageContentWebview
						.loadUrl("javascript:NaverDictWebPlayMP3.callBackFinish();");
				break;
			default:
				break;

			}
			return true;

		}
	});

	public void asynPlayTTS(final String ttsUrl, final int seq) {
		new Thread() {

			@Override
			public void run() {

				FileOutputStream fos = null;
				InputStream is = null;
				HttpURLConnection ttsConn = null;

				try {
					MACManager
							.initialize(
									Type.KEY,
									"YOUR_MAC_KEY");
					String rebuiltUrl = MACManager.getEncryptUrl(ttsUrl);
					String path = TTS_TEMP_PATH_FOLDER;
					String ttsTempFolderPath = CommonUtil.getSDCardDir()
							+ Global.RES_ROOT_PATH + path;
					String ttsTempFilePath = ttsTempFolderPath
							+ TTS_TEMP_PATH_FILE;
					File ttsTempFolder = new File(ttsTempFolderPath);
					File ttsTempFile = new File(ttsTempFilePath);
					if (!ttsTempFolder.exists()) {
						boolean isTempCreated = ttsTempFolder.mkdirs();
						if (isTempCreated) {
							LogUtil.d("Temp File Created success!");
						} else {
							LogUtil.d("Temp File Created fail!");
						}
					}
					if (ttsTempFile.exists()) {
						boolean isDeleted = ttsTempFile.delete();
						if (isDeleted) {
							LogUtil.d("delete success!");
						} else {
							LogUtil.d("delete fail!");
						}
					}
					boolean isTmpCreated = ttsTempFile.createNewFile();
					if (isTmpCreated) {
						LogUtil.d("TTS temp file created success!");
					} else {
						LogUtil.d("TTS temp file created fail!");
					}

					byte buf[] = new byte[4096 - 78];
					LogUtil.d(rebuiltUrl);
					URL url = new URL(rebuiltUrl);
					ttsConn = OKHttpClientUtil.getInstance().getClient()
							.open(url);
					ttsConn.setConnectTimeout(15 * 1000);
					ttsConn.setReadTimeout(15 * 1000);
					ttsConn.connect();
					is = ttsConn.getInputStream();
					fos = new FileOutputStream(ttsTempFile, false);
					while (true) {
						int len = is.read(buf);
						if (len == -1) {
							break;
						}
						fos.write(buf, 0, len);
					}

					if (mAsynPlayer != null) {

						mAsynPlayer.stop();
					}
					ttsPlayHandler
							.sendEmptyMessage(TTS_PLAY_RESOURCE_LOADED_STATUS);
					mAsynPlayer = new AsyncPlay(TAG);
					mAsynPlayer
							.setOnPlayCompletion(new AsyncPlay.OnPlayCompletion() {

								@Override
								public void playComplete() {
									if (seq != -1) {
										Message message = Message.obtain();
										message.what = TTS_PLAY_COMPLETE_STATUS;
										message.obj = Integer.toString(seq);
										ttsPlayHandler.sendMessage(message);
									}
								}
							});
					mAsynPlayer.setErrorHandler(mAsynPlayerErrorHandler);
					mAsynPlayer.play(mContext, Uri.parse(ttsTempFilePath),
							false, AudioManager.STREAM_MUSIC);
				} catch (Exception e2) {
					e2.printStackTrace();
					ttsPlayHandler.sendEmptyMessage(TTS_PLAY_ERROR_STATUS);
				} finally {
					if (ttsConn != null) {
						ttsConn.disconnect();
					}
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (fos != null) {
						try {
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}

			}

		}.start();
	}

	public void asynPlayMp3(final String url) {
		if (url == null || url.length() < 0 || !url.contains("/")) {
			return;
		}
		if (mAsynPlayer != null) {
			mAsynPlayer.stop();
		}
		mAsynPlayer = new AsyncPlay(TAG);
		mAsynPlayer.setOnPlayCompletion(new AsyncPlay.OnPlayCompletion() {
			@Override
			public void playComplete() {
				mp3PlayHandler.sendEmptyMessage(MP3_PLAY_COMPLETE_STATUS);
			}
		});
		final WeakHandler tempHandler = new WeakHandler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				// secured pronunciation link is ready
				case 641:
					mp3PlayHandler.sendEmptyMessage(MP3_PLAY_RESOURCE_LOADED_STATUS);
					String mp3Url = (String) msg.obj;
					mAsynPlayer.play(mContext, Uri.parse(mp3Url), false,
							AudioManager.STREAM_MUSIC);
					break;
				default:
					break;
				}
				return true;
			}
		});
		Thread tempThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {

					String securityUrl = SecurityPronunFileLinker
							.pronunLink(url);
					Message tempMessage = Message.obtain();
					tempMessage.what = 641;
					tempMessage.obj = securityUrl;
					tempHandler.sendMessage(tempMessage);

				} catch (Exception e) {
					mp3PlayHandler.sendEmptyMessage(MP3_PLAY_ERROR_STATUS);
				}
			}
		});
		tempThread.start();

	}

	private WeakHandler mAsynPlayerErrorHandler = new WeakHandler(
		new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					if (NetworkUtil.checkNetworkStatus() == 0) {
						DialogUtilNetworkError.showNetworkUnavaliableError(mContext);
						return true;
					}
					Uri errorUri = (Uri) msg.obj;
					String url = errorUri.toString();
					StringRequest getTTSErrorXMLRequest = new StringRequest(
							url, new Response.Listener<String>() {
								@Override
								public void onResponse(String response) {
									if (response
											.contains("<error_code><![CDATA[025]]></error_code>")) {
										DialogUtilNetworkError
												.showTTSPlayError(mContext);
									}
								}
							}, new Response.ErrorListener() {
								@Override
								public void onErrorResponse(
										VolleyError error) {
								}
							});
					RequestQueue mQueue = Volley.newRequestQueue(mContext);
					mQueue.add(getTTSErrorXMLRequest);
					break;
				default:
					break;
				}
				return true;
			}
		});

	public void showSoftInputMethod() {
		mInputMethodManager.showSoftInput(singlePageContentWebview, 2);

	}

	public void hideSoftInputMethod() {
		mInputMethodManager.hideSoftInputFromWindow(
				singlePageContentWebview.getWindowToken(), 0);
	}

}
