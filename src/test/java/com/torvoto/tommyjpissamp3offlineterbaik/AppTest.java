/*
 * Robolectric tests that drive the app from the launcher through MainActivity and MusicService, as
 * a user would. setUp clears the process-wide state kept in static fields, including the
 * EasyExoPlayer singleton through reflection, so each test builds a fresh player that tearDown
 * releases. The launch helper passes the splash delay, starts MainActivity from the intent the
 * splash fired and hands the service intent to a MusicService controller by hand, since
 * Robolectric records started services without running them. idle advances the main looper in
 * small steps with short real sleeps, so work finishing on the player's own threads can reach the
 * main thread.
 */
package com.torvoto.tommyjpissamp3offlineterbaik;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.gauravk.audiovisualizer.visualizer.BarVisualizer;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.google.android.gms.ads.InterstitialAd;
import com.torvoto.exoplayer.EasyExoPlayer;
import com.torvoto.tommyjpissamp3offlineterbaik.service.MusicService;
import com.torvoto.tommyjpissamp3offlineterbaik.util.AppPreferences;
import com.torvoto.tommyjpissamp3offlineterbaik.util.Constant;
import com.torvoto.tommyjpissamp3offlineterbaik.view.MainActivity;
import com.torvoto.tommyjpissamp3offlineterbaik.view.SplashScreenActivity;

