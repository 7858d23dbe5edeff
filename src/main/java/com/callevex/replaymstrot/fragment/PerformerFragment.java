/*
 * Shows a grid of performers fetched from the web service, and tapping one opens
 * SearchMainActivity to search by that performer's name. init starts the fetch and installs the
 * tap handler; onSuccess replaces the whole list and adapter, and onFailure shows a message. The
 * loading indicator belongs to the host MainViewActivity, which is captured in onAttach, and it is
 * hidden after a fixed second.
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
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.callevex.replaymstrot.ApplicationSetting;
import com.callevex.replaymstrot.MainViewActivity;
import com.callevex.replaymstrot.R;
import com.callevex.replaymstrot.SearchMainActivity;
import com.callevex.replaymstrot.adapter.GridViewListViewAdapter;
import com.callevex.replaymstrot.data.GridViewListData;
import com.callevex.replaymstrot.network.Net;

import java.util.ArrayList;

public class PerformerFragment extends Fragment {
    private static String TAG = PerformerFragment.class.getSimpleName();
    GridView grid_list;
    GridViewListViewAdapter main_list_adapter;
    public ArrayList<GridViewListData> m_ArrayListInfo;
    public ArrayList<String> m_ArraySelectTitleListInfo;
    public ArrayList<String> m_ArraySelectVideoIdListInfo;
    /**
     * Static and set to "1"; it is passed to every grid adapter this class builds.
     */
    public static String search_status = "1";
    LinearLayout list_view;
    private ApplicationSetting m_app;
    private MainViewActivity m_mainActivity = null;

    public static PerformerFragment newInstance() {

        return new PerformerFragment();
    }


    public PerformerFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The application object must be an ApplicationSetting for this cast to work.
        m_app = (ApplicationSetting) getActivity().getApplicationContext();
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_performerview, container, false);

        init(v);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a MainViewActivity, since the loading calls go to it.
        m_mainActivity = (MainViewActivity) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void init(View v){
        grid_list = v.findViewById(R.id.grid_list);

        // The fetch starts before the tap handler is installed, but the grid has no cells to tap
        // until onSuccess sets an adapter over a filled list.
        reloadList();

        m_ArraySelectTitleListInfo = new ArrayList<String>();
        m_ArraySelectVideoIdListInfo = new ArrayList<String>();

        grid_list.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Intent intent = new Intent(getContext(), SearchMainActivity.class);

                intent.putExtra("search", "1"); //액티비티에서 두개 이상의 값을 전달
                // The performer's name goes to SearchMainActivity as its search term, with mode
                // "1".
                intent.putExtra("search_ct", m_ArrayListInfo.get(position).name);

                startActivity(intent);
            }
        });


    }

    public void reloadList(){
        startloading();
        m_app.getWeb().getPerformerList(getActivity(), ApplicationSetting.CLASS, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult result) {
                if (getActivity() == null) return; // the screen was left before the answer
                Net.PerformerListResult _result = (Net.PerformerListResult)result;
                // Each load builds a new list, so a reload replaces the old performers instead of
                // adding to them.
                m_ArrayListInfo = new ArrayList<GridViewListData>();
                for(int i=0;i< _result.Lists.size();i++) {
                    m_ArrayListInfo.add(new GridViewListData(_result.Lists.get(i).name, _result.Lists.get(i).pic_url, _result.Lists.get(i).user_status));
                }
                main_list_adapter = new GridViewListViewAdapter(getActivity().getBaseContext(), m_ArrayListInfo, PerformerFragment.this, search_status);
                grid_list.setAdapter(main_list_adapter);
                main_list_adapter.notifyDataSetChanged();
            }
            @Override
            public void onFailure(int code, String msg) {
                if (getActivity() == null) return;
                // msg names a string resource; an unknown name gives id 0 and msg itself is
                // shown.
                int resId = getResources().getIdentifier(msg, "string", getActivity().getPackageName());
                Toast.makeText(getActivity(), resId == 0 ? msg : getString(resId), Toast.LENGTH_LONG).show();
            }
        });

        // The indicator is hidden after one second whatever the state of the request.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                endloading();
            }
        }, 1000);
    }

    public void startloading(){
        m_mainActivity.startloading();
    }
    public void endloading(){
        m_mainActivity.endloading();
    }
}
