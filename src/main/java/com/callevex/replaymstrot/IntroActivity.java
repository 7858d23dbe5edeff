package com.callevex.replaymstrot;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher, and the screen that push notifications open: it hands over to MainViewActivity.
 */
public class IntroActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        startActivity(new Intent(this, MainViewActivity.class));
        finish();
    }
}
