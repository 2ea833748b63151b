/*
 * Base for the app's activities: onCreate sets up the preferences singleton, and the share, rate
 * and privacy actions build intents from the package name and string resources.
 */
package com.torvoto.tommyjpissamp3offlineterbaik.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.torvoto.tommyjpissamp3offlineterbaik.R;
import com.torvoto.tommyjpissamp3offlineterbaik.util.AppPreferences;

/**
 * Sets up AppPreferences, whose getters need it first, and holds the menu actions.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses must call super.onCreate before reading AppPreferences, since this is where
        // it is set up.
        AppPreferences.getInstance(this);
    }

    public void share() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The shared text is the app name, a space, then the store page link built from the
        // package name.
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name) + " " + storeLink());
        startActivity(Intent.createChooser(intent, getString(R.string.share)));
    }

    public void openGooglePlaystore() {
        openUrl(storeLink());
    }

    public void privacyPolicy() {
        openUrl(getString(R.string.privacy_policy_url));
    }

    private String storeLink() {
        return "https://play.google.com/store/apps/details?id=" + getPackageName();
    }

    private void openUrl(String url) {
        // If no installed app handles the link, startActivity throws ActivityNotFoundException.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