import es.claucookie.miniequalizerlibrary.EqualizerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static android.support.design.widget.BottomSheetBehavior.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as its users do: the launcher, then MainActivity with the MusicService it starts.
 */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    private Application app;
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    /**
     * Built on the first launch of a test and reused by later launches in the same test, so the
     * player keeps one service.
     */
    private ServiceController<MusicService> service;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Cleared so the preferences are set up again from this test's application.
        AppPreferences.instance = null;
        // Set to -1 so the visualizer test checks a value written during launch.
        Constant.audioSessionId = -1;
        com.torvoto.exoplayer.constant.Constant.CURRENT_WINDOW_INDEX = 0;
        // The singleton field is private, so reflection resets it; the next getInstance then
        // builds a new player for this test.
        Field instance = EasyExoPlayer.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Keeps a database file set by one test from reaching later ones.
        System.clearProperty("database.file");
    }

    @After
    public void tearDown() {
        // player() still returns this test's singleton here, so release frees the player built
        // during the test.
        service.destroy();
        player().release();
    }

    /**
     * getDeclaredField looks only at the object's own class, not its superclasses, so the field
     * must be declared there.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /**
     * Advances virtual time in 20 ms steps and sleeps 5 ms of real time after each, so threads
     * outside the looper can post results. For example, idle(300) is 15 steps and about 75 ms of
     * real sleep.
     */
    private static void idle(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 20) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
    }

    private ExoPlayer player() {
        return EasyExoPlayer.getInstance(app).getPlayer();
    }

    private void launch() throws Exception {
        // The splash posts MainActivity after 1500 ms, so 1600 ms of idling fires it.
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        idle(1600);
        // Starts MainActivity with the very intent the splash fired.
        controller = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity());
        main = controller.setup().get();
        Intent start = shadowOf(app).getNextStartedService();
        // The service is created only once per test; a later launch just delivers the new start
        // intent to it.
        if (service == null) service = Robolectric.buildService(MusicService.class, start).create();
        service.withIntent(start).startCommand(0, 1);
        // Gives the player time to prepare the playlist before assertions.
        idle(300);
    }

    private <T extends View> T view(int id) {
        return main.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void click(int id) throws InterruptedException {
        view(id).performClick();
        idle(100);
    }

    private View row(int position) {
        // Only laid-out rows have a holder; a position off screen gives null here and then a
        // NullPointerException.
        return ((RecyclerView) view(R.id.recyclerViewSongList)).findViewHolderForAdapterPosition(position).itemView;
    }

    private void tapSong(int position) throws Exception {
        row(position).performClick();
        // A row tap may start the service with a play intent, which is delivered by hand; with
        // none, only the tap itself acts.
        Intent play = shadowOf(app).getNextStartedService();
        if (play != null) service.withIntent(play).startCommand(0, 2);
        idle(300);
    }

    private BottomSheetBehavior sheet() {
        return BottomSheetBehavior.from(view(R.id.linearLayoutContentBottomSheet));
    }

    private int imageRes(int id) {
        // Gives the resource id the drawable was created from, which the play and pause icons are
        // compared against.
        return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
    }

    private Notification notification() {
        List<Notification> all = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        // The first posted notification, or null once none remain.
        return all.isEmpty() ? null : all.get(0);
    }

    @Test
    public void startOpensPlayListWithMenuIcon() throws Exception {
        launch();
        assertEquals("Play List", main.getSupportActionBar().getTitle());
        Toolbar toolbar = view(R.id.toolbar);
        assertEquals(R.drawable.ic_menu, shadowOf(toolbar.getNavigationIcon()).getCreatedFromResId());
    }

    @Test
    public void playlistShowsEverySong() throws Exception {
        launch();
        String[] songs = {"Morning Rain", "Sari Wulan", "City Lights", "Budi Santoso", "Blue Harbour", "Rina Kusuma"};
        // Six strings hold three title and artist pairs: row i shows songs[2i] and songs[2i+1], so
        // row 1 shows City Lights by Budi Santoso.
        assertEquals(3, ((RecyclerView) view(R.id.recyclerViewSongList)).getAdapter().getItemCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(songs[2 * i], ((TextView) row(i).findViewById(R.id.textViewTitle)).getText().toString());
            assertEquals(songs[2 * i + 1], ((TextView) row(i).findViewById(R.id.textViewArtist)).getText().toString());
            assertNotNull(((ImageView) row(i).findViewById(R.id.imageViewCover)).getDrawable());
        }
    }

    @Test
    public void tappingSongPlaysItAndShowsIt() throws Exception {
        launch();
        tapSong(1);
        assertTrue(player().isPlaying());
        assertEquals(1, player().getCurrentMediaItemIndex());
        assertEquals("City Lights", text(R.id.textViewNowPlaying));
        assertEquals("City Lights", text(R.id.textViewSongTitle));
        assertEquals("Budi Santoso", text(R.id.textViewArtistName));
        assertNotNull(((ImageView) view(R.id.circleImageViewAlbum)).getDrawable());
        assertEquals(android.R.drawable.ic_media_pause, imageRes(R.id.buttonPlayPauseBottomSheet));
        EqualizerView equalizer = view(R.id.equalizerView);
        assertTrue(equalizer.isAnimating());
        // Pausing from the mini player's button is expected to switch the sheet's buttonPlay icon
        // too.
        click(R.id.buttonPlayPauseBottomSheet);
        assertFalse(player().getPlayWhenReady());
        assertFalse(equalizer.isAnimating());
        assertEquals(android.R.drawable.ic_media_play, imageRes(R.id.buttonPlay));
    }

    @Test
    public void sheetControlsDriveThePlayer() throws Exception {
        launch();
        click(R.id.buttonPlay);
        assertTrue(player().getPlayWhenReady());
        click(R.id.buttonNext);
        assertEquals("City Lights", text(R.id.textViewSongTitle));
        click(R.id.buttonPrev);
        assertEquals("Morning Rain", text(R.id.textViewSongTitle));
        // Repeat steps OFF, ONE, ALL, OFF, so one click gives ONE and three clicks give OFF.
        click(R.id.buttonRepeat);
        assertEquals(Player.REPEAT_MODE_ONE, player().getRepeatMode());
        click(R.id.buttonRepeat);
        click(R.id.buttonRepeat);
        assertEquals(Player.REPEAT_MODE_OFF, player().getRepeatMode());
        click(R.id.buttonshuffle);
        assertTrue(player().getShuffleModeEnabled());
        SeekBar seekBar = view(R.id.seekBarPlayer);
        // Calls the listener directly with fromUser true, as a user drag would, to seek to 3000
        // ms.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 3000, true);
        idle(100);
        assertTrue(player().getCurrentPosition() >= 3000);
        // 3000 ms formats as 0:03; the end time 0:05 expects a first track length from 5000 to
        // 5999 ms.
        assertEquals("0:03", text(R.id.textViewCurrentTime));
        assertEquals("0:05", text(R.id.textViewEndTime));
    }

    @Test
    public void bottomSheetFollowsPlayedStateAndExpansion() throws Exception {
        launch();
        // The sheet is expected hidden until a song has been played, and collapsed after.
        assertEquals(STATE_HIDDEN, sheet().getState());
        tapSong(0);
        assertEquals(STATE_COLLAPSED, sheet().getState());
        sheet().setState(STATE_EXPANDED);
        idle(500);
        // Expanding hides the mini player views and shows the close button.
        assertEquals(View.GONE, view(R.id.textViewNowPlaying).getVisibility());
        assertEquals(View.GONE, view(R.id.buttonPlayPauseBottomSheet).getVisibility());
        assertEquals(View.GONE, view(R.id.equalizerView).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.buttonCloseBottomSheet).getVisibility());
        tapSong(2);
        // A row tap while the sheet is expanded is expected not to change the track.
        assertEquals(0, player().getCurrentMediaItemIndex());
        click(R.id.buttonCloseBottomSheet);
        idle(500);
        assertEquals(STATE_COLLAPSED, sheet().getState());
        assertEquals(View.VISIBLE, view(R.id.textViewNowPlaying).getVisibility());
        assertEquals(View.GONE, view(R.id.buttonCloseBottomSheet).getVisibility());
        sheet().setState(STATE_EXPANDED);
        idle(500);
        // The first back press collapses the expanded sheet; only the second finishes the
        // activity.
        main.onBackPressed();
        idle(500);
        assertEquals(STATE_COLLAPSED, sheet().getState());
        main.onBackPressed();
        assertTrue(main.isFinishing());
        // Finishing is expected to release the visualizer's capture.
        assertNull(field(view(R.id.barVisualizer), "visualizer"));
        launch();
        // After relaunch the sheet starts collapsed, not hidden, since a song was played before.
        assertEquals(STATE_COLLAPSED, sheet().getState());
    }

    @Test
    public void menuSharesRatesAndOpensPolicy() throws Exception {
        launch();
        // Share opens a chooser whose wrapped send intent carries the store link.
        shadowOf(main).clickMenuItem(R.id.action_share);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String store = "https://play.google.com/store/apps/details?id=" + app.getPackageName();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(store));
        shadowOf(main).clickMenuItem(R.id.action_rate_us);
        // Rate opens the store page directly, without a chooser.
        assertEquals(store, shadowOf(app).getNextStartedActivity().getDataString());
        shadowOf(main).clickMenuItem(R.id.action_privacy_policy);
        assertEquals(main.getString(R.string.privacy_policy_url), shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void notificationFollowsTrackAndGoesWithService() throws Exception {
        launch();
        tapSong(0);
        Notification notification = notification();
        // Title and text come from the first track's title and subtitle.
        assertEquals("Morning Rain", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Sari Wulan", notification.extras.getString(Notification.EXTRA_TEXT));
        assertTrue(notification.actions.length >= 3);
        // Tapping the notification is expected to open the launcher activity.
        assertEquals(SplashScreenActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        click(R.id.buttonNext);
        assertEquals("City Lights", notification().extras.getString(Notification.EXTRA_TITLE));
        // Destroying the service must remove the notification and leave the player idle.
        service.destroy();
        assertNull(notification());
        assertEquals(Player.STATE_IDLE, player().getPlaybackState());
    }

    @Test
    public void visualizerFollowsAudioSessionAndActivityLife() throws Exception {
        launch();
        assertEquals(player().getAudioSessionId(), Constant.audioSessionId);
        BarVisualizer bar = view(R.id.barVisualizer);
        // The private visualizer field shows whether the view holds a capture: it is expected
        // after resume and dropped on pause.
        assertNotNull(field(bar, "visualizer"));
        controller.pause();
        assertNull(field(bar, "visualizer"));
        controller.resume();
        assertNotNull(field(bar, "visualizer"));
    }

    @Test
    public void activeAdsShowBannerAndInterstitialOnTap() throws Exception {
        launch();
        LinearLayout ads = view(R.id.linearLayoutAds);
        // With ads active the container holds one ad view, and the interstitial is loaded before
        // any tap.
        assertEquals(1, ads.getChildCount());
        assertEquals(View.VISIBLE, ads.getVisibility());
        InterstitialAd interstitial = (InterstitialAd) field(main, "interstitialAd");
        assertTrue(interstitial.isLoaded());
        row(0).performClick();
        // A row tap is expected to show the interstitial, after which it no longer reports loaded.
        assertFalse(interstitial.isLoaded());
        // An activity that is created and destroyed at once must leave its ad container empty.
        MainActivity gone = Robolectric.buildActivity(MainActivity.class).create().destroy().get();
        idle(100);
        assertEquals(0, ((LinearLayout) gone.findViewById(R.id.linearLayoutAds)).getChildCount());
    }

    @Test
    public void inactiveOrMissingAdsCreateNoAdView() throws Exception {
        // The temporary JSON file replaces the ads settings through the database.file property,
        // which setUp clears for later tests.
        File file = File.createTempFile("database", ".json");
        System.setProperty("database.file", file.getPath());
        // Both an inactive ads_unit_id value and a missing one must leave no ad view and the
        // container gone.
        for (String tree : new String[]{"{\"ads_unit_id\": \"nonaktif,a,b\"}", "{}"}) {
            Files.write(file.toPath(), tree.getBytes());
            // launch runs twice here and reuses the same service for the second run.
            launch();
            assertEquals(0, ((LinearLayout) view(R.id.linearLayoutAds)).getChildCount());
            assertEquals(View.GONE, view(R.id.linearLayoutAds).getVisibility());
        }
    }

    @Test
    public void browserServiceServesOnlyOwnPackage() throws Exception {
        launch();
        MusicService musicService = service.get();
        // Only callers with the app's own package get a browse root; others get null.
        assertNotNull(musicService.onGetRoot(app.getPackageName(), 0, null));
        assertNull(musicService.onGetRoot("com.example.other", 0, null));
        // A null intent, as when a sticky service is restarted, still returns START_STICKY.
        assertEquals(Service.START_STICKY, musicService.onStartCommand(null, 0, 3));
        // Removing the app's task is expected to stop the service.
        musicService.onTaskRemoved(null);
        assertTrue(shadowOf(musicService).isStoppedBySelf());
    }
}
