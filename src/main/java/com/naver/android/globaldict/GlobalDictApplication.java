/*
 * Sets up process-wide state once, in onCreate, before any activity runs. It overwrites static
 * settings in Global from manifest meta-data, builds a bitmap memory cache, preloads sounds, and
 * configures remote logging, login and the notice service. It also builds the filter and sort
 * options for the word-list page, and registers a notification channel unless the package name
 * contains "globaldictcnen". Other classes reach the shared state through the static getters,
 * which return null until onCreate has run, and through instance getters for the settings
 * preferences, the cache, the option lists and a reminder JSON holder. A list of registered
 * activities lets all of them be finished at once.
 */
package com.naver.android.globaldict;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.util.LruCache;

import com.naver.android.globaldict.model.WordsUpFilterOrderInfo;
import com.naver.android.globaldict.util.AppConfigUtil;
import com.naver.android.globaldict.util.CommonUtil;
import com.naver.android.globaldict.util.LogUtil;
import com.naver.android.globaldict.util.SoundPoolManager;
import com.naver.android.globaldict.util.TossNeoIdQueryGenerator;
import com.nhn.android.neoid.NeoIdSdkManager;
import com.nhncorp.nelo2.android.NeloLog;

import java.util.ArrayList;
import java.util.Locale;

import jp.naver.common.android.notice.AbstractLineNoticeListener;
import jp.naver.common.android.notice.LineNotice;
import jp.naver.common.android.notice.LineNoticeConfig;
import jp.naver.common.android.notice.board.model.BoardInfo;
import jp.naver.common.android.notice.model.LineNoticeDomain;
import jp.naver.common.android.notice.model.LineNoticePhase;
import jp.naver.common.android.notice.notification.model.NotificationData;
import jp.naver.common.android.notice.res.NoticeLanguage;
import jp.naver.common.android.notice.util.LanguageUtil;

import org.json.JSONObject;

public class GlobalDictApplication extends Application
{    
	//config 静态缓存 保存tag
	final static public String CONFIG_CACHE_TAG = "CONFIG_CACHE_TAG";
	
	/**
	 * Key strings used by other classes; changing a value changes the key those classes read and
	 * write.
	 */
	final static public String APP_LATEST_VERSION_TAG = "LATEST_VERSION";
	
	final static public String APP_REGISTER_NOTI_TIME_TAG = "REGISTER_NOTI_TIME";
	
	final static public String APP_FIRST_INSTALL_TAG = "IS_APP_FIRST_INSTALL";
	final static public String LOCALSTORAGE_DATA_SHOULD_BE_SYCHRONISED_TAG = "LOCALSTORAGE_DATA_SHOULD_BE_SYCHRONISED";
	final static public String DOWNLOADED_DICTS_LIST_TAG = "DOWNLOAD_DICT_LIST_TAG";
	final static public String INTENT_FROM_WHICH_ACTIVITY = "INTENT_FROM_WHICH_ACTIVITY";
	
	final static public String APP_SETTING_VALUES_TAG = "setting_values";
    
    /**
     * Set to this instance at the start of onCreate; null before that, and
     * getGlobalDictApplication returns it as is.
     */
    private static GlobalDictApplication globalDictApplication;
    
    /**
     * Captured at the start of onCreate, before the other setup steps, because initNeloModule
     * reads it for the app version name.
     */
    private static Context currentApplicationContext;
    
    /**
     * Activities registered through addActivityInstanceToList; it is created at the end of
     * onCreate, may hold duplicates, and is emptied by finishActivityInstancesInList.
     */
    private ArrayList<Activity> existActivityInstancesList;
    
    /**
     * Preferences file named after SettingActivity's simple class name. One editor is created in
     * onCreate and the same editor is handed to every caller of the getter; onCreate never commits
     * it, so writes take effect only when a caller commits or applies them.
     */
    private SharedPreferences settingStorePreference;
    
    private SharedPreferences.Editor settingStorePreferenceEditor;
    
    /**
     * Bitmap cache measured in kilobytes; see initMemoryCache for its size and how entries are
     * weighed.
     */
    private LruCache<String, Bitmap> mMemoryCache;
    
    /** 用于“我的单词本”页面的排序选择. */
    private final ArrayList<WordsUpFilterOrderInfo> filterList = new ArrayList<WordsUpFilterOrderInfo>();
    private final ArrayList<WordsUpFilterOrderInfo> orderList = new ArrayList<WordsUpFilterOrderInfo>();
    
