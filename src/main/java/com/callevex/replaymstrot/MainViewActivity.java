/*
 * Runs the app's main screen: four tab buttons swap a single content fragment inside main_content,
 * a banner ad and a delayed interstitial ad are loaded, and two buttons open a share chooser or
 * SearchMainActivity. onCreate calls init, which builds tab 1's PerformerFragment and the back
 * list, and only then hands that fragment to fragmentStart, so init has to run first. The field
 * fragment names the content fragment now added, and each FragTop method removes it in the same
 * transaction that adds its replacement. The back key and two dialog fragments lead to leaving,
 * opening the store page, opening location settings or wiping the stored account.
 */
package com.callevex.replaymstrot;

import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.callevex.replaymstrot.data.UserInfo;
import com.callevex.replaymstrot.fragment.EndDialogFragment;
import com.callevex.replaymstrot.fragment.MainFragment;
import com.callevex.replaymstrot.fragment.PerformerFragment;
import com.callevex.replaymstrot.fragment.YorNDialogFragment;

import java.security.MessageDigest;
import java.util.ArrayList;

public class MainViewActivity  extends FragmentActivity implements EndDialogFragment.OnDialogEndInputListener,YorNDialogFragment.OnDialogYorNInputListener{

    String TAG= "MainViewActivity";
    /**
     * Static handle to the live instance, set in onCreate and cleared in onDestroy only while it
     * still points to that same instance.
     */
    public static Context mContext=null;
    private ApplicationSetting m_app= null;
    public LinearLayout main_content;
    public LinearLayout llLoading;
    public ImageView img_logo;

    public static final int PROFILE_BASIC = 0;

    /**
     * Never assigned in this class, so it stays 0 (PROFILE_BASIC) unless set from outside;
     * onBackPressed walks the back list only in that mode.
     */
    public int m_profile_action;
    private TextView main_txt_1,main_txt_2,main_txt_3,main_txt_4;
    private TextView search_btn;
    private TextView share_btn;

    private Fragment fragment = null;
    /**
     * Public list that btnMenuChange empties on every tab tap, before the new tab's fragment is
     * built.
     */
    public ArrayList<UserInfo> m_ArrayUserInfo;
    /**
     * Back list of tab codes whose last entry is the tab on screen; init and every FragTop method
     * reset it to a single entry.
     */
    private ArrayList<Integer> arrStackFrag = new ArrayList<>();
    /**
     * Cleared together with the back list whenever a FragTop method switches tabs.
     */
    private ArrayList<UserInfo> arrStackUserInfo = new ArrayList<>();

    private YorNDialogFragment m_YorNDialogFragment;
    private EndDialogFragment m_EndDialogFragment;

    /**
     * Tab codes kept in arrStackFrag and matched in onBackPressed; in this class only their being
     * distinct matters.
     */
    private static final int FRAG_TOP1 = 1000;
    private static final int FRAG_TOP2 = 1001;
    private static final int FRAG_TOP3 = 1002;
    private static final int FRAG_TOP4 = 1003;

    private AdView mAdView;

    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null instead of savedInstanceState means fragments the system saved are not
        // restored, so after a recreate only the fragment added below is shown.
        super.onCreate(null);

        setContentView(R.layout.activity_view_main);

        m_app = (ApplicationSetting) getApplicationContext();
        mContext= this;
        init();

        getAppKeyHash();

