/*
 * Hosts a search screen that shows one fragment at a time in the search_content container: either
 * the search entry fragment or a video list for a query. The launching intent's "search" extra
 * picks the start. "1" opens the list for the "search_ct" extra, and anything else opens the
 * search fragment. A small integer stack, arrStackFrag, records the current screen. The header
 * back button and system back pop it and rebuild the screen below, or finish the activity when
 * only one entry is left. Submitting a query replaces the current fragment with a fresh list,
 * behind a loading overlay.
 */
package com.callevex.replaymstrot;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.callevex.replaymstrot.data.UserInfo;
import com.callevex.replaymstrot.fragment.SearchFragment;
import com.callevex.replaymstrot.fragment.SearchVideoListFragment;

import java.util.ArrayList;

public class SearchMainActivity  extends FragmentActivity {

    public Context          mContext;
    public ApplicationSetting m_app = null;
    /**
     * The fragment now attached to search_content. FragSearch and FragVideoList remove it before
     * adding its replacement, so it must always refer to the attached instance or fragments would
     * pile up in the container.
     */
    public Fragment         fragment = null;

    LinearLayout            llLoading;
    ImageView               img_logo;

    LinearLayout search_content;

    ImageView  search_back_btn;
    SearchView search_top_input;
    LinearLayout search_top_title_li;
    LinearLayout search_top_input_li;
    TextView search_top_title;
    public String search_ct = "";
    /**
     * Taken from the launching intent. "1" means the activity was opened straight into a video
     * list for search_ct.
     */
    public String search_status = "0";