    private JSONObject reminderData = null ;
    /**
     * Six sound names, each prepared at startup by prepareSounds.
     */
    private final String[] soundNameList = new String[]
    	{"PushReminder",
    	"Wrong","Correct","Excellent","NotBad","OhMyGod"};
    
    static {
        // Loads the native library when the class is first initialised, before onCreate runs; if
        // the library cannot be loaded, UnsatisfiedLinkError is thrown and the app cannot start.
        System.loadLibrary("ncikudict");
    }
    
    public static Context getCurrentApplicationContext()
    {        
        return currentApplicationContext;
    }
    
    public static GlobalDictApplication getGlobalDictApplication()
    {
        return globalDictApplication;
    }
    
    
	public SharedPreferences getSettingStorePreference() {
		return settingStorePreference;
	}

	
	public SharedPreferences.Editor getSettingStorePreferenceEditor() {
		return settingStorePreferenceEditor;
	}
	
	public LruCache<String, Bitmap> getMemoryCache()
	{
		return mMemoryCache;
	}
	
	@SuppressLint("CommitPrefEdits")
	@Override
	public void onCreate()
	{
        super.onCreate();        
        
        // The statics are set first because later steps read currentApplicationContext.
        // changeInitialValues runs before initNoticeModule because the notice app id that it may
        // override from meta-data is read there.
        globalDictApplication = this;
        currentApplicationContext = getApplicationContext();        
        changeInitialValues();
        
        initMemoryCache();
        
        prepareSounds();
        
        initNeloModule();
        
        initLoginModule();
        
        initNoticeModule();
        
        configBoardInfoUISetting();
        configBoardHelpUISetting();

        startPingTimer();
        
        initWordsUpFilterOrderList();
        
        //	更新app语言设置
        CommonUtil.updateLocaleSetting();
        
        // Package names containing "globaldictcnen" skip channel creation; every other build
        // creates the channel, on Android 8.0 and later only.
        if(!getPackageName().contains("globaldictcnen"))
        {
            createNotificationChannel();
        }
    
        
        // Set up after all the other steps, so both preference getters return null if they are
        // called from code that runs earlier in onCreate.
        settingStorePreference = getApplicationContext().getSharedPreferences(SettingActivity.class.getSimpleName(), MODE_PRIVATE);
        settingStorePreferenceEditor = settingStorePreference.edit();
        
        existActivityInstancesList = new ArrayList<Activity>();
	}


