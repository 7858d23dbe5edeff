/*
 * Shows a list of videos and lets the user pick rows to send to VideoListDemoActivity. The static
 * search_status set by newInstance decides the mode: "2" reads the first likes from the local
 * database, "1" loads nothing, and any other value fetches pages from the web service. Taps toggle
 * a row in two paired lists of titles and ids, and select-all works by replaying those taps.
 * Reaching the bottom requests the next page at nextOffset, which moves forward when a request is
 * sent and back when it fails. Loading indicators and init depend on the host MainViewActivity
 * captured in onAttach.
 */
package com.callevex.replaymstrot.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.callevex.replaymstrot.ApplicationSetting;
import com.callevex.replaymstrot.MainViewActivity;
import com.callevex.replaymstrot.R;
import com.callevex.replaymstrot.VideoListDemoActivity;
import com.callevex.replaymstrot.adapter.ListViewAdapter;
import com.callevex.replaymstrot.data.ListData;
import com.callevex.replaymstrot.network.Net;

import java.util.ArrayList;

public class MainFragment extends Fragment implements YorNDialogFragment.OnDialogYorNInputListener{
    private static String TAG = MainFragment.class.getSimpleName();
    public static final String VIDEO_ID = "";
    RelativeLayout select_btn, all_select_btn;
    TextView select_txt_btn, all_select_txt_btn;
    ListView main_list;
    ListViewAdapter main_list_adapter;
    /**
     * Rows in list order, so an adapter position is also an index here; reloadList appends to it
     * and getDBList replaces it.
     */
    public ArrayList<ListData> m_ArrayListInfo;
    LinearLayout db_not_data;
    /**
     * nextOffset is the offset of the next page to request and grows by limit (15) on each
     * reloadList call.
     */
    public int offset = 0,limit = 15,nextOffset = 0;
    /**
     * Total reported by the server, or the likes count in mode "2"; paging continues only while it
     * exceeds the rows held.
     */
    public int net_list_total_cnt = 0;
    /**
     * These counters move by one on every toggle, in step with the sizes of the two selection
     * lists.
     */
    public int selectedtitleCount = 0;
    public int selectedvideoidCount = 0;
    /**
     * State of the select-all toggle: true after "select all", false after "clear all".
     */
    public boolean all_select_btn_click = false;
    /**
     * Static, so the value is shared by every MainFragment instance and the Runnable callbacks
     * that read it later.
     */
    public static String search_ct = "", order_by_ct = "";
    /**
     * Only newInstance writes it here, and the value it sets applies to whichever instance is
     * created next.
     */
    private static String search_status = "";
    private ApplicationSetting m_app;
    /**
     * Index i here pairs with index i of the id list below; removals and additions keep the two in
     * step.
     */
    public ArrayList<String> m_ArraySelectTitleListInfo;
    public ArrayList<String> m_ArraySelectVideoIdListInfo;
    private MainViewActivity m_mainActivity = null;
    private static final int RQS_ErrorDialog = 1;
    private YorNDialogFragment m_YorNDialogFragment;
    private SharedPreferences mPreferences;

    /**
     * The arguments go into static fields rather than a Bundle, so the latest call decides the
     * mode for every instance.
     */
    public static MainFragment newInstance(String search_s,String order_by) {
        search_status = search_s;
        order_by_ct = order_by;

        return new MainFragment();
    }


    public MainFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // getActivity is available in onCreate because the fragment is already attached; the cast
        // requires the application object to be an ApplicationSetting.
        m_app = (ApplicationSetting) getActivity().getApplicationContext();
        super.onCreate(savedInstanceState);

