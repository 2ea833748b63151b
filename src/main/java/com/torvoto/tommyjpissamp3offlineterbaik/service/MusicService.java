/*
 * Runs the background player. On creation it loads the bundled song list into the shared
 * EasyExoPlayer instance, builds the playback notification, and broadcasts the player's audio
 * session id inside the process so MainActivity can attach its visualizer. Play requests arrive as
 * ACTION_PLAY start intents that carry a window index, and onStartCommand passes that index to the
 * player. The notification's track-change callback reaches back into the screen through
 * Constant.context, so that field must hold a MainActivity before a song switch fires. Removing
 * the task stops the service, and onDestroy then stops playback and clears the notification.
 */
package com.torvoto.tommyjpissamp3offlineterbaik.service;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaBrowserServiceCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.text.TextUtils;

import com.torvoto.exoplayer.EasyExoPlayer;
import com.torvoto.exoplayer.data.AudioData;
import com.torvoto.exoplayer.util.NotificationUtils;
import com.torvoto.tommyjpissamp3offlineterbaik.R;
import com.torvoto.tommyjpissamp3offlineterbaik.util.Constant;
import com.torvoto.tommyjpissamp3offlineterbaik.util.Utils;
import com.torvoto.tommyjpissamp3offlineterbaik.view.MainActivity;
import com.torvoto.tommyjpissamp3offlineterbaik.view.SplashScreenActivity;

import java.util.List;

/**
 * Browsing is limited to this app's own package and exposes no items, so the class works as a
 * started, sticky host for playback.
 */
public class MusicService extends MediaBrowserServiceCompat {

    /**
     * Start-intent action that plays the item at EXTRA_WINDOW_INDEX_KEY; MainActivity.onSongClick
     * sends it.
     */
    public static final String ACTION_PLAY = "com.hdev.top.koplo.action.ACTION_PLAY";

    public static final String EXTRA_WINDOW_INDEX_KEY = "window_index";

    /**
     * Returning null for any other package refuses that client's connection; the app name is only
     * a label for the root.
     */
    @Nullable
    @Override
    public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, @Nullable Bundle rootHints) {
        // allow browsing to our service.
        if (TextUtils.equals(clientPackageName, getPackageName()))
            return new BrowserRoot(getString(R.string.app_name), null);

        return null;
    }

    /**
     * Answers every parent id with null, so even a connected client gets no children.
     */
    @Override
    public void onLoadChildren(@NonNull String parentId, @NonNull Result<List<MediaBrowserCompat.MediaItem>> result) {
        // browsing not allowed
        result.sendResult(null);
    }

    @Override
    public void onCreate() {
        initializeMediaSource();
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, which a sticky restart can deliver, throws on getAction; the catch logs
        // it and the service keeps running.
        try {
            if (intent.getAction() != null) {
                if (intent.getAction().equals(ACTION_PLAY)) {
                    // A missing extra defaults to 0, so the first song in songlist.json plays.
                    EasyExoPlayer.getInstance(this)
                            .play(intent.getIntExtra(EXTRA_WINDOW_INDEX_KEY, 0));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Swiping the app away stops the service, which leads to onDestroy stopping the player and
        // removing the notification.
        stopSelf();
    }

    @Override
    public void onDestroy() {
        EasyExoPlayer.getInstance(this)
                .stop();
        NotificationUtils.remove();
        stopForeground(true);
        super.onDestroy();
    }

    private void initializeMediaSource() {
        MediaSessionCompat mediaSessionCompat
                = EasyExoPlayer.getInstance(this)
                .getMediaSessionCompat();
        // Re-reads song/songlist.json; this one list instance is handed to both the player and the
        // notification controller.
        List<AudioData> mediaList = Utils.getAudioData(this);

        EasyExoPlayer.getInstance(this)
                .mediaSourceListAssetFile(mediaList, false);

        // Tapping the notification opens the splash screen; CLEAR_TOP clears any activities
        // stacked above an existing instance of it in the task.
        Intent intent = new Intent(this, SplashScreenActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        NotificationUtils.createNotificationController(this,
                PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT),
                EasyExoPlayer.getInstance(this).getPlayer(),
                mediaSessionCompat, mediaList);
        // Runs on each song switch; both casts require Constant.context to hold a MainActivity,
        // which MainActivity.initViews sets before starting this service.
        NotificationUtils.setOnUpdateUI(player -> {
            //update UI when switch song
            ((MainActivity) Constant.context)
                    .updatePlayerUI(player.getCurrentWindowIndex(),
                            player.getPlayWhenReady());
            ((MainActivity) Constant.context)
                    .getButtonPlayPauseBottomSheet()
                    .setImageResource(player.getPlayWhenReady() ?
                            android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        });
        sendBroadcastUpdateAudioSession(EasyExoPlayer
                .getInstance(this)
                .getAudioSessionId());
    }

    /**
     * The action "AUDIO_SESSION" and extra "audio_session_id" must match what MainActivity's
     * receiver filters on and reads; LocalBroadcastManager keeps the broadcast inside this
     * process.
     */
    private void sendBroadcastUpdateAudioSession(int audioSessionId) {
        Intent intent = new Intent("AUDIO_SESSION");
        intent.putExtra("audio_session_id", audioSessionId);
        LocalBroadcastManager.getInstance(this)
                .sendBroadcast(intent);
    }

}
