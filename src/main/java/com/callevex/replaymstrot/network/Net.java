/*
 * Builds requests to one PHP API endpoint and turns its JSON replies into typed result objects for
 * a listener. Each public request method formats its arguments into a slash-separated string and
 * passes it, with a function id, to doOrgRequest. doOrgRequest looks up the API name for that id,
 * Base64-encodes "name/params", URL-encodes that and appends it to the static URL_SERVER prefix.
 * On the async reply, result_code 0 goes through parseResponse, which builds the result type for
 * that function id, and every other code goes to the listener's onFailure. Every new request first
 * cancels all requests still running on the shared client.
 */
package com.callevex.replaymstrot.network;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Base64;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.callevex.replaymstrot.ApplicationSetting;
import com.callevex.replaymstrot.R;
import com.callevex.replaymstrot.data.PerformerListInfo;
import com.callevex.replaymstrot.data.VideoListInfo;
import com.callevex.replaymstrot.util.Util;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Net {

    /**
     * Passed as the last argument of every Util.DebugLog call in this class, together with TAG.
     */
    private static final boolean ISTAG = true;
    private static final String TAG = "Net";

    public static String URL_SERVER = "/api.php?p=";

    /**
     * Function ids are the keys of m_mapFuncInfo and the cases of parseResponse; changegcm and
     * setStat have no case there.
     */
    private static final int f_videoList = 1;
    private static final int f_searchList = 2;
    private static final int f_performerList = 3;
    private static final int f_changegcm = 4;
    private static final int f_getCheckUpdate = 5;
    private static final int f_setStat = 6;

    /**
     * Filled in the constructor from the "Pw" entry of the private "UserInfo" preferences; stays
     * "" when that entry is absent.
     */
    private String m_Password = "";
    private ApplicationSetting m_app;

    /**
     * Maps each function id to the API name that starts the encoded path; filled once in the
     * constructor with the six ids above.
     */
    HashMap<Integer, String> m_mapFuncInfo = null;

    /**
     * One client is shared by every request of this instance, so a timeout set or a cancel issued
     * on it affects them all.
     */
    AsyncHttpClient m_httpClient = null;

    /**
     * Common base type so one listener signature can carry every result; the caller casts to the
     * subclass matching the request it made.
     */
    public static class ResponseResult {}

    /**
     * Filled by getCheckUpdate replies from the JSON keys "check", "version" and "pkgname".
     */
    public static class CheckUpdateIndex extends ResponseResult{
        public int check;
        public String p_version;
        public String pkgname;
    }

    /**
     * Filled by getSearchList replies: title comes from key "title" and titleN from key "titleN",
     * up to 45; if any one key is missing, the whole reply fails.
     */
    public static class SearchListResult extends ResponseResult{
        public String title;
        public String title2;
        public String title3;
        public String title4;
        public String title5;
        public String title6;
        public String title7;
        public String title8;
        public String title9;
        public String title10;
        public String title11;
        public String title12;
        public String title13;
        public String title14;
        public String title15;
        public String title16;
        public String title17;
        public String title18;
        public String title19;
        public String title20;
        public String title21;
        public String title22;
        public String title23;
        public String title24;
        public String title25;
        public String title26;
        public String title27;
        public String title28;
        public String title29;
        public String title30;
        public String title31;
        public String title32;
        public String title33;
        public String title34;
        public String title35;
        public String title36;
        public String title37;
        public String title38;
        public String title39;
        public String title40;
        public String title41;
        public String title42;
        public String title43;
        public String title44;
        public String title45;
    }


    /**
     * Lists stays empty, not null, when the reply has no "lists" array.
     */
    public static class PerformerListResult extends ResponseResult{
        public ArrayList<PerformerListInfo> Lists;
    }

    /**
     * Total_cnt is kept as the server's string and stays null when the reply has no "lists" array.
     */
    public static class VideoListResult extends ResponseResult{
        public ArrayList<VideoListInfo> Lists;
        public String Total_cnt;
    }

    /**
     * Declared as an inner class so its callbacks can reach m_mapFuncInfo and parseResponse
     * through Net.this.
     */
    public abstract class AlwaysAsyncJsonHttpResponseHandler extends JsonHttpResponseHandler {

        /**
         * 항상 비동기 모드로 응답을 처리한다.
         */
        @Override
        public boolean getUseSynchronousMode() {
            return false;
        }
    }

    /**
     * onFailure gets the server's result_code, or 0 for a connection error or a reply that could
     * not be read.
     */
    public interface OnResponseListener {
        public void onSuccess(ResponseResult r);
        public void onFailure(int errCode, String errMsg);
    }

    public interface OnTransResponseListener {
        public void onSuccess(String link_desc, String src_full_name);
        public void onFailure(String errMsg);
    }

    /**
     * The context's application context must be an ApplicationSetting, or the cast throws
     * ClassCastException; because URL_SERVER is shared, building a second Net with another server
     * also redirects later requests made through earlier instances.
     */
    public Net(Context context, String server) {
        m_app = (ApplicationSetting) context.getApplicationContext();

        SharedPreferences pref = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);

        if (pref != null) {
            m_Password = pref.getString("Pw", "");
        }

        // URL_SERVER is static and set anew on every construction; with server "S" it is
        // "S/api.php?p=".
        URL_SERVER = server + "/api.php?p=";

        // Uses port 80 for HTTP and 443 for HTTPS.
        m_httpClient = new AsyncHttpClient(false, 80, 443);
        m_mapFuncInfo = new HashMap<Integer, String>();
        m_mapFuncInfo.put(f_videoList, "videoList");
        m_mapFuncInfo.put(f_searchList, "searchList");
        m_mapFuncInfo.put(f_performerList, "PerformerList");
        m_mapFuncInfo.put(f_changegcm, "ChangGcm");
        m_mapFuncInfo.put(f_getCheckUpdate, "getCheckUpdate");
        m_mapFuncInfo.put(f_setStat, "SetStat");
    }

    /**
     * showDlg shows a cancelable wait dialog on p_context; every public request method here passes
     * false. params is appended after the API name unless it is null or empty.
     */
    private void doOrgRequest(boolean showDlg, final Context p_context, final int p_nFuncId, String params, final OnResponseListener p_responseListener) {
        if (m_httpClient != null) {
            // Starting any request cancels every request still pending on this client, including
            // calls made for other functions.
            m_httpClient.cancelAllRequests(true);
        }

        final ProgressDialog w_dlgProgress;

        if (showDlg) {
            w_dlgProgress = ProgressDialog.show(p_context, null,
                    p_context.getString(R.string.net_dlg_wait));
        } else {
            w_dlgProgress = null;
        }

        if(w_dlgProgress != null) {
            // Cancelling the dialog, for example with the back key, cancels all requests on the
            // client.
            w_dlgProgress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if(m_httpClient != null ) {
                        m_httpClient.cancelAllRequests(true);
                    }
                }
            });

            w_dlgProgress.setCancelable(true);
        }

        // The static prefix is read now, so a later construction changes only requests made after
        // it.
        String url = URL_SERVER;

        String api = m_mapFuncInfo.get(p_nFuncId);

        // Example: getVideoList with version "1.0", class "a", offset 0, limit 20 and idx "7"
        // gives "videoList/1.0/a/0/20/7".
        if(params != null && params.length() > 0)
            api = api + "/"+params;

        Util.DebugLog(TAG, "doOrgRequest URL : "+api,ISTAG);

        // Base64.DEFAULT wraps lines and ends with a newline, and its output can hold '+', '/' and
        // '='; the URL encoding below turns these into %0A, %2B, %2F and %3D so they survive in
        // the query value.
        String result = Base64.encodeToString(api.getBytes(), Base64.DEFAULT);
        try {
            // For a supported charset such as UTF-8 this does not throw; if it did, the raw Base64
            // text would be used unchanged.
            result = URLEncoder.encode(result, "utf-8");
        }catch (Exception e){
            e.printStackTrace();
        }

        String url_full = url+result;

        Util.DebugLog(TAG, "doOrgRequest URL : "+url_full,ISTAG);

        // 10000 ms, so a server that does not answer within 10 seconds ends in onFailure with the
        // connection error message.
        m_httpClient.setTimeout(10000);

        m_httpClient.get(url_full, new AlwaysAsyncJsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Util.DebugLog(TAG,"doOrgRequest "+m_mapFuncInfo.get(p_nFuncId)+" result : "+response,ISTAG);
                // If dismissing the dialog throws, for example because its window is already gone,
                // the handler returns without calling the listener.
                if(w_dlgProgress != null)
                {
                    try{
                        w_dlgProgress.dismiss();
                    }catch (Exception e){
                        return;
                    }
                }  // 대기창 조기 회수

                try {
                    // A reply without result_code throws JSONException and is reported as
                    // onFailure(0, "net_result_error").
                    int result_code = response.getInt("result_code");
                    ResponseResult result=null;
                    if (result_code == 0) {
                        // parseResponse returns null for f_changegcm and f_setStat, so their
                        // onSuccess receives null.
                        result = Net.this.parseResponse(p_nFuncId, response);
                        if (p_responseListener != null) {
                            p_responseListener.onSuccess(result);
                        }
                    }else{
                        String result_msg = response.getString("result_msg");
                        // For code 900 the id and status are appended after '#' marks: message "M"
                        // with id 5 and status 2 becomes "M#5#2#", which the caller has to split
                        // again; if either key is missing, the reply is reported as
                        // "net_result_error" instead.
                        if(result_code == 900){
                            int id = response.getInt("id");
                            int stat = response.getInt("status");
                            result_msg += "#"+id+"#"+stat+"#";
                        }
                        if (p_responseListener != null) {
                            p_responseListener.onFailure(result_code, result_msg);
                        }
                    }

                } catch (JSONException e2) {
                    if (p_responseListener != null) {
                        p_responseListener.onFailure(0, "net_result_error");
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Util.DebugLog(TAG,"doOrgRequest "+m_mapFuncInfo.get(p_nFuncId)+" result fail: "+errorResponse,ISTAG);
                try {
                    if(w_dlgProgress != null) {
                        w_dlgProgress.dismiss();  // 대기창 조기 회수
                    }
                    if (p_responseListener != null) {
                        p_responseListener.onFailure(0, p_context.getString(R.string.net_connect_error));
                    }
                } catch (Exception e) {  // App이 죽는 오유 방어

                }
            }
            // A body that is not JSON (a plain text or HTML error page) arrives here; it fails the
            // same way.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }

        });
    }

    /**
     * Chooses the result type by function id and reads only the keys that type needs; a missing
     * key throws JSONException, which the caller in onSuccess reports as "net_result_error".
     */
    private ResponseResult parseResponse(int p_nFuncId, JSONObject response) throws JSONException {
        ResponseResult result=null;

        switch (p_nFuncId)
        {
            case f_videoList:
            {
                int i=0;
                VideoListResult res = new VideoListResult();
                res.Lists = new ArrayList<VideoListInfo>();
                VideoListInfo listInfo;
                JSONObject obj2;

                // Each element of "lists" must be a JSON object with idx, class, title and link; a
                // missing key throws JSONException, and an element that is not an object throws
                // ClassCastException, which the caller only prints.
                if(response.has("lists") == true) {
                    JSONArray resp_arr = response.getJSONArray("lists");
                    for (i = 0; i < resp_arr.length(); i++) {
                        obj2 = (JSONObject) resp_arr.get(i);
                        listInfo = new VideoListInfo();
                        listInfo.idx = obj2.getString("idx");
                        listInfo.p_class = obj2.getString("class");
                        listInfo.title = obj2.getString("title");
                        listInfo.link = obj2.getString("link");
                        listInfo.idx = obj2.getString("idx");
                        res.Lists.add(listInfo);
                    }
                    // Read only when "lists" is present, so a reply with total_cnt but without
                    // lists leaves Total_cnt null.
                    res.Total_cnt = response.getString("total_cnt");
                }
                result = res;
            }
            break;

            case f_searchList:
            {
                SearchListResult res = new SearchListResult();
                res.title = response.getString("title");
                res.title2 = response.getString("title2");
                res.title3 = response.getString("title3");
                res.title4 = response.getString("title4");
                res.title5 = response.getString("title5");
                res.title6 = response.getString("title6");
                res.title7 = response.getString("title7");
                res.title8 = response.getString("title8");
                res.title9 = response.getString("title9");
                res.title10 = response.getString("title10");
                res.title11 = response.getString("title11");
                res.title12 = response.getString("title12");
                res.title13 = response.getString("title13");
                res.title14 = response.getString("title14");
                res.title15 = response.getString("title15");
                res.title16 = response.getString("title16");
                res.title17 = response.getString("title17");
                res.title18 = response.getString("title18");
                res.title19 = response.getString("title19");
                res.title20 = response.getString("title20");
                res.title21 = response.getString("title21");
                res.title22 = response.getString("title22");
                res.title23 = response.getString("title23");
                res.title24 = response.getString("title24");
                res.title25 = response.getString("title25");
                res.title26 = response.getString("title26");
                res.title27 = response.getString("title27");
                res.title28 = response.getString("title28");
                res.title29 = response.getString("title29");
                res.title30 = response.getString("title30");
                res.title31 = response.getString("title31");
                res.title32 = response.getString("title32");
                res.title33 = response.getString("title33");
                res.title34 = response.getString("title34");
                res.title35 = response.getString("title35");
                res.title36 = response.getString("title36");
                res.title37 = response.getString("title37");
                res.title38 = response.getString("title38");
                res.title39= response.getString("title39");
                res.title40 = response.getString("title40");
                res.title41 = response.getString("title41");
                res.title42 = response.getString("title42");
                res.title43 = response.getString("title43");
                res.title44 = response.getString("title44");
                res.title45 = response.getString("title45");

                result = res;
            }
            break;

            case f_performerList:
            {
                int i=0;
                PerformerListResult res = new PerformerListResult();
                res.Lists = new ArrayList<PerformerListInfo>();
                PerformerListInfo listInfo;
                JSONObject obj2;

                // Each element must carry name, pic_url and user_status, or the whole reply fails
                // as "net_result_error".
                if(response.has("lists") == true) {
                    JSONArray resp_arr = response.getJSONArray("lists");
                    for (i = 0; i < resp_arr.length(); i++) {
                        obj2 = (JSONObject) resp_arr.get(i);
                        listInfo = new PerformerListInfo();
                        listInfo.name = obj2.getString("name");
                        listInfo.pic_url = obj2.getString("pic_url");
                        listInfo.user_status = obj2.getString("user_status");
                        res.Lists.add(listInfo);
                    }
                }
                result = res;
            }
            break;
            case f_getCheckUpdate:
            {
                CheckUpdateIndex res = new CheckUpdateIndex();
                // getInt also accepts a numeric string such as "1"; a value that is not a number
                // throws JSONException.
                res.check = response.getInt("check");
                res.p_version = response.getString("version");
                res.pkgname = response.getString("pkgname");

                result = res;
            }
            break;
            default:
                result = null;
        }
        return result;
    }

    /*
    * 영상정보 얻기(영상정보 Lists)
    * version : 버전정보
    * p_class : 영상구분정보
    * offset : 리용시작위치
    * limit : 리용개수
    * idx : 선수정보
    * */
    public void getVideoList(Context p_context,String version, String p_class, int offset, int limit, String idx, OnResponseListener p_responseListener){
        // Locale.US keeps the %d digits in ASCII. String arguments go in unchanged, so a null
        // becomes "null" and a '/' inside one adds an extra path segment.
        String params = String.format(Locale.US, "%s/%s/%d/%d/%s",version,p_class,offset,limit,idx);
        doOrgRequest(false,p_context,f_videoList,params,p_responseListener);
    }

    /*
    * 검색목록 얻기
    * version : 버전정보
    * */
    public void getSearchList(Context p_context,String version, OnResponseListener p_responseListener){
        // The one-segment path here is "searchList/<version>".
        String params = String.format(Locale.US, "%s",version);
        doOrgRequest(false,p_context,f_searchList,params,p_responseListener);
    }
    /*
    * 출연자목록 얻기
    * version : 버전정보
    * */
    public void getPerformerList(Context p_context,String version, OnResponseListener p_responseListener){
        // The one-segment path here is "PerformerList/<version>".
        String params = String.format(Locale.US, "%s",version);
        doOrgRequest(false,p_context,f_performerList,params,p_responseListener);
    }
    /*
    * GCM 정보 변경
    * version : 버전정보
    * lang : 자막언어
    * users : 구독선수id
    * */
    public void changeGcm(Context p_context,String version, String lang, String users, OnResponseListener p_responseListener){
        // Builds "ChangGcm/<version>/<lang>/<users>"; on success the listener receives null, as
        // parseResponse has no case for this id.
        String params = String.format(Locale.US, "%s/%s/%s",version,lang,users);
        doOrgRequest(false,p_context,f_changegcm,params,p_responseListener);
    }
    /*
    * 업데이트 확인
    * version : 버전정보
    * */
    public void getCheckUpdate(Context p_context,String version, OnResponseListener p_responseListener){
        // A successful reply reaches the listener as a CheckUpdateIndex.
        String params = String.format(Locale.US, "%s",version);
        doOrgRequest(false,p_context,f_getCheckUpdate,params,p_responseListener);
    }
    /*
    * 상태 설정
    * version : 버전정보
    * */
    public void setStat(Context p_context,String version, OnResponseListener p_responseListener){
        // Builds "SetStat/<version>"; like changeGcm, a successful reply reaches the listener as
        // null.
        String params = String.format(Locale.US, "%s",version);
        doOrgRequest(false,p_context,f_setStat,params,p_responseListener);
    }
}