    /**
     * 根据AndroidManifest里面的配置修改一些设定.
     */
    private void changeInitialValues()
    {
        // Formats the two path templates in place. RES_ROOT_PATH first receives the package name,
        // and the URI header is then formatted with that finished path, so the order of these two
        // lines matters. Because the static fields themselves are overwritten, a second run would
        // format strings that are already formatted.
        Global.IS_SMALL_SCREEN = this.getResources().getBoolean(R.bool.screen_small);

        Global.RES_ROOT_PATH = String.format(Global.RES_ROOT_PATH, CommonUtil.getAppPackageName());

        Global.WEB_RES_ROOT_PATH_URI_HEADER = String.format(Global.WEB_RES_ROOT_PATH_URI_HEADER,
                Global.RES_ROOT_PATH);

        // Read from the preferences file named after CommonUtil, defaulting to false;
        // PopupActivity checks this flag to choose how it loads pages.
        Global.IS_COMPATIBLE_MODE = getSharedPreferences(CommonUtil.class.getSimpleName(), MODE_PRIVATE).getBoolean(CommonUtil.IS_COMPATIBLE_MODE_TAG, false);

        try
        {
            // Each meta-data value replaces the built-in Global default only when it is present
            // and non-empty. A missing or empty entry keeps the default, and a
            // NameNotFoundException keeps all four defaults.
            ApplicationInfo ai = getPackageManager().getApplicationInfo(
                    getPackageName(), PackageManager.GET_META_DATA);

            String currentAgentKeyAppName4Webview = ai.metaData
                    .getString(Global.USER_AGENT_KEY_APP_NAME_FOR_WEBVIEW_META_DATA_KEY);
            
            String currentAgentKeyAppName4Log = ai.metaData
                    .getString(Global.USER_AGENT_KEY_APP_NAME_FOR_LOG_META_DATA_KEY);
            
            String currentLineNoticeAppId = ai.metaData
                    .getString(Global.LINE_NOTICE_APP_ID_META_DATA_KEY);
            
            String currentAppCode = ai.metaData.getString(Global.APP_CODE_META_DATA_KEY);

            if(currentAgentKeyAppName4Webview != null && currentAgentKeyAppName4Webview.length() > 0)
            {
                Global.USER_AGENT_KEY_APP_NAME_FOR_WEBVIEW = currentAgentKeyAppName4Webview;
            }
            

            if(currentAgentKeyAppName4Log != null && currentAgentKeyAppName4Log.length() > 0)
            {
                Global.USER_AGENT_KEY_APP_NAME_FOR_LOG = currentAgentKeyAppName4Log;
            }
            

            if(currentLineNoticeAppId != null && currentLineNoticeAppId.length() > 0)
            {
                Global.LINE_NOTICE_APP_ID = currentLineNoticeAppId;
            }

            if(currentAppCode != null && currentAppCode.length() > 0)
            {
                Global.APP_CODE = currentAppCode;
            }

        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
    }
    
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	private void initMemoryCache()
    {
    	// Get max available VM memory, exceeding this amount will throw an
        // OutOfMemory exception. Stored in kilobytes as LruCache takes an
        // int in its constructor.
    	final int memClass = (int) (Runtime.getRuntime().maxMemory() / 1024);

        // Use 1/8th of the available memory for this memory cache.
        final int cacheSize = memClass / 8;

        // Example: a 64 MB heap limit gives 65536 KB, so the cache holds up to 8192 KB of bitmaps
        // before the least recently used entries are evicted.
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
	        
	        @Override
	        protected int sizeOf(String key, Bitmap bitmap) {
		        // The cache size will be measured in kilobytes rather than
		        // number of items.
	            final int bitmapSize;
	            // Uses getByteCount when CommonUtil reports a newer platform, and otherwise
	            // computes the same size as row bytes times height. Integer division truncates, so
	            // a 100x100 ARGB_8888 bitmap of 40000 bytes counts as 39 KB.
	            if(CommonUtil.isGreaterThanHoneycomb())
	            {
	            	bitmapSize = bitmap.getByteCount() / 1024;
	            }
	            else
	            {
	            	bitmapSize = (bitmap.getRowBytes() * bitmap.getHeight()) / 1024;
	            }
	            return bitmapSize;
	        }
        };
    }

    private void initLoginModule()
    {
        NeoIdSdkManager.init(getApplicationContext());
        NeoIdSdkManager.setQueryGenerator(new TossNeoIdQueryGenerator());
    }

    private void initNoticeModule()
    {
        // 初始化设置
        LineNotice.init(getApplicationContext());

        // The callbacks only log the banner content URL and any received app link; nothing is
        // shown or opened here.
        LineNotice.setNoticeListener(new AbstractLineNoticeListener()
        {
            @Override
            public void onShowBanner(NotificationData warn)
            {
                LogUtil.d(warn.getContentUrl());
            }

            @Override
            public void onReceiveAppLink(String appLink)
            {
                LogUtil.d(appLink);
            }
            
        });

        LineNoticeConfig.setAppId(Global.LINE_NOTICE_APP_ID);   // appId：服务器关联的 id
        String currentPhrase = AppConfigUtil.getInstance().getPhase() ;
        
        // Maps the configured phase to the notice server phase: "dev" gives ALPHA, "stg" gives
        // BETA, and any other value, including an unrecognised one, gives REAL.
        switch(currentPhrase){
        case "dev":
        	LineNoticeConfig.setPhase(LineNoticePhase.ALPHA);
        	 break;
        case "stg":
        	LineNoticeConfig.setPhase(LineNoticePhase.BETA);
        	break;
        default:
        	LineNoticeConfig.setPhase(LineNoticePhase.REAL);
        }
        LineNoticeConfig.setDomain(LineNoticeDomain.LINE3RD);      // 服务器domain设置
        
        
        // Notice language follows the app's own language setting, while country and fallback
        // language follow the device's default locale. An English UI on a device set to another
        // locale therefore asks for English notices with that device's country.
        LineNoticeConfig.setLanguage(LanguageUtil.getLanguageCode(new Locale(CommonUtil.getCurrentLanguage())));
        LineNoticeConfig.setCountry(LanguageUtil.getCountryCode(Locale.getDefault()));
        LineNoticeConfig.setDefaultLanguage(LanguageUtil.getLanguageCode(Locale.getDefault()));
        // 上架market
        LineNoticeConfig.setMarketCode("googleplay");
        LineNoticeConfig.setNotificationOrientation(Configuration.ORIENTATION_PORTRAIT);
    }