        // One yes/no dialog per fragment, with this fragment as its listener; setCancelable(false)
        // keeps back presses and outside touches from closing it.
        m_YorNDialogFragment = YorNDialogFragment.newInstance(this);
        m_YorNDialogFragment.setCancelable(false);
        mPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_main, container, false);
        init(v);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a MainViewActivity or this cast throws, and init and both loading calls
        // use it.
        m_mainActivity = (MainViewActivity) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDialogYes(int requestCode) {

    }

    @Override
    public void onDialogNo(int requestCode) {

    }

    private void init(View v){
        // The host's list is cleared each time the view is rebuilt.
        m_mainActivity.m_ArrayUserInfo.clear();

        main_list = v.findViewById(R.id.main_list);

        select_btn = v.findViewById(R.id.select_btn);
        all_select_btn = v.findViewById(R.id.all_select_btn);

        select_txt_btn = v.findViewById(R.id.select_txt_btn);
        all_select_txt_btn = v.findViewById(R.id.all_select_txt_btn);
        db_not_data = v.findViewById(R.id.db_not_data);

        // A fresh list per view, so rows from an earlier view are not shown twice when the first
        // page is appended.
        m_ArrayListInfo = new ArrayList<ListData>();

        if(search_status.equals("0")){
            reloadList(search_ct,nextOffset,limit,order_by_ct,"off");
        }else if(search_status.equals("1")){

        }else if(search_status.equals("2")){
            if(m_app.getDbManager().getMyLikeListTotalCount() == 0){
                hideMainList();
                showDbNotView();
            }else{
                showMainList();
                hideDbNotView();
                // In likes mode only the first 10 database rows are shown, starting at index 0.
                getDBList(0,10);
            }
        }else{
            reloadList(search_ct,nextOffset,limit,order_by_ct,"off");
        }



        // 선택하기
        select_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button opens the player only if at least one title is selected, and it sends
                // both lists so that titles and ids stay paired.
                if(m_ArraySelectTitleListInfo.size() > 0) {
                    Intent intent = new Intent(getContext(), VideoListDemoActivity.class);
                    intent.putExtra("search", "0"); //액티비티에서 두개 이상의 값을 전달
                    intent.putExtra("intet_video_title", m_ArraySelectTitleListInfo);
                    intent.putExtra("intet_video_id", m_ArraySelectVideoIdListInfo); //액티비티에서 두개 이상의 값을 전달
                    startActivity(intent);
                }else{
                    Toast.makeText(getActivity(), "선택하신곡이 없습니다.", Toast.LENGTH_LONG).show();
                }
            }
        });

        // 전체선택하기
        all_select_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both branches click the rows that are not yet in the wanted state: clearing
                // clicks the selected rows, selecting all clicks the others.
                if(all_select_btn_click){
                    all_select_txt_btn.setTextColor(getContext().getResources().getColor(R.color.select_txt_btn_off));
                    all_select_btn_click = false;
                    all_select_txt_btn.setText("전체 선택하기");
                    for(int i=0;i<m_ArrayListInfo.size();i++) {
                        final int finalI = i;
                        // Each click is posted to the main thread's queue, so the contains check
                        // runs against the selection at the moment the click is handled.
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                if (m_ArraySelectVideoIdListInfo.contains(m_ArrayListInfo.get(finalI).videoId)) {
                                    // getChildAt counts only the views on screen, so the view
                                    // passed may not match the row; the listener uses only the
                                    // position. The id argument is always item 0's and is ignored.
                                    main_list.performItemClick(
                                            main_list.getChildAt(finalI),
                                            finalI,
                                            main_list.getAdapter().getItemId(0));
                                }
                            }
                        });
                    }
                }else{
                    all_select_txt_btn.setTextColor(getContext().getResources().getColor(R.color.select_txt_btn_on));
                    all_select_btn_click = true;
                    all_select_txt_btn.setText("전체 해제하기");
                    for(int i=0;i<m_ArrayListInfo.size();i++) {
                        final int finalI = i;
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                if (!m_ArraySelectVideoIdListInfo.contains(m_ArrayListInfo.get(finalI).videoId)) {
                                    main_list.performItemClick(
                                            main_list.getChildAt(finalI),
                                            finalI,
                                            main_list.getAdapter().getItemId(0));
                                }
                            }
                        });
                    }
                }

            }
        });

        // Created after the load calls, but they are read only by click handlers, which run after
        // init has returned.
        m_ArraySelectTitleListInfo = new ArrayList<String>();
        m_ArraySelectVideoIdListInfo = new ArrayList<String>();

        main_list.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView parent, View v, int position, long id)
            {
                main_list.getCheckedItemPositions();

                // The row's id decides, and its title leaves from the id's place, so the two lists
                // stay paired even when rows share a title.
                if(m_ArraySelectVideoIdListInfo.contains(m_ArrayListInfo.get(position).videoId)){
                    // remove(int) drops the title at the id's index, and it must run before the id
                    // is removed below. For example, with titles [A, B] and ids [x, y], tapping y
                    // removes index 1, leaving [A], and then [x].
                    m_ArraySelectTitleListInfo.remove(m_ArraySelectVideoIdListInfo.indexOf(m_ArrayListInfo.get(position).videoId));
                    selectedtitleCount--;
                }else{
                    m_ArraySelectTitleListInfo.add(m_ArrayListInfo.get(position).text);
                    selectedtitleCount++;
                }
                if(m_ArraySelectVideoIdListInfo.contains(m_ArrayListInfo.get(position).videoId)){
                    m_ArraySelectVideoIdListInfo.remove(m_ArrayListInfo.get(position).videoId);
                    selectedvideoidCount--;
                }else{
                    m_ArraySelectVideoIdListInfo.add(m_ArrayListInfo.get(position).videoId);
                    selectedvideoidCount++;
                }
                // The select button's colour shows whether anything is selected.
                if(m_ArraySelectTitleListInfo.size() > 0){
                    select_txt_btn.setTextColor(getContext().getResources().getColor(R.color.select_txt_btn_on));
                }else{
                    select_txt_btn.setTextColor(getContext().getResources().getColor(R.color.select_txt_btn_off));
                }
            }
        });

        // 리스트 바닥까지 스크롤 인식
        main_list.setOnScrollListener(new AbsListView.OnScrollListener(){

            @Override
            public void onScroll(AbsListView view,
                                 int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
            }
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // This means a gesture came to rest with the list at the bottom and not also at the
                // top, so one gesture loads one page. A list too short to scroll never loads more.
                if(scrollState == SCROLL_STATE_IDLE && main_list.canScrollVertically(-1) && !main_list.canScrollVertically(1)) {

                    // More is fetched only while the server total exceeds the rows held, and never
                    // into the likes list ("2"), which holds the database's first 10.
                    if(!search_status.equals("2") && net_list_total_cnt > m_ArrayListInfo.size()) {
                        // The next page is requested one second after scrolling stops.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                // nextOffset, not the field offset, is the page offset, and it has
                                // already been advanced past the last request.
                                reloadList(search_ct, nextOffset, limit, order_by_ct,"on");
                            }
                        }, 1000);
                    }

                }
            }
        });
    }

    /**
     * Goes through the same item click listener as a tap, so calling it toggles that row's
     * selection.
     */
    public void listitemclick(int position){
        main_list.performItemClick(
                main_list.getChildAt(position),
                position,
                main_list.getAdapter().getItemId(0));
    }

    /**
     * The offset and limit parameters hide the fields of the same name. With scroll "on" the new
     * page is appended and the list jumps to it; "off" is used for the first load.
     */
    public void reloadList(String search, int offset, int limit, String orderby, String scroll){
        startloading();

        m_app.getWeb().getVideoList(getActivity(), ApplicationSetting.CLASS,search, offset, limit, orderby, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult result) {
                if (getActivity() == null) return; // the screen was left before the answer
                Net.VideoListResult _result = (Net.VideoListResult)result;
                // A Total_cnt that is not a number makes parseInt throw.
                net_list_total_cnt = Integer.parseInt(_result.Total_cnt);
                for(int i=0;i< _result.Lists.size();i++) {
                    m_ArrayListInfo.add(new ListData(_result.Lists.get(i).title, _result.Lists.get(i).link));
                }

                // A new adapter is built over the same growing list, and setting it moves the list
                // back to the top, so "on" scrolls it down again.
                main_list_adapter = new ListViewAdapter(getActivity().getBaseContext(), m_ArrayListInfo, MainFragment.this, search_status);
                main_list.setAdapter(main_list_adapter);

                if(scroll.equals("on")) {
                    // Moves to the first row of the newest page: with 30 rows and a limit of 15,
                    // position 15.
                    main_list.setSelection(main_list_adapter.getCount() - limit);
                }else{
                    main_list_adapter.notifyDataSetChanged();
                }

            }
            @Override
            public void onFailure(int code, String msg) {
                if (getActivity() == null) return;
                // The page was not loaded, so the next request asks for it again.
                nextOffset = nextOffset - limit;
                // msg is used as the name of a string resource. If no such resource exists,
                // getIdentifier gives 0 and msg itself is shown.
                int resId = getResources().getIdentifier(msg, "string", getActivity().getPackageName());
                Toast.makeText(getActivity(), resId == 0 ? msg : getString(resId), Toast.LENGTH_LONG).show();
            }
        });

        // The loading indicator is hidden after a fixed second, whether or not the response has
        // arrived.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                endloading();
            }
        }, 1000);
        // The offset advances as soon as the request is sent; a failure takes it back.
        nextOffset = nextOffset + limit;
    }
    public void startloading(){
        m_mainActivity.startloading();
    }
    public void endloading(){
        m_mainActivity.endloading();
    }

    /**
     * Both getters index m_ArrayListInfo directly, so an out-of-range position throws.
     */
    public String getVideoListId(int position){
        return m_ArrayListInfo.get(position).videoId;
    }

    public String getVideoListTitle(int position){
        return m_ArrayListInfo.get(position).text;
    }

    public void showToast(String str){
        Toast.makeText(getActivity(), str, Toast.LENGTH_LONG).show();
    }

    /**
     * Needs an adapter, which exists only after a load has finished.
     */
    public void listreload(){
        main_list_adapter.notifyDataSetChanged();
    }

    public void getDBList(int start, int maxcount){
        startloading();
        // The old list is cleared before it is replaced, so an adapter still holding it shows no
        // rows until the new adapter is set.
        m_ArrayListInfo.clear();
        m_ArrayListInfo = new ArrayList<ListData>();
        // In likes mode the database total stands in for the server total.
        net_list_total_cnt = m_app.getDbManager().getMyLikeListTotalCount();
        for(int i=0;i< m_app.getDbManager().getMyLikeList(start,maxcount).size();i++) {
            m_ArrayListInfo.add(new ListData(m_app.getDbManager().getMyLikeList(start,maxcount).get(i).title, m_app.getDbManager().getMyLikeList(start,maxcount).get(i).link));
        }

        // Mode "2" is passed to the adapter no matter what search_status is.
        main_list_adapter = new ListViewAdapter(getActivity().getBaseContext(), m_ArrayListInfo, MainFragment.this, "2");
        main_list.setAdapter(main_list_adapter);
        main_list_adapter.notifyDataSetChanged();

        new Handler().postDelayed(new Runnable() {
            public void run() {
                endloading();
            }
        }, 1000);
    }

    public void setDBList(String title, String videoId){
        // Saves the like in the local database through DbManager.
        m_app.getDbManager().setMyLikeList(title,videoId);
    }

    public int checkDBVideoListId(int position){
        return m_app.getDbManager().checkMyLikeList(m_ArrayListInfo.get(position).videoId);
    }
    /**
     * Removes the row's id from the likes, then returns the check result for that id, so the
     * caller can see whether it is still stored.
     */
    public int removeMylikeList(int position){
        m_app.getDbManager().removeMyLikeList(m_ArrayListInfo.get(position).videoId);

        return m_app.getDbManager().checkMyLikeList(m_ArrayListInfo.get(position).videoId);
    }

    public int getMyLikeListTotalCount(){
        return m_app.getDbManager().getMyLikeListTotalCount();
    }

    /**
     * These four toggle between the list and the empty-likes view; init uses them in mode "2".
     */
    public void showMainList(){
        main_list.setVisibility(View.VISIBLE);
    }
    public void hideMainList(){
        main_list.setVisibility(View.GONE);
    }
    public void showDbNotView(){
        db_not_data.setVisibility(View.VISIBLE);
    }
    public void hideDbNotView(){

        db_not_data.setVisibility(View.GONE);
    }

    /**
     * reqCode comes back in onDialogYes or onDialogNo, which here do nothing.
     */
    private void openDialog(String title, String msg, int reqCode) {
        m_YorNDialogFragment.show(getFragmentManager(), title, msg, reqCode);
    }
}
