/*
 * Builds rows of video entries (ListData) for SearchVideoListFragment and sends each row's like
 * button to that fragment's database calls. getView inflates a new row per position, loads the
 * entry's YouTube thumbnail through Glide, sets the text and picks the heart icon from
 * search_status and the fragment's database check. Tapping the heart saves the video when the
 * check returns 0, and removes it otherwise. After a removal under status "2", only getDBList(0,
 * 10) runs and the icon stays as it was; under any other status the heart turns off and listreload
 * is called.
 */
package com.callevex.replaymstrot.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.callevex.replaymstrot.R;
import com.callevex.replaymstrot.data.ListData;
import com.callevex.replaymstrot.fragment.SearchVideoListFragment;

import java.util.ArrayList;

public class SearchListViewAdapter extends BaseAdapter {
    Context mContext = null;
    LayoutInflater mLayoutInflater = null;
    ArrayList<ListData> listdata;
    SearchVideoListFragment fragment;

    /**
     * Static and separate from ListViewAdapter's field of the same name; every constructor
     * overwrites it, so all instances read the value given last.
     */
    public static String search_status = "0";

    ImageView thumbnail;
    TextView text;
    ImageView my_like_btn;
    String thumurl;

    public final LayoutInflater inflater;
    AdView mAdView;

    public SearchListViewAdapter(Context context, ArrayList<ListData> data, SearchVideoListFragment fragment, String searchStatus) {
        this.mContext = context;
        this.listdata = data;
        this.fragment = fragment;
        search_status = searchStatus;
        this.mLayoutInflater = LayoutInflater.from(mContext);
        inflater = LayoutInflater.from(context);
    }


    @Override
    public int getCount() {
        return listdata.size();
    }

    @Override
    public ListData getItem(int i) {
        return listdata.get(i);
    }


    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call, so the listeners and icon below are always set
        // for this position alone.
        View v = mLayoutInflater.inflate(R.layout.item_main_list_data, null);

        final ListData data = listdata.get(position);

        thumbnail = v.findViewById(R.id.thumbnail);
        text = v.findViewById(R.id.text);
        my_like_btn = v.findViewById(R.id.my_like_btn);

        // Only position 2 loads and shows the AdView, and only that row forwards taps on its text
        // and thumbnail to listitemclick.
        if (position == 2) {
            mAdView = v.findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
            mAdView.setVisibility(View.VISIBLE);

            text.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    fragment.listitemclick(position);
                }
            });

            thumbnail.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    fragment.listitemclick(position);
                }
            });
        }

        // 썸네일 이미지 url 설정
        thumurl = "https://i.ytimg.com/vi/" + data.videoId + "/default.jpg";

        thumbnail.setTag(thumurl);

        // Glide binds the thumbnail load to the fragment, so the request follows that fragment's
        // lifecycle.
        Glide.with(fragment).load(thumurl).into(thumbnail);


        // 글자 넣기
        text.setText(data.text);

        my_like_btn.setTag(data.videoId);

        // The database check runs when the heart is tapped rather than when the row is built, so
        // it reflects any likes changed since the row was drawn.
        my_like_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (fragment.checkDBVideoListId(position) == 0) {
                    // DB에 해당 video_id가 없음. 저장

                    String item_id = fragment.getVideoListId(position);
                    String video_name = fragment.getVideoListTitle(position);

                    // The title is passed first and the id second.
                    fragment.setDBList(video_name, item_id);
                    fragment.showToast("좋아요 등록완료");

                    ((ImageView) view).setImageResource(R.drawable.heart_on);
                    fragment.listreload();


                } else {
                    // DB에 해당 video_id와 동일한 값이 있음. 제거
                    if (fragment.removeMylikeList(position) == 0) {
                        // removeMylikeList returning 0 counts as success; any other value leads to
                        // the failure toast below.
                        fragment.showToast("좋아요 삭제완료");
                        // Status "2" skips both the icon change and listreload and only calls
                        // getDBList(0, 10), with no empty-list handling.
                        if (search_status.equals("0")) {
                            ((ImageView) view).setImageResource(R.drawable.heart_off);
                            fragment.listreload();
                        } else if (search_status.equals("1")) {
                            ((ImageView) view).setImageResource(R.drawable.heart_off);
                            fragment.listreload();
                        } else if (search_status.equals("2")) {
                            // 마이 좋아요 페이지 일경우
                                fragment.getDBList(0, 10);
                        } else {
                            ((ImageView) view).setImageResource(R.drawable.heart_off);
                            fragment.listreload();

                        }
                    } else {
                        // On failure the icon and list are left untouched.
                        fragment.showToast("좋아요 삭제실패");
                    }

                }

            }
        });



        // DB에 해당 item이 있는지 확인
        if (search_status.equals("0")) {
            // For "0" and "1", each drawn row queries the database; an unrecognised status leaves
            // the layout's default icon.
            if (fragment.checkDBVideoListId(position) == 0) {
                my_like_btn.setImageResource(R.drawable.heart_off);
            } else {
                my_like_btn.setImageResource(R.drawable.heart_on);
            }
        } else if (search_status.equals("1")) {
            if (fragment.checkDBVideoListId(position) == 0) {
                my_like_btn.setImageResource(R.drawable.heart_off);
            } else {
                my_like_btn.setImageResource(R.drawable.heart_on);
            }
        } else if (search_status.equals("2")) {
            // With status "2", every row shows the heart on without a database check.
            my_like_btn.setImageResource(R.drawable.heart_on);
        }
        // 좋아요 아이콘 업데이트 끝


        return v;
    }


}