    private void initNeloModule()
    {
        // Passes the app version name read through currentApplicationContext, which onCreate sets
        // before calling this.
        NeloLog.init(getApplicationContext(), "nelo2-col.navercorp.com", 10006, "Global-Dict-Android",
                CommonUtil.getAppVersionName(currentApplicationContext));
    }

    private void prepareSounds()
    {
        // 初始化声音
        for(String soundName : soundNameList)
        {
            // Each name is handed, in array order, to the single SoundPoolManager instance.
            SoundPoolManager.getSingleInstance().prepareResource(soundName);
        }
    }

    //公告 board 界面设置
    private void configBoardInfoUISetting(){        

        // Registers the "notice" board with list size 20, bodies left out of the list, a new-mark
        // term of 3 and no PC view. configBoardHelpUISetting registers a "help" board with the
        // same settings.
        BoardInfo config = new BoardInfo();
        config.category = "notice";

        config.headerTitle = NoticeLanguage.getString("board_title_notice");
        config.headerResId = R.drawable.board_header_bg;
        config.listSize = 20L;
        
        config.includeBody = false;
        config.newMarkTerm = 3;
        config.pcView = false;

        LineNoticeConfig.setBoardInfo(config);
    }
    //高频问题 board 界面设置
    private void configBoardHelpUISetting(){
        
        BoardInfo config = new BoardInfo();
        config.category = "help";

        config.headerTitle = NoticeLanguage.getString("board_title_help");
        config.headerResId = R.drawable.board_header_bg;
        config.listSize = 20L;
        
        config.includeBody = false;
        config.newMarkTerm = 3;
        config.pcView = false;

        LineNoticeConfig.setBoardInfo(config);
    }
    
	public void startPingTimer()
    {
    }
    
    public void stopPingTimer()
    {
    }

