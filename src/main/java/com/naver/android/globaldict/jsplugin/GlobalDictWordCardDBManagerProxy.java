/*
 * Connects calls from the hybrid web page to the word card database and to the study-list
 * generator in WordsUpUtil. Each public method reads positional HybridArgs and returns false only
 * when its required arguments are null. Count, search, check and folder methods query the DB
 * manager on the calling thread and reply at once through callbackContext.success. The four
 * study-data methods send a kept NO_RESULT and store the callback in one of three fields. They
 * then pass the shared handler to WordsUpUtil, which answers later by message code, so a second
 * request of one kind before the first answer replaces the stored callback.
 */
package com.naver.android.globaldict.jsplugin;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.naver.android.globaldict.Global;
import com.naver.android.globaldict.GlobalDictApplication;
import com.naver.android.globaldict.MainActivity;
import com.naver.android.globaldict.dbmanager.LineDictWordCardDBManager;
import com.naver.android.globaldict.util.CommonUtil;
import com.naver.android.globaldict.util.LogUtil;
import com.naver.android.globaldict.util.WeakHandler;
import com.naver.android.globaldict.util.WordsUpUtil;
import com.naver.android.hybrid.HybridArgs;
import com.naver.android.hybrid.HybridWebView;
import com.naver.android.hybrid.pluginapi.CallbackContext;
import com.naver.android.hybrid.pluginapi.HybridInterface;
import com.naver.android.hybrid.pluginapi.PluginResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 作用：js与原生单词卡片数据（学习系统）之间的通信类
 */

public class GlobalDictWordCardDBManagerProxy {

    /**
     * Kept only so batchInsertWordCardData can reach the hosting activity.
     */
    private HybridInterface hybridComponent;
    /**
     * Each of these three fields is read by the handler when a message with the matching
     * WordsUpUtil result code arrives. Both word-card methods write this one, and both level
     * methods write the next.
     */
    private CallbackContext studyDataByEntryIdsCallbackContext;
    private CallbackContext studyDataByLevelCallbackContext;
    private CallbackContext studyDataByAssignedEntryIdsCallbackContext;

    private GlobalDictWordCardDBManagerProxy(){}


    /**
     * The view argument is not stored; only the component is kept.
     */
    public GlobalDictWordCardDBManagerProxy(HybridInterface hybridComponent, HybridWebView view) {
        this.hybridComponent = hybridComponent;
    }


