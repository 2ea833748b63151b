package com.torvoto.tommyjpissamp3offlineterbaik.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.torvoto.tommyjpissamp3offlineterbaik.R;

/**
 * The launcher: shows the splash for a moment, then opens the playlist.
 */
public class SplashScreenActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        new Handler().postDelayed(() -> {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }, 1500);
    }
}
