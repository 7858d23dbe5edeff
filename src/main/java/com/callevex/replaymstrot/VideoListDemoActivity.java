package com.callevex.replaymstrot;

import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Plays the selected videos: lists the titles of "intet_video_title" in order, and a tap hands the
 * video of the same position in "intet_video_id" to YouTube.
 */
public class VideoListDemoActivity extends ListActivity {

    private ArrayList<String> m_videoIds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        ArrayList<String> titles = intent.getStringArrayListExtra("intet_video_title");
        m_videoIds = intent.getStringArrayListExtra("intet_video_id");

        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://www.youtube.com/watch?v=" + m_videoIds.get(position))));
    }
}