    /*
    * arg[0]-回调数据;
    * arg[1]-不包含的id数组(json)
    * arg[2]-从第几层开始-如果没有则默认0
    * arg[3]-到第几层为止-如果没有则默认4
    * arg[4]-过滤条件的类型-如果没有则默认""
    * arg[5]-过滤条件的值-如果没有则默认""
    *
    * */
    public boolean reloadStudyDataByRandomWordCardEntryId(HybridArgs args, CallbackContext callbackContext){
        // Only a null id array refuses the call; every later argument falls back to a default.
        boolean isOk = true;
        if (args.isNull(1)) {
            isOk = false;
        }else{

            String excludingIdsJsonStr = args.optString(1);
            // Defaults apply only to null slots. For example, args [cb, "[]", null, 2] give
            // startLayer 0, endLayer 2 and empty filters.
            int startLayer = 0;
            int endLayer = 4;
            String filterType = "";
            String filterValue = "";
            if (!args.isNull(2)){
                startLayer = args.optInt(2);
            }

            if (!args.isNull(3)){
                endLayer = args.optInt(3);
            }

            if (!args.isNull(4)){
                filterType = args.optString(4);
            }

            if (!args.isNull(5)){
                filterValue = args.optString(5);
            }
            // Stored before the request starts, so the handler can find it when WordsUpUtil posts
            // its result.
            studyDataByEntryIdsCallbackContext = callbackContext;
            // Replies "no result yet" and asks to keep the callback open, so the later success
            // from the handler can still reach the page.
            PluginResult pluginResult = new PluginResult(PluginResult.Status.NO_RESULT);
            pluginResult.setKeepCallback(true);
            callbackContext.sendPluginResult(pluginResult);


            try {
                // A malformed id string throws here and is caught below. No study data is then
                // requested, although the pending reply was already sent and the method still
                // returns true.
                JSONArray excludingIds = new JSONArray(excludingIdsJsonStr);

                // The result comes back later as a Message to studyDataCallbackHandler, not as a
                // return value.
                WordsUpUtil.reloadStudyDataDependOnWordCardData(excludingIds,startLayer,endLayer,filterType,filterValue,studyDataCallbackHandler);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return  isOk;
    }


    /*
    * arg[0]-回调数据;
    * arg[1]-不包含的id数组(json)
    * arg[2]-等级
    *
    * */
    public boolean reloadStudyDataByLevelRandom(HybridArgs args, CallbackContext callbackContext){
        boolean isOk = true;
        // The request is refused only when both the ids and the level are null; without ids none
        // is excluded.
        if (args.isNull(1) && args.isNull(2)) {
            isOk = false;
        }else{

            // The ids may be null here, because the level alone is enough.
            String excludingIdsJsonStr = args.isNull(1) ? "[]" : args.optString(1);
            int studyLevel = args.optInt(2);

            studyDataByLevelCallbackContext = callbackContext;
            PluginResult pluginResult = new PluginResult(PluginResult.Status.NO_RESULT);
            pluginResult.setKeepCallback(true);
            callbackContext.sendPluginResult(pluginResult);

            try {
                JSONArray excludingIds = new JSONArray(excludingIdsJsonStr);

                    // Same flow as the word-card reload; the handler answers through
                    // studyDataByLevelCallbackContext.
                    WordsUpUtil.reloadStudyDataDependOnAllDataByLevel(studyLevel,excludingIds,studyDataCallbackHandler);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return  isOk;
    }


    /**
     * Receives every study list from WordsUpUtil. msg.obj is cast to a JSONArray, msg.what selects
     * which stored callback gets the list, and any pending reminder item is put first before it is
     * sent.
     */
    private final WeakHandler studyDataCallbackHandler= new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            JSONArray studyList = (JSONArray)msg.obj;

            //如果有想要优先看的卡片，则想办法将其置前
            JSONObject reminderData = GlobalDictApplication.getGlobalDictApplication().getReminderData();
            if(reminderData!=null){
                try {
                    int length = studyList.length();

                    // Stays -1 when no item matches, which selects the insert-at-front branch
                    // below.
                    int includedReminderDataIndex = -1;
                    for (int i = 0; i < length; i++) {
                        JSONObject item = studyList.getJSONObject(i);
                        String id = item.getString("a");
                        // If an item or the reminder lacks "a", getString throws before any
                        // change, so the list is sent unchanged and the reminder is still cleared.
                        String reminderId = reminderData.getString("a");
                        if(id.equals(reminderId)){
                            includedReminderDataIndex = i;
                            break;
                        }
                    }

                    // JSONArray.put(index, value) sets that slot rather than inserting, so the
                    // items move up one before a reminder not in the list goes first. An empty
                    // list becomes a list of just the reminder.
                    if(includedReminderDataIndex==-1){ //未包含在学习列表中
                        // For example, [A,B,C] becomes [A,A,B,C] after the shifts, then [R,A,B,C]
                        // once slot 0 is set.
                        for (int i = length; i > 0; i--) {
                            studyList.put(i, studyList.get(i - 1));
                        }
                        studyList.put(0,reminderData);
                    }else if(includedReminderDataIndex>0){
                        //与第一项交换位置
                        JSONObject tmp  = studyList.getJSONObject(0);
                        // The old first item takes the reminder's slot, and the reminder object
                        // from the application, not the list's own copy, goes to slot 0. For
                        // example, [A,B,R,C] becomes [R,B,A,C]. Index 0 needs no change.
                        studyList.put(includedReminderDataIndex,tmp);
                        studyList.put(0,reminderData);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                //使用后置空
                GlobalDictApplication.getGlobalDictApplication().setReminderData(null);
            }

            // Routes by result code to the callback saved by the matching request. An unknown code
            // sends nothing, but the message still counts as handled.
            switch (msg.what) {
                case WordsUpUtil.STUDY_DATA_RESULT_BY_ENTRY_IDS:
                    studyDataByEntryIdsCallbackContext.success(studyList);
                    break;
                case WordsUpUtil.STUDY_DATA_RESULT_BY_LEVEL:
                    studyDataByLevelCallbackContext.success(studyList);
                    break;
                case WordsUpUtil.STUDY_DATA_RESULT_BY_ASSIGNED_ENTRY_IDS:
                    studyDataByAssignedEntryIdsCallbackContext.success(studyList);
                    break;
                default:
                    break;
            }

            return  true;
        }
    });



    //生词看本的内容返回
    /*
    * arg[0]-回调
    * arg[1]-想看数据的最大数量
    * arg[2]-从第几层开始-如果没有则默认0
    * arg[3]-到第几层为止-如果没有则默认4
    * arg[4]-过滤条件的类型-如果没有则默认""
    * arg[5]-过滤条件的值-如果没有则默认""
    *
    * */

    //generate wordup data for study dependent on wordcard data
    public boolean getStudyDataByRandomWordCardEntryId(HybridArgs args, CallbackContext callbackContext){
        boolean isOk = true;
        if (args.isNull(1)) {
            isOk = false;
        }else{
            // The most items the page wants back.
            int wordsUpListNum = args.optInt(1);

            int startLayer = 0;
            int endLayer = 4;
            String filterType = "";
            String filterValue = "";
            if (!args.isNull(2)){
                startLayer = args.optInt(2);
            }

            if (!args.isNull(3)){
                endLayer = args.optInt(3);
            }

            if (!args.isNull(4)){
                filterType = args.optString(4);
            }

            if (!args.isNull(5)){
                filterValue = args.optString(5);
            }

            // Shares this field with the reload method, so whichever of them ran last receives the
            // list.
            studyDataByEntryIdsCallbackContext = callbackContext;

            PluginResult pluginResult = new PluginResult(PluginResult.Status.NO_RESULT);
            pluginResult.setKeepCallback(true);
            callbackContext.sendPluginResult(pluginResult);


            LogUtil.d(startLayer+" , "+ endLayer+" , "+ filterType+" , "+ filterValue);

            // Unlike the reload form, no exclusion list is passed; the count limits the list
            // instead.
            WordsUpUtil.getStudyDataDependOnWordCardData(wordsUpListNum,startLayer,endLayer,filterType,filterValue,studyDataCallbackHandler,true,true);
        }

        return  isOk;
    }



    //generate wordUp data depend on level
    /*
    * arg[0]-回调
    * arg[1]-最大返回数
    * arg[2]-等级
    *
    * */


    public boolean getStudyDataByLevelRandom(HybridArgs args, CallbackContext callbackContext){
        boolean isOk = true;
        // Refused only when both count and level are null; either one alone goes ahead.
        if (args.isNull(1) && args.isNull(2)) {
            isOk = false;
        }else{

            int wordsUpListNum = args.optInt(1);
            int studyLevel = args.optInt(2);

            studyDataByLevelCallbackContext = callbackContext;

            PluginResult pluginResult = new PluginResult(PluginResult.Status.NO_RESULT);
            pluginResult.setKeepCallback(true);
            callbackContext.sendPluginResult(pluginResult);

            // The answer comes through studyDataByLevelCallbackContext once the handler gets the
            // level result code.
            WordsUpUtil.getStudyDataDependOnAllDataByLevel(studyLevel,wordsUpListNum,studyDataCallbackHandler,true);
        }
        return  isOk;
    }





    //依据指定的entryIdsJson产生指定的卡片数据
    /*
    * arg[0]-回调
    * arg[1]-为包含entryIds的json
    *
    * */
    //将generate的结果回调给js
    public boolean getStudyDataByAssignedEntryIds(HybridArgs args, CallbackContext callbackContext){
        boolean isOk = true;
        // Both the callback slot and the id string must be present.
        if (args.isNull(0)||args.isNull(1)) {
            isOk = false;
        }else{


            String entryIdsJsonStr = args.optString(1);
            try {
                JSONArray entryIds = new JSONArray(entryIdsJsonStr);

                // Stored, and the pending reply sent, only after the ids parse. A malformed string
                // gets no reply at all, while the method still returns true.
                studyDataByAssignedEntryIdsCallbackContext = callbackContext;

                PluginResult pluginResult = new PluginResult(PluginResult.Status.NO_RESULT);
                pluginResult.setKeepCallback(true);
                callbackContext.sendPluginResult(pluginResult);


                WordsUpUtil.getStudyDataByAssignedEntryIds(entryIds,studyDataCallbackHandler);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return  isOk;
    }



    //生词看本可学习单词数量
    /*
    * arg[0]-回调
    * arg[1]-过滤条件的值-如果没有则默认""
    * arg[2]-过滤条件的类型-如果没有则默认"folder"
    * arg[3]-到第几层为止-如果没有则默认4
    * arg[4]-从第几层开始-如果没有则默认0
    *
    * */
    public boolean countWordCardLearnableNums(HybridArgs args, CallbackContext callbackContext){
        // Argument order runs opposite to the study-data methods: value at 1, type at 2, end layer
        // at 3 and start layer at 4. The type defaults to "folder".
        boolean isOk = false;

        if (!args.isNull(0)){

            int startLayer = 0;
            int endLayer = 4;
            String filterType = "folder";
            String filterValue = "";
            if (!args.isNull(4)){
                startLayer = args.optInt(4);
            }

            if (!args.isNull(3)){
                endLayer = args.optInt(3);
            }

            if (!args.isNull(2)){
                filterType = args.optString(2);
            }

            if (!args.isNull(1)) {
                filterValue = args.optString(1);
            }


            LogUtil.d(startLayer+" , "+ endLayer+" , "+ filterType+" , "+ filterValue);

            // Counted on the calling thread and returned directly, with no handler involved.
            int learnableNums = LineDictWordCardDBManager.getInstence().countWordCardLearnableNums(startLayer, endLayer, filterType, filterValue);
            callbackContext.success(learnableNums);
            isOk = true;
        }

        return  isOk;
    }


    //看单词卡片本全量单词数量
    public boolean countWordCardAllNums(HybridArgs args, CallbackContext callbackContext){
        boolean isOk = false;

        if (!args.isNull(0)){
             // Only the callback slot is checked; the total needs no filter.
             int allNums= LineDictWordCardDBManager.getInstence().countWordCardAllNums();
            callbackContext.success(allNums);
            isOk = true;
        }
        return  isOk;
    }


    //check EntryMarkedStatus By AssembledIds for alter star UI and update status
    public boolean checkEntryMarkedStatusByAssembledIds(HybridArgs args, CallbackContext callbackContext){
        boolean isOk = true;
        if (args.isNull(0)||args.isNull(1)) {
            isOk = false;
        }else{
            String assembledIdsJsonStr = args.optString(1);

            // Maps each id to "1" if a card with that assembled id exists, otherwise "0". For
            // example, ["x","y"] with only x stored gives {"x":"1","y":"0"}. Repeated ids collapse
            // to one key.
            JSONObject checkResultJson = new JSONObject();
            try {
                JSONArray assembleIds = new JSONArray(assembledIdsJsonStr);
                int idsLength = assembleIds.length();

                for (int i = 0;i<idsLength;i++){
                    String assembledId =  assembleIds.getString(i);
                    JSONObject entry = LineDictWordCardDBManager.getInstence().searchWordCardEntryByAssembledId(assembledId);
                    String isExist = entry==null?"0":"1";
                    checkResultJson.put(assembledId, isExist);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Sent even after a parse error, holding whatever entries were added before it.
            callbackContext.success(checkResultJson);
        }
        return  isOk;
    }



    //check EntryMarkedStatus By EntryIds for alter star UI and update status
    public boolean checkEntryMarkedStatusByEntryIds(HybridArgs args, CallbackContext callbackContext){

        boolean isOk = true;
        if (args.isNull(0)||args.isNull(1)) {
            isOk = false;
        }else{
            String idsJsonStr = args.optString(1);

            // Same shape as the assembled-id check, but looked up by entry id.
            JSONObject checkResultJson = new JSONObject();
            try {
                JSONArray ids = new JSONArray(idsJsonStr);
                int idlenght = ids.length();

                for (int i = 0;i<idlenght;i++){
                    String id =  ids.getString(i);
                    JSONObject entry = LineDictWordCardDBManager.getInstence().searchWordCardEntryById(id);
                    String isExist = entry==null?"0":"1";
                    checkResultJson.put(id, isExist);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            callbackContext.success(checkResultJson);
        }

        return  isOk;
    }



    //指定天数内是否有新的单词
    public boolean hasNewWord(HybridArgs args, CallbackContext callbackContext){
        boolean isOk = true;
        if (args.isNull(0)||args.isNull(1)) {
            isOk = false;
        }else{
            int days = args.optInt(1);

            JSONObject hasNewWordJson = new JSONObject();
            try {
                // The answer is the string "1" or "0" under "hasNewWord", not a JSON boolean.
                hasNewWordJson.put("hasNewWord", LineDictWordCardDBManager.getInstence().hasNewWord(days)?"1":"0");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Sent even if the lookup threw, and then the object is empty.
            callbackContext.success(hasNewWordJson);
        }

        return  isOk;
    }



    //set isMemorized Status
    /*
    * arg[0]-回调
    * arg[1]-为json串-数组类型
    *
    *  每项中"o"为-1时按entryId("a")更新，否则按assembledId更新；
    *  "is_remember"为写入或更新的状态
    * */

    public boolean setIsmemorized(HybridArgs args, CallbackContext callbackContext){
        boolean isOk = true;
        if (args.isNull(0)||args.isNull(1)) {
            isOk = false;
        }else{

            String infosJsonStr = args.optString(1);
            // An empty string skips all updates; the method still returns true.
            if (infosJsonStr != null && infosJsonStr.length() > 0) {
                try {
                    JSONArray infos = new JSONArray(infosJsonStr);
                    int infosLenth = infos.length();
                    for (int i = 0;i<infosLenth;i++){
                        JSONObject info = infos.getJSONObject(i);
                        //is_remember对应的值
                        String isRemember = info.optString("is_remember","0");
                        //判定值
                        String judgementKey = info.optString("o","0");
                        // Only the string "-1" in "o" selects the entry-id path; any other or
                        // missing value builds an assembled id from the item.
                        if(judgementKey.equals("-1")){
                            //需要使用entryid更新isRemember
                            String entryId = info.optString("a","");
                            if(entryId.length()>0) {
                                // A non-numeric "is_remember" makes parseInt throw. The catch then
                                // ends the loop, so earlier items stay updated and later ones are
                                // skipped.
                                LineDictWordCardDBManager.getInstence().setWordCardMemorizedByEntryId(entryId, Integer.parseInt(isRemember));
                            }
                        }else{
                            // No reply is sent through callbackContext by this method on either
                            // path.
                            String assembledId = CommonUtil.generateAssembledId(info);
                            LineDictWordCardDBManager.getInstence().setWordCardMemorizedByAssembledId(assembledId,  Integer.parseInt(isRemember));
                        }

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


        }

        return  isOk;
    }




    //检索所有文件夹信息

    public boolean searchAllFolderInfo(HybridArgs args, CallbackContext callbackContext){
        boolean isOk = false;

        if (!args.isNull(0)){
            // Only the callback slot is checked; all folder data is returned at once.
            JSONObject allFolderInfos = LineDictWordCardDBManager.getInstence().searchAllFolderInfo();
            callbackContext.success(allFolderInfos);
            isOk = true;
        }
        return  isOk;
    }


    //批量添加，jsons的批量处理
    /*
    * arg[0]-wds数据
    *
    *  成功后将删除Localstorage的单词卡片数据
    *
    * */

    public boolean batchInsertWordCardData(HybridArgs args, CallbackContext callbackContext){

        boolean isOk = false;

        if (!args.isNull(0)){
            // Here slot 0 holds the card data itself, not a callback.
            final String wdsJsonStr = args.optString(0);


            LogUtil.d(wdsJsonStr);

            // The insert runs on a new thread, so the method returns true before any row is
            // written and sends no reply.
            final Thread thread = new Thread() {
                @Override
                public void run() {
                    try {
                        JSONArray ary = new JSONArray(wdsJsonStr);
                        LineDictWordCardDBManager.getInstence().batchInsertWordCard(ary);

                        //when batchInsertWordCard finished, need to delete localstorage's data
                        if(hybridComponent.getActivity() instanceof MainActivity) {
                            // The Thread object is used only as a Runnable; its run executes on
                            // the UI thread, and no new thread starts.
                            hybridComponent.getActivity().runOnUiThread(new Thread(){
                                @Override
                                public void run() {
                                    SharedPreferences.Editor settingSotreEditor = GlobalDictApplication.getGlobalDictApplication().getSettingStorePreferenceEditor();
                                    settingSotreEditor.putBoolean("LOCALSTORAGE_DATA_SHOULD_BE_SYCHRONISED", false);
                                    // commit writes synchronously, so the flag is saved before the
                                    // data is deleted.
                                    settingSotreEditor.commit();
                                    ((MainActivity)hybridComponent.getActivity()).deleteLocalstorageData();
                                }
                            });
                            }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            };
            thread.start();
            isOk = true;
        }


        return  isOk;
    }

    //搜索用户单词卡片数据（多条件）
    /*
    * arg[0]-回调
    * arg[1]-过滤条件索引
    * arg[2]-排序条件索引
    * arg[3]-起始
    * arg[4]-结束
    * arg[5]-单词卡片过滤条件的类型-如果没有则默认""
    * arg[6]-单词卡片过滤条件的值-如果没有则默认""
    * */
    //将其回调给js
    public boolean searchWordCardEntryByMultiCondition(HybridArgs args, CallbackContext callbackContext){
        boolean isOk = false;

        if (!args.isNull(0)){

            // Index and range slots are not null-checked; whatever optInt yields for them goes
            // straight to the DB manager.
            int filterIndex = args.optInt(1);
            int orderIndex = args.optInt(2);
            int start = args.optInt(3);
            int end = args.optInt(4);
            String filterType = "";
            String filterValue = "";
            if (!args.isNull(5)){
                filterType = args.optString(5);
            }

            if (!args.isNull(6)){
                filterValue = args.optString(6);
            }

            // Run on the calling thread and sent back directly.
            JSONArray searchResultEntris = LineDictWordCardDBManager.getInstence().searchWordCardEntryByMultiCondition(filterIndex, orderIndex, start, end, filterType, filterValue);
            callbackContext.success(searchResultEntris);
            isOk = true;
        }

        return  isOk;
    }


    // 搜索用户单词卡片数据(指定范围)
    /*
    * arg[0]-回调
    * arg[1]-起始
    * arg[2]-结束
    * */
    public boolean searchWordCardEntryByLimitNums(HybridArgs args, CallbackContext callbackContext){
        boolean isOk = true;
        // All three slots must be present, unlike the multi-condition search, which checks only
        // slot 0.
        if (args.isNull(0)||args.isNull(1)||args.isNull(2)) {
            isOk = false;
        }else{
            int start = args.optInt(1);
            int end = args.optInt(2);

            // The start and end values pass to the DB manager unchanged.
            JSONArray wordCardEntries = LineDictWordCardDBManager.getInstence().searchWordCardEntryByLimitNums(start, end);

            callbackContext.success(wordCardEntries);
        }

        return  isOk;
    }



    //搜索用户单词卡片数据(全量)

    public boolean searchAllWordCardEntry(HybridArgs args, CallbackContext callbackContext){
        boolean isOk = false;

        if (!args.isNull(0)){
            // Loads every card; the full array is also logged before it is sent.
            JSONArray allWordCardEntryData = LineDictWordCardDBManager.getInstence().searchAllWordCardEntry();
            LogUtil.d(allWordCardEntryData);
            callbackContext.success(allWordCardEntryData);
            isOk = true;
        }


        return  isOk;
    }





    //wordcard add or update
    /*
    * arg[0]-wds数据
    * arg[2]-是在线还是离线数据（0-离线/通常，1-在线）
    *
    * */
    public boolean setWordCardData(HybridArgs args, CallbackContext callbackContext){

        boolean isOk = false;
        if (!args.isNull(0)){
            String wdsData = args.optString(0);

            // Slot 2 sets the online mode and slot 1 is not read. Only the exact string "1" counts
            // as online; anything else stays offline.
            String isonlineParam = args.optString(2);
            int isOnlineData = 0;//默认为离线

            if(isonlineParam.length()>0){
                if(isonlineParam.equals("1")){
                    isOnlineData = 1;
                }
            }
            try {
                JSONArray wdsArrayData = new JSONArray(wdsData);

                int dataLength = wdsArrayData.length();

                for (int i = 0;i<dataLength;i++){
                    // Each item must be a JSON object; the cast assumes it.
                    JSONObject currentItem = (JSONObject)wdsArrayData.get(i);
                    String entryId = currentItem.optString("a", "");
                    String entryAssembledId = CommonUtil.generateAssembledId(currentItem);
                    // The flag only changes the default for a missing "h": 0 when set, -1
                    // otherwise. A present "h" is read in both cases.
                    int levelInfo = Global.IS_DB_INCLUDE_LEVEL_INFO ? currentItem.optInt("h",0) : currentItem.optInt("h",-1);


                    String dataType = currentItem.optString("p", "");

                    // The item's full JSON text is saved with the current time in seconds, the
                    // online flag and a trailing 0.
                    LineDictWordCardDBManager.getInstence().insertWordCard(entryId,entryAssembledId,currentItem.toString(),levelInfo,dataType,System.currentTimeMillis() / 1000L,isOnlineData,0);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Returns true even when the data failed to parse; no reply is sent through
            // callbackContext.
            isOk = true;

        }

        return  isOk;
    }


    //delete word card folder
    /*
    * arg[0]-回调
    * arg[1]-要删除的folder id
    * */
    public boolean deleteWordCardFolder(HybridArgs args, CallbackContext callbackContext){
        boolean isOk = true;
        if (args.isNull(0)||args.isNull(1)) {
            isOk = false;
        }else{

            String folderId = args.optString(1);
            // An empty folder id gets no reply, yet the method still returns true.
            if(folderId.length()>0) {
                int delNums = LineDictWordCardDBManager.getInstence().delWordCardFolder(folderId);
                int delStatus = 0;
                //表示成功
                if(delNums>0){
                    delStatus = 1;
                }
                callbackContext.success(delStatus);
            }
        }
        return  isOk;
    }


    //delete wordcard data
    /*
    * arg[0]-要删除的wds（json）
    *
    * */
    public boolean deleteWordCardData(HybridArgs args, CallbackContext callbackContext){

        boolean isOk = false;

        if (!args.isNull(0)){
            String wdsData = args.optString(0);
            LogUtil.d(wdsData);

            try {
                JSONArray wdsArrayData = new JSONArray(wdsData);

                int dataLength = wdsArrayData.length();

                for (int i = 0;i<dataLength;i++){
                    JSONObject currentItem = (JSONObject)wdsArrayData.get(i);
                    // Each card is deleted by the assembled id built from the item, so the item
                    // needs the fields that CommonUtil.generateAssembledId reads.
                    String entryAssembledId = CommonUtil.generateAssembledId(currentItem);
                    LineDictWordCardDBManager.getInstence().delWordCardByEntryAssembledId(entryAssembledId);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Set even after a parse error; this method sends no reply through callbackContext.
            isOk = true;

        }
        return  isOk;
    }

}
