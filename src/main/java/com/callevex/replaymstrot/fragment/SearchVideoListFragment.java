/*
 * Shows a page of videos found for a search keyword and lets the user pick rows to hand on to a
 * player screen. init binds the views, starts the first load through reloadList and wires three
 * listeners. Row clicks toggle an entry in two parallel lists of selected titles and ids. The
 * select-all button replays row clicks for rows whose state must change, and the select button
 * sends both lists in an Intent. reloadList and getDBList each replace m_ArrayListInfo and build a
 * new adapter, from the network answer or from the local liked-list database. onAttach must run
 * before any load, because the loading indicator goes through the host activity.
 */
package com.callevex.replaymstrot.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.callevex.replaymstrot.ApplicationSetting;
import com.callevex.replaymstrot.R;
import com.callevex.replaymstrot.SearchMainActivity;
import com.callevex.replaymstrot.VideoListDemoActivity;
import com.callevex.replaymstrot.adapter.SearchListViewAdapter;
import com.callevex.replaymstrot.data.ListData;
import com.callevex.replaymstrot.network.Net;

import java.util.ArrayList;

public class SearchVideoListFragment extends Fragment {

    private static String TAG = "SearchVideoListFragment";
    private ApplicationSetting m_app = null;
    private SearchMainActivity m_mainActivity = null;
    LinearLayout list_view;
    ListView main_list;
    /**
     * Rows now shown. Each load replaces this list rather than clearing it, so the position
     * helpers below index the latest page.
     */
    public ArrayList<ListData> m_ArrayListInfo;
    /**
     * Parallel to the id list below: index k in both refers to the same selected row, and the row
     * click listener keeps them aligned.
     */
    public ArrayList<String> m_ArraySelectTitleListInfo;
    public ArrayList<String> m_ArraySelectVideoIdListInfo;
    SearchListViewAdapter main_list_adapter;
    public int offset = 0 ;
    public int limit = 15 ;
    /**
     * Offset for the next reloadList call. It is advanced by the page size on every call.
     */
    public int nextOffset = 0 ;
    RelativeLayout select_btn ;
    /**
     * Total row count, from the server's Total_cnt or from the liked-list database.
     */
    public int net_list_total_cnt = 0 ;
    TextView select_txt_btn ;
    /**
     * Incremented and decremented with each toggle, so these counts track the sizes of the two
     * selection lists.
     */
    public int selectedtitleCount = 0 ;
    public int selectedvideoidCount = 0 ;
    /**
     * True while the select-all button is in its "clear all" state.
     */
    public boolean all_select_btn_click = false ;
    RelativeLayout all_select_btn ;
    TextView all_select_txt_btn ;
    /**
     * Static, so every instance shares it and the latest newInstance call decides the keyword that
     * init loads.
     */
    public static String search_ct = "" ;
    /**
     * Passed to the adapter for network loads; getDBList passes "0" instead.
     */
    public static String search_status = "1" ;
    public static SearchVideoListFragment newInstance(String ct ) {
        search_ct = ct ;
        return new SearchVideoListFragment();
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Casts the application context; this needs the fragment attached to an activity and runs
        // before super.onCreate.
        m_app = (ApplicationSetting) getActivity().getApplicationContext();
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_video_list, container, false);
        init(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        // The host must be a SearchMainActivity, or this cast throws ClassCastException;
        // startloading and endloading depend on it.
        m_mainActivity = (SearchMainActivity)activity;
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
    /**
     * Only params[0], the inflated root view, is read.
     */
    private void init(View... params) {
        list_view = params[0].findViewById(R.id.list_view);
        main_list = params[0].findViewById(R.id.main_list);
        select_btn = params[0].findViewById(R.id.select_btn);
        all_select_btn = params[0].findViewById(R.id.all_select_btn);
        select_txt_btn = params[0].findViewById(R.id.select_txt_btn);
        all_select_txt_btn = params[0].findViewById(R.id.all_select_txt_btn);
        // Empty until the first answer replaces it, so select-all before then finds no rows.
        m_ArrayListInfo = new ArrayList<ListData>();
        // The first load uses nextOffset as the offset (0 at start) and a page size of 15.
        // reloadList then advances nextOffset by that page size.
        reloadList(search_ct, nextOffset, limit,"");
        // With rows selected, both lists go as extras in their click order, so selecting rows 2
        // then 0 sends titles and ids in that order.
        select_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (m_ArraySelectTitleListInfo.size() > 0) {
                    Intent intent = new Intent(getContext(), VideoListDemoActivity.class);
                    intent.putExtra("search","0");
                    intent.putExtra("intet_video_title",m_ArraySelectTitleListInfo);
                    intent.putExtra("intet_video_id",m_ArraySelectVideoIdListInfo);
                    startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), "선택하신곡이 없습니다.", Toast.LENGTH_LONG).show();
                }
            }
        });

        // Selects or clears every row by simulating a click on each row that must change
        all_select_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both branches click the rows that are not yet in the wanted state: clearing
                // clicks the selected rows, selecting all clicks the others.
                if (all_select_btn_click) {
                    all_select_txt_btn.setTextColor(getContext().getResources().getColor(R.color.select_txt_btn_off));
                    all_select_btn_click = false ;
                    all_select_txt_btn.setText("전체 선택하기");
                    for (int i = 0 ; i < m_ArrayListInfo.size() ; i ++ ) {
                        final int finalI = i;
                        // Each row posts its own Runnable to this thread's looper, so the checks
                        // run after the current click has finished, one row at a time in order.
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                // The selection is tested when the Runnable runs, not when it was
                                // posted, so a row already cleared in the meantime is not clicked
                                // again.
                                if (m_ArraySelectVideoIdListInfo.contains(m_ArrayListInfo.get(finalI).videoId)) {
                                    main_list.performItemClick(
                                         main_list.getChildAt(finalI),
                                         finalI,
                                         main_list.getAdapter().getItemId(0));
                                }
                            }
                        });
                    }
                }else {
                    all_select_txt_btn.setTextColor(getContext().getResources().getColor(R.color.select_txt_btn_on));
                    all_select_btn_click = true ;
                    all_select_txt_btn.setText("전체 해제하기");
                    for (int i = 0 ; i < m_ArrayListInfo.size() ; i ++ ) {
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

        m_ArraySelectTitleListInfo = new ArrayList<String>();
        m_ArraySelectVideoIdListInfo = new ArrayList<String>();
        main_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {

                main_list.getCheckedItemPositions();
                // Selection is toggled by the row's id, and its title leaves from the id's place,
                // so the title and id lists stay aligned even when rows share a title.
                if (m_ArraySelectVideoIdListInfo.contains(m_ArrayListInfo.get(i).videoId)){
                    m_ArraySelectTitleListInfo.remove(m_ArraySelectVideoIdListInfo.indexOf(m_ArrayListInfo.get(i).videoId));
                    selectedtitleCount = selectedtitleCount - 1 ;
                }else {
                    m_ArraySelectTitleListInfo.add(m_ArrayListInfo.get(i).text);
                    selectedtitleCount = selectedtitleCount + 1 ;

                }
                // This must come after the title step, which looks up the id's index. Once the id
                // is removed, indexOf returns -1 and remove(-1) throws. Example: ids [a,b] and
                // titles [A,B]; clicking row b removes title index 1, then id b, leaving [a] and
                // [A].
                if (m_ArraySelectVideoIdListInfo.contains(m_ArrayListInfo.get(i).videoId)){
                    m_ArraySelectVideoIdListInfo.remove(m_ArrayListInfo.get(i).videoId);
                    selectedvideoidCount = selectedvideoidCount - 1 ;
                } else {
                    m_ArraySelectVideoIdListInfo.add(m_ArrayListInfo.get(i).videoId);
                    selectedvideoidCount = selectedvideoidCount + 1 ;
                }

                // The select button's text colour shows whether anything is selected.
                if (m_ArraySelectTitleListInfo.size() > 0) {
                    select_txt_btn.setTextColor(getContext().getResources().getColor(R.color.select_txt_btn_on));
                }else {
                    select_txt_btn.setTextColor(getContext().getResources().getColor(R.color.select_txt_btn_off));
                }
            }
        });
    }
    /**
     * Shows the loading indicator, requests one page and advances nextOffset. For example, the
     * first call with offset 0 and limit 15 leaves nextOffset at 15 for the next one.
     */
    public void reloadList(String keyword,int noffset,int nlimit,String orderby) {
        startloading();
        m_app.getWeb().getVideoList(getActivity(),ApplicationSetting.CLASS,keyword, noffset,nlimit,orderby, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult data) {
                if (getActivity() == null) return; // the screen was left before the answer
                Net.VideoListResult result = (Net.VideoListResult) data;
                // Integer.parseInt throws NumberFormatException if Total_cnt is not a whole
                // number.
                net_list_total_cnt = Integer.parseInt(result.Total_cnt);
                // The selection lists are not cleared here, so ids picked before this answer stay
                // selected.
                m_ArrayListInfo = new ArrayList<ListData>();
                for (int i = 0 ; i < result.Lists.size() ; i ++  ) {
                    m_ArrayListInfo.add(new ListData(result.Lists.get(i).title,result.Lists.get(i).link));
                }

                // A new adapter is built on each answer and gets this fragment and search_status.
                main_list_adapter = new SearchListViewAdapter(getActivity().getBaseContext(), m_ArrayListInfo, SearchVideoListFragment.this,search_status);
                main_list.setAdapter(main_list_adapter);
                main_list_adapter.notifyDataSetChanged();

            }

            @Override
            public void onFailure(int errorCode, String message) {
                if (getActivity() == null) return;
                // The failure message is the name of a string resource in this package.
                // getIdentifier returns 0 for an unknown name, and the message itself is shown.
                int message_id = getResources().getIdentifier(message, "string", getActivity().getPackageName());
                Toast.makeText(getActivity(), message_id == 0 ? message : getString(message_id), Toast.LENGTH_LONG).show();
            }
        });
        // The indicator is hidden after a fixed 1000 ms, whether or not the answer has arrived by
        // then.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                endloading();
            }
        },1000);
        // Runs right after the request is sent, so the offset moves on even when the request
        // fails.
        nextOffset = nextOffset+nlimit ;
    }
    public void startloading() {
        m_mainActivity.startloading();
    }
    public void endloading() {
        m_mainActivity.endloading();
    }
    /**
     * Replays a row click, which runs the same toggle logic as a user tap.
     */
    public void listitemclick (int position) {
        main_list.performItemClick(
                main_list.getChildAt(position),
                position,
                main_list.getAdapter().getItemId(0));
    }
    public void setDBList(String title ,String videoId) {
        m_app.getDbManager().setMyLikeList(title, videoId);
    }
    public int checkDBVideoListId(int position) {
        return m_app.getDbManager().checkMyLikeList(m_ArrayListInfo.get(position).videoId);
    }
    /**
     * Removes the row's id and then queries it again, so the caller gets the stored state after
     * the removal.
     */
    public int removeMylikeList(int position) {
        m_app.getDbManager().removeMyLikeList(m_ArrayListInfo.get(position).videoId) ;
        return m_app.getDbManager().checkMyLikeList(m_ArrayListInfo.get(position).videoId);
    }
    public String getVideoListId(int position) {
        return m_ArrayListInfo.get(position).videoId;
    }
    public String getVideoListTitle(int position) {
        return m_ArrayListInfo.get(position).text;
    }
    public void showToast(String message){
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();

    }
    public void listreload(){
        main_list_adapter.notifyDataSetChanged();
    }
    /**
     * Rebuilds the rows from the liked-list database instead of the network and updates the total
     * from its count.
     */
    public void getDBList(int index,int limit){
        m_ArrayListInfo = new ArrayList<ListData>();
        net_list_total_cnt = m_app.getDbManager().getMyLikeListTotalCount();

        // getMyLikeList is called again for the loop test and for each field, always with the same
        // index and limit, so every call must return the same page for the rows to match.
        for (int i = 0 ; i <  m_app.getDbManager().getMyLikeList(index,limit).size() ; i ++ ) {
            m_ArrayListInfo.add(
                    new ListData(
                            m_app.getDbManager().getMyLikeList(index,limit).get(i).title ,
                            m_app.getDbManager().getMyLikeList(index,limit).get(i).link));
        }

        // Uses status "0" here rather than search_status.
        main_list_adapter = new SearchListViewAdapter(getActivity().getBaseContext(), m_ArrayListInfo, SearchVideoListFragment.this, "0");
        main_list.setAdapter(main_list_adapter);
        main_list_adapter.notifyDataSetChanged();

    }
}