        // Adds the PerformerFragment that init stored in fragment, the same field later FragTop
        // calls remove.
        fragmentStart(fragment);

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Removes the push notification (id 0) each time the screen comes to the front.
        clearNotification();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The guard keeps a newer instance that already ran onCreate and set mContext from being
        // wiped when an older instance is destroyed afterwards.
        if (mContext == this) mContext = null;
    }


    /**
     * Logs a Base64 SHA digest of each signing certificate. Base64.DEFAULT ends the text with a
     * line break. Any failure is only logged.
     */
    private void getAppKeyHash() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("Hash key", new String(Base64.encode(md.digest(), Base64.DEFAULT)));
            }
        } catch (Exception e) {
            Log.e("name not found", e.toString());
        }
    }

    @Override
    public void onBackPressed() {

        // Steps back only when the back list holds more than one code; otherwise the end dialog
        // handles the key instead of closing the activity.
        if (m_profile_action == PROFILE_BASIC && arrStackFrag.size() > 1) {
            arrStackFrag.remove(arrStackFrag.size() - 1);

            // Reads the new last code without removing it, because the FragTop method it calls
            // resets the list to that single code; e.g. [1001, 1002] becomes [1001], k is 1001 and
            // FragTop2 leaves [1001].
            int k = arrStackFrag.get(arrStackFrag.size() - 1);
            switch (k) {
                case FRAG_TOP1:
                    FragTop1();
                    break;
                case FRAG_TOP2:
                    FragTop2();
                    break;
                case FRAG_TOP3:
                    FragTop3();
                    break;
                case FRAG_TOP4:
                    FragTop4();
                    break;
                default:
                    break;
            }
        } else {
            // Reached whenever the back list has one entry, which is its state after init and
            // after each FragTop call.
            m_EndDialogFragment.show(getSupportFragmentManager());
        }

    }

    private void init() {

        // Sets m_app again to the application object, the same value onCreate already assigned.
        app_setting();

        main_content = findViewById(R.id.main_content);
        llLoading = findViewById(R.id.login_ll_loding);
        img_logo = findViewById(R.id.login_img_logo);

        main_txt_1 = findViewById(R.id.main_txt_1);
        main_txt_2 = findViewById(R.id.main_txt_2);
        main_txt_3 = findViewById(R.id.main_txt_3);
        main_txt_4 = findViewById(R.id.main_txt_4);
        share_btn = findViewById(R.id.share_btn);
        search_btn = findViewById(R.id.search_btn);


        // Highlights tab 1 and dims the rest so the starting colours match the PerformerFragment
        // shown first.
        main_txt_1.setTextColor(getApplicationContext().getResources().getColor(R.color.main_btn_txt_on));
        main_txt_2.setTextColor(getApplicationContext().getResources().getColor(R.color.main_btn_txt_off));
        main_txt_3.setTextColor(getApplicationContext().getResources().getColor(R.color.main_btn_txt_off));
        main_txt_4.setTextColor(getApplicationContext().getResources().getColor(R.color.main_btn_txt_off));

        m_ArrayUserInfo = new ArrayList<>();

        fragment = PerformerFragment.newInstance();
        // Starts the back list with FRAG_TOP1, so the first tab's text colour, the list and the
        // content (tab 1's performers) agree at launch.
        arrStackFrag.add(0, FRAG_TOP1);

        // Both dialogs get this activity as their listener, so their buttons call back into
        // onDialogLeave, onDialogReview, onDialogYes and onDialogNo.
        m_EndDialogFragment = EndDialogFragment.newInstance(this);

        m_YorNDialogFragment = YorNDialogFragment.newInstance(this);
        // Not cancelable, so back or an outside tap cannot dismiss it; the user must choose an
        // answer.
        m_YorNDialogFragment.setCancelable(false);

        share_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares fixed Korean text plus a store link built from the package name;
                // createChooser makes the system show its app picker every time.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra(Intent.EXTRA_SUBJECT, "미스트롯");
                intent.putExtra(Intent.EXTRA_TEXT, "미스트롯의 감동을 앱 하나로! 인기 트로트 가수들의 노래도 완전 무료로 들을 수 있는 음악 앱!!\n" +
                        "https://play.google.com/store/apps/details?id="+m_app.getPackageName());
                intent.putExtra(Intent.EXTRA_TITLE, "미스트롯 무료듣기");
                intent.setType("text/plain");
                 startActivity(Intent.createChooser(intent, "공유"));
            }
        });


        search_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainViewActivity.this,SearchMainActivity.class);
                intent.putExtra("search","0");
                startActivity(intent);
            }
        });


        // The completion callback is empty, so the ad requests below go out without waiting for
        // initialization to finish.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);



        //전면 광고
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        // The interstitial starts loading at once; its listener below only logs each ad event.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        // 광고가 Open 되었거나 애플리케이션에서 벗어나거나 Close 되었을 때 호출(Listener)

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.d(TAG, "ad load");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.d(TAG, "ad load fail");
            }

            @Override
            public void onAdOpened() {
                Log.d(TAG, "ad open");
            }

            @Override
            public void onAdClicked() {
                Log.d(TAG, "ad click");
            }

            @Override
            public void onAdLeftApplication() {
                Log.d(TAG, "ad left");
            }

            @Override
            public void onAdClosed() {

                Log.d(TAG, "ad close");
            }
        });
        // After three seconds on the main thread the interstitial is shown only if it has finished
        // loading; a later load is never shown from here.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // loaded 되었을 때 보여줌
                if(mInterstitialAd.isLoaded()){

                    mInterstitialAd.show();
                }

            }
        }, 3000);


    }

    /**
     * Casts the application context to ApplicationSetting, stores it in m_app and returns it.
     */
    public ApplicationSetting app_setting() {
        m_app = (ApplicationSetting)getApplicationContext();

        return m_app;
    }

    /**
     * Switches tab by the tapped view's id and colours only that tab's text as on; an unknown id
     * still empties m_ArrayUserInfo but changes nothing else.
     */
    public void btnMenuChange(View view) {

        m_ArrayUserInfo.clear();

        switch (view.getId()) {
            case R.id.main_btn_1:
                FragTop1();
                main_txt_1.setTextColor(getApplicationContext().getResources().getColor(R.color.main_btn_txt_on));
                main_txt_2.setTextColor(getApplicationContext().getResources().getColor(R.color.main_btn_txt_off));
                main_txt_3.setTextColor(getApplicationContext().getResources().getColor(R.color.main_btn_txt_off));
                main_txt_4.setTextColor(getApplicationContext().getResources().getColor(R.color.main_btn_txt_off));
                break;
            case R.id.main_btn_2:
                FragTop2();
                main_txt_1.setTextColor(getApplicationContext().getResources().getColor(R.color.main_btn_txt_off));
                main_txt_2.setTextColor(getApplicationContext().getResources().getColor(R.color.main_btn_txt_on));
                main_txt_3.setTextColor(getApplicationContext().getResources().getColor(R.color.main_btn_txt_off));
                main_txt_4.setTextColor(getApplicationContext().getResources().getColor(R.color.main_btn_txt_off));
                break;
            case R.id.main_btn_3:
                FragTop3();
                main_txt_1.setTextColor(getApplicationContext().getResources().getColor(R.color.main_btn_txt_off));
                main_txt_2.setTextColor(getApplicationContext().getResources().getColor(R.color.main_btn_txt_off));
                main_txt_3.setTextColor(getApplicationContext().getResources().getColor(R.color.main_btn_txt_on));
                main_txt_4.setTextColor(getApplicationContext().getResources().getColor(R.color.main_btn_txt_off));
                break;
            case R.id.main_btn_4:
                FragTop4();
                main_txt_1.setTextColor(getApplicationContext().getResources().getColor(R.color.main_btn_txt_off));
                main_txt_2.setTextColor(getApplicationContext().getResources().getColor(R.color.main_btn_txt_off));
                main_txt_3.setTextColor(getApplicationContext().getResources().getColor(R.color.main_btn_txt_off));
                main_txt_4.setTextColor(getApplicationContext().getResources().getColor(R.color.main_btn_txt_on));
                break;
            default:
                break;
        }
    }

    /**
     * Adds the given fragment without removing anything; commitAllowingStateLoss lets the commit
     * go through even after the state was saved, at the risk of the change being lost on restore.
     */
    public void fragmentStart(Fragment fragment) {

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.main_content, fragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Replaces the content with a new PerformerFragment and resets both back lists so FRAG_TOP1 is
     * the only entry.
     */
    public void FragTop1() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        if (fragment != null) {
            // Removing the old fragment in the same transaction as the add keeps just one content
            // fragment in main_content.
            fragmentTransaction.remove(fragment);
        }

        arrStackUserInfo.clear();
        arrStackFrag.clear();
        arrStackFrag.add(0, FRAG_TOP1);

        fragment = PerformerFragment.newInstance();
        fragmentTransaction.add(R.id.main_content, fragment);
        fragmentTransaction.commitAllowingStateLoss();

    }
    public void FragTop2() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        if ( fragment != null ) {
            fragmentTransaction.remove(fragment);
        }

        arrStackUserInfo.clear();
        arrStackFrag.clear();
        arrStackFrag.add(0,FRAG_TOP2);

        // Tab 2 shows a MainFragment built with "0" and an empty second argument.
        fragment = MainFragment.newInstance("0","");
        fragmentTransaction.add(R.id.main_content, fragment);
        fragmentTransaction.commitAllowingStateLoss();
    }
    public void FragTop3() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        if ( fragment != null ) {
            fragmentTransaction.remove(fragment);
        }

        arrStackUserInfo.clear();
        arrStackFrag.clear();
        arrStackFrag.add(0,FRAG_TOP3);

        // Tab 3 differs from tab 2 only by the second argument "order by rand()".
        fragment = MainFragment.newInstance("0","order by rand()");
        fragmentTransaction.add(R.id.main_content, fragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    public void FragTop4() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        if ( fragment != null ) {
            fragmentTransaction.remove(fragment);
        }

        arrStackUserInfo.clear();
        arrStackFrag.clear();
        arrStackFrag.add(0,FRAG_TOP4);

        // Tab 4 passes "2" as the first argument and an empty second one.
        fragment = MainFragment.newInstance("2","");
        fragmentTransaction.add(R.id.main_content, fragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    // 토스트
    public void getToast(String str) {
        Toast.makeText(this, str, Toast.LENGTH_LONG).show();
    }

    /**
     * Cancels notification id 0, the id that MyFirebaseMessagingService posts with.
     */
    public void clearNotification() {
        NotificationManager nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        nm.cancel(0);
    }
    /**
     * Hides the content and shows the loading layout with the logo animation; endloading undoes
     * the visibility change, so the two calls are used in pairs.
     */
    public void startloading() {

        main_content.setVisibility(View.GONE);
        llLoading.setVisibility(View.VISIBLE);

        Animation animLoading = AnimationUtils.loadAnimation(this, R.anim.ani_loding);
        img_logo.startAnimation(animLoading);
        Log.d(TAG,"loading start");
    }
    public void endloading() {
        main_content.setVisibility(View.VISIBLE);
        llLoading.setVisibility(View.GONE);
    }

    @Override
    public void onDialogLeave() {
        finish();
    }

    @Override
    public void onDialogNo(int component) {

    }

    /**
     * Tries the store app's market link first and falls back to the web store page when no app
     * handles it; the activity closes in both cases.
     */
    @Override
    public void onDialogReview() {
        String packageName = getPackageName();
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
            startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
        }

        finish();
    }

    public void onEndAppMessage() {
        finish();
    }

    @Override
    public void onDialogYes(int component) {

        switch(component) {
            case 0:

                break;
            case 1:
                break;

            case 2:

                unregisterFnc();

                break;
            case 3://Gps

                Intent intentGpsSetting = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intentGpsSetting);

                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {


        super.onActivityResult(requestCode, resultCode, data);

        // Request code 0 starts a fresh MainViewActivity on top of this one; other codes only
        // reach the superclass.
        if ( requestCode == 0 ) {
            Intent intent = new Intent(MainViewActivity.this, MainViewActivity.class);
            startActivity(intent);
        }
    }


    /**
     * Blanks the stored sign-up flag, id and password in the "UserInfo" preferences and resets the
     * stored time window, then clears the app's user object and closes the activity.
     */
    private void unregisterFnc() {


        SharedPreferences prefs = getSharedPreferences("UserInfo", MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("Signup", "");
        edit.putString("Id", "");
        edit.putString("Pw", "");
        // The stored start and end times reset to 0:00 and 23:59.
        edit.putInt("timeS_h", 0);
        edit.putInt("timeS_m", 0);
        edit.putInt("timeE_h", 23);
        edit.putInt("timeE_m", 59);

        // commit writes synchronously, so the preferences are saved before finish runs.
        edit.commit();

        m_app.getMe().allClear(this);

        finish();

    }


}