	/**
	 * 初始化“我的单词本”页面的排序选择. 过滤选择包括”不记忆的单词“、”记忆的单词“、“全部单词”
	 * 排序选择包括“最近搜索的顺序”、“最早添加的顺序”、“级别高的顺序”、“搜索次数多的顺序”、“随机顺序”
	 */
	private void initWordsUpFilterOrderList()
	{
		//初始化过滤选择列表
		WordsUpFilterOrderInfo wouwNotMemorized = new WordsUpFilterOrderInfo();
		// Both filters use the is_remember column, with "0" meaning not memorised and "1" meaning
		// memorised; the all-words entry sets both column and condition to null.
		wouwNotMemorized.setKeyName("notMemorizedWords");
		wouwNotMemorized.setNameId(R.string.not_memorized_words);
		wouwNotMemorized.setRelevantedColumnName("is_remember");
		wouwNotMemorized.setFilterOrderCondiction("0");
		wouwNotMemorized.setNclickName("wls.bynotmemoed");
		filterList.add(wouwNotMemorized);

		WordsUpFilterOrderInfo wouwMemorized = new WordsUpFilterOrderInfo();
		wouwMemorized.setKeyName("memorizedWords");
		wouwMemorized.setNameId(R.string.memorized_words);
		wouwMemorized.setRelevantedColumnName("is_remember");
		wouwMemorized.setFilterOrderCondiction("1");
		wouwMemorized.setNclickName("wls.bymemoed");
		filterList.add(wouwMemorized);
		
		WordsUpFilterOrderInfo wouwAll = new WordsUpFilterOrderInfo();
		wouwAll.setKeyName("allWords");
		wouwAll.setNameId(R.string.all_words);
		wouwAll.setRelevantedColumnName(null);
		wouwAll.setFilterOrderCondiction(null);
		wouwAll.setNclickName("wls.byall");
		filterList.add(wouwAll);
		
		//初始化排序选择列表
		WordsUpFilterOrderInfo wouwOrder = new WordsUpFilterOrderInfo();
		// Order conditions begin with a space, so appending the condition to the column gives an
		// SQL ordering term such as "added_time ASC".
		wouwOrder.setKeyName("lastedSearchOrder");
		wouwOrder.setNameId(R.string.lasted_search_order);
		wouwOrder.setRelevantedColumnName("latest_search_time");
		wouwOrder.setFilterOrderCondiction(" DESC");
		wouwOrder.setNclickName("wls.byrecent");
		orderList.add(wouwOrder);

		wouwOrder = new WordsUpFilterOrderInfo();
		wouwOrder.setKeyName("earlierAddedOrder");
		wouwOrder.setNameId(R.string.earlier_added_order);
		wouwOrder.setRelevantedColumnName("added_time");
		wouwOrder.setFilterOrderCondiction(" ASC");
		wouwOrder.setNclickName("wls.byoldest");
		orderList.add(wouwOrder);

		wouwOrder = new WordsUpFilterOrderInfo();
		wouwOrder.setKeyName("higherLevelOrder");
		wouwOrder.setNameId(R.string.higher_level_order);
		wouwOrder.setRelevantedColumnName("level");
		wouwOrder.setFilterOrderCondiction(" DESC");
		wouwOrder.setNclickName("wls.bybasic");
		orderList.add(wouwOrder);

		wouwOrder = new WordsUpFilterOrderInfo();
		wouwOrder.setKeyName("moreSearchOrder");
		wouwOrder.setNameId(R.string.more_search_order);
		wouwOrder.setRelevantedColumnName("search_count");
		wouwOrder.setFilterOrderCondiction(" DESC");
		wouwOrder.setNclickName("wls.byfreq");
		orderList.add(wouwOrder);

		wouwOrder = new WordsUpFilterOrderInfo();
		wouwOrder.setKeyName("randomOrder");
		wouwOrder.setNameId(R.string.random_order);
		// The column is empty here, so the same appending gives only " random()".
		wouwOrder.setRelevantedColumnName("");
		wouwOrder.setFilterOrderCondiction(" random()");
		wouwOrder.setNclickName("wls.byrandom");
		orderList.add(wouwOrder);
	}
    /**
     * 获取过滤需要的信息（比如“不记忆的单词”、“记忆的单词”），为List形式.
     */
    public ArrayList<WordsUpFilterOrderInfo> getWordsUpFilterList()
    {
        // Returns the list itself, not a copy, so a change made by one caller is seen by every
        // later caller; the same holds for getWordsUpOrderList.
        return filterList;
    }
    /**
     * 获取排序需要的信息（比如“最近搜索的顺序”、“最早添加的顺序”），为List形式.
     */
    public ArrayList<WordsUpFilterOrderInfo> getWordsUpOrderList()
    {
        return orderList;
    }

    public void addActivityInstanceToList(Activity ownerActivity)
    {
        // There is no duplicate check, so adding the same activity twice stores it twice.
        existActivityInstancesList.add(ownerActivity);
    }
    
    public void finishActivityInstancesInList()
    {
        // Finishes each non-null registered activity and then empties the list. finish only
        // requests closing, so the activities may still be alive when the list is cleared.
        for(int index = 0; index < existActivityInstancesList.size(); ++index)
        {
            if(existActivityInstancesList.get(index) != null)
            {
                existActivityInstancesList.get(index).finish();
            }
        }
        existActivityInstancesList.clear();
        
    }
    
    
    public void removeActivityInstancesFromList(Activity ownerActivity)
    {
        // ArrayList.remove(Object) drops only the first matching entry; an activity that is not in
        // the list leaves it unchanged.
        existActivityInstancesList.remove(ownerActivity);
    }

    
    public void setReminderData(JSONObject reminderData)
    {
        // Stores the reference as given; getReminderData returns null until something is set.
        this.reminderData = reminderData;
    }
    
    public JSONObject getReminderData()
    {
        return reminderData;
    }

    private void createNotificationChannel()
    {
        // Notification channels exist only from Android 8.0 (API 26), so older versions skip this.
        // Notifications must name the id "general_channel" to use this channel, and IMPORTANCE_LOW
        // shows them without sound.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            CharSequence name = getString(R.string.notification_channel_name);
            NotificationChannel channel = new NotificationChannel("general_channel", name, NotificationManager.IMPORTANCE_LOW);

            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            if(notificationManager != null)
            {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }
}