    private static final int FRAG_SEARCH = 1000;
    private static final int FRAG_VIDEO_LIST = 1001;
    /**
     * Navigation stack whose last element is the current screen. For example, after a submit it
     * holds [1000, 1001]. Back removes 1001, sees 1000 on top and rebuilds the search fragment,
     * leaving [1000]. The next back then finishes the activity.
     */
    private ArrayList<Integer> arrStackFrag = new ArrayList<Integer>();
    private ArrayList<UserInfo> arrStackUserInfo = new ArrayList<UserInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search);

        // The cast requires the app's Application class to be ApplicationSetting; otherwise it
        // throws ClassCastException.
        m_app = (ApplicationSetting) this.getApplicationContext();
        mContext = this;

        // init must run first because it chooses the fragment that fragmentStart adds.
        init();

        //첫 시작 fragment 시작
        fragmentStart(fragment);
    }

    public void init() {

        search_content = findViewById(R.id.search_content);
        search_top_input = findViewById(R.id.search_top_input);
        search_top_title_li = findViewById(R.id.search_top_title_li);
        search_top_input_li = findViewById(R.id.search_top_input_li);
        search_top_title = findViewById(R.id.search_top_title);
        search_back_btn = findViewById(R.id.search_back_btn);

        llLoading = findViewById(R.id.login_ll_loding);
        img_logo = findViewById(R.id.login_img_logo);

        //앱 설정정보 가지고 오기
        app_setting();

        Intent intent = getIntent();
        // The launching intent must carry extras with a "search" string, since equals is called on
        // it just below.
        search_status = intent.getExtras().getString("search");

        if (search_status.equals("1")) {
            search_ct =intent.getExtras().getString("search_ct");
            fragment = SearchVideoListFragment.newInstance(search_ct);
            // The stack starts with one entry even when opening on a list, so the first back press
            // from here finishes the activity.
            arrStackFrag.add(0, FRAG_VIDEO_LIST);
            search_top_title.setText(search_ct);
            // INVISIBLE keeps the input's space in the header while hiding it.
            search_top_input_li.setVisibility(View.INVISIBLE);
        }else
        {
            fragment = SearchFragment.newInstance("");
            arrStackFrag.add(0, FRAG_SEARCH);
            search_top_title.setText(getString(R.string.app_name));
        }

        search_back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same pop-and-rebuild logic as onBackPressed, so the header button and system
                // back behave identically.
                if ( arrStackFrag.size() > 1)
                {
                    arrStackFrag.remove(arrStackFrag.size() -1);
                    // After the pop, the new last element says which screen to rebuild. Its
                    // fragment is created anew, not restored.
                    int fragIndex = arrStackFrag.get(arrStackFrag.size() - 1);
                    switch (fragIndex) {
                        case FRAG_SEARCH:
                            if (search_status.equals("1"))
                                search_top_input_li.setVisibility(View.VISIBLE);
                            else
                                search_top_input_li.setVisibility(View.VISIBLE);
                             FragSearch();
                            break;
                        case FRAG_VIDEO_LIST:
                            if (search_status.equals("1"))
                                search_top_input_li.setVisibility(View.VISIBLE);
                            else
                                search_top_input_li.setVisibility(View.VISIBLE);
                            FragVideoList(search_ct);
                            break;
                    }

                }else
                {
                    finish();
                }
            }
        });

        search_top_input.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the search field expands, the title row is hidden and the input container
                // is stretched to fill the header.
                search_top_title_li.setVisibility(View.GONE);
                ViewGroup.LayoutParams param = search_top_input_li.getLayoutParams();
                param.width = LinearLayout.LayoutParams.MATCH_PARENT;
                param.height = LinearLayout.LayoutParams.MATCH_PARENT;
                search_top_input_li.setLayoutParams(param);
            }
        });

        search_top_input.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                search_top_title_li.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams param = search_top_input_li.getLayoutParams();
                // Reverses the expand step by shrinking the input container back to its content
                // and showing the title again.
                param.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                param.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                search_top_input_li.setLayoutParams(param);
                // Returning false lets the SearchView carry out its own collapse after this layout
                // change.
                return false;
            }
        });

        search_top_input.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {

                // Kept in the field so that navigating back to the list later reruns the same
                // query.
                search_ct = s.toString();

                FragVideoList(search_ct);

                // Returning false leaves the query to the SearchView's default handling as well.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                return false;
            }
        });

    }

    //화면 로딩중 보여주기
    public void startloading()
    {
        // The content container is hidden while the animated logo overlay is shown.
        search_content.setVisibility(View.GONE);
        llLoading.setVisibility(View.VISIBLE);

        Animation animation = AnimationUtils.loadAnimation(this, R.anim.ani_loding);
        img_logo.startAnimation(animation);
    }

    //로딩중 정지
    public void endloading()
    {
        search_content.setVisibility(View.VISIBLE);
        // Must follow every startloading, or the fragment container stays hidden.
        llLoading.setVisibility(View.GONE);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        //알림창 없애기
        clearNotification();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    //앱 설정정보 가지고 오기
    public ApplicationSetting app_setting() {

        m_app = (ApplicationSetting) this.getApplicationContext();

        return m_app;
    }


    //fragment 초기 시작
    public void fragmentStart(Fragment frag)
    {
        // The commit below is scheduled, not run at once. The overlay is therefore removed before
        // the fragment actually appears.
        startloading();

        //frgment none stack transaction
        FragmentTransaction transaction =  getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.search_content, frag);
        // Allows the commit even after the activity's state was saved, at the cost of the change
        // possibly not being restored.
        transaction.commitAllowingStateLoss();

        endloading();
    }


    //프레그 먼트 교체
    public void FragSearch( )
    {
        search_top_title.setText(getString(R.string.app_name));

        FragmentTransaction transaction =  getSupportFragmentManager().beginTransaction();

        if ( fragment != null)
            transaction.remove(fragment);

        // Going to search resets the stack to a single entry, so the next back press finishes the
        // activity.
        arrStackUserInfo.clear();

        arrStackFrag.clear();
        arrStackFrag.add(0, FRAG_SEARCH);

        fragment = SearchFragment.newInstance("");
        transaction.add(R.id.search_content, fragment);
        transaction.commitAllowingStateLoss();
    }

    public void FragVideoList( String search_ct)
    {
        // Unlike FragSearch, the list swap keeps the overlay up for a fixed delay, set by the
        // Handler below.
        startloading();

        search_top_title.setText(search_ct);

        FragmentTransaction transaction =  getSupportFragmentManager().beginTransaction();

        if ( fragment != null)
            transaction.remove(fragment);

        arrStackUserInfo.clear();

        arrStackFrag.clear();
        // The list is always reached with [SEARCH, VIDEO_LIST] on the stack, whether from a submit
        // or from back navigation. Back from the list therefore always goes to search.
        arrStackFrag.add(0, FRAG_SEARCH);
        arrStackFrag.add(1, FRAG_VIDEO_LIST);

        fragment = SearchVideoListFragment.newInstance(search_ct);
        transaction.add(R.id.search_content, fragment);
        transaction.commitAllowingStateLoss();

        // This Handler uses the calling thread's looper, so endloading runs on the UI thread 1000
        // ms later. That holds as long as FragVideoList is called from UI callbacks, as it is
        // here.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                endloading();
            }
        }, 1000);
    }

    @Override
    public void onBackPressed() {

        // When the stack holds one entry or fewer, there is nothing to return to inside this
        // activity, so it closes.
        if ( arrStackFrag.size() > 1)
        {
            arrStackFrag.remove(arrStackFrag.size() -1);
            int fragIndex = arrStackFrag.get(arrStackFrag.size() - 1);
            switch (fragIndex) {
                case FRAG_SEARCH :
                    if (search_status.equals("1"))
                        search_top_input_li.setVisibility(View.VISIBLE);
                    else
                        search_top_input_li.setVisibility(View.VISIBLE);
                    FragSearch();
                    break;
                case FRAG_VIDEO_LIST:
                    if (search_status.equals("1"))
                        search_top_input_li.setVisibility(View.VISIBLE);
                    else
                        search_top_input_li.setVisibility(View.VISIBLE);
                    FragVideoList(search_ct);
                    break;
            }

        }else
        {
            finish();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any result for request code 0 starts another instance of this activity with an intent
        // that has no extras. This activity is not finished here.
        if (requestCode ==  0 ) {

            Intent reactivity = new Intent(SearchMainActivity.this, SearchMainActivity.class);
            startActivity(reactivity);
        }


    }

    //알림창 삭제하기
    public void clearNotification() {

        // Called from onResume, so the notification is cleared each time the screen comes to the
        // foreground.
        NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        // Cancels the notification that MyFirebaseMessagingService posts, id 0; this runs on every resume.
        notificationManager.cancel(0);
    }
}
