package com.torvoto.tommyjpissamp3offlineterbaik;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.torvoto.exoplayer.EasyExoPlayer;
import com.torvoto.tommyjpissamp3offlineterbaik.service.MusicService;
import com.torvoto.tommyjpissamp3offlineterbaik.util.AppPreferences;
import com.torvoto.tommyjpissamp3offlineterbaik.util.Constant;
import com.torvoto.tommyjpissamp3offlineterbaik.view.MainActivity;
import com.torvoto.tommyjpissamp3offlineterbaik.view.SplashScreenActivity;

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

import static android.os.Looper.getMainLooper;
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
    private ServiceController<MusicService> service;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppPreferences.instance = null;
        Constant.audioSessionId = -1;
        com.torvoto.exoplayer.constant.Constant.CURRENT_WINDOW_INDEX = 0;
        field(EasyExoPlayer.class, "instance").set(null, null);
        System.clearProperty("database.file");
    }

    @After
    public void tearDown() {
        service.destroy();
        player().release();
    }

    private static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static void idle(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 20) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
    }

    private ExoPlayer player() {
        return EasyExoPlayer.getInstance(app).getPlayer();
    }

    private MainActivity launch() throws Exception {
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        idle(1600);
        controller = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity());
        main = controller.setup().get();
        Intent start = shadowOf(app).getNextStartedService();
        if (service == null) service = Robolectric.buildService(MusicService.class, start).create();
        service.withIntent(start).startCommand(0, 1);
        idle(300);
        return main;
    }

    private View view(int id) {
        return main.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void tapSong(int position) throws Exception {
        RecyclerView list = (RecyclerView) view(R.id.recyclerViewSongList);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        Intent play = shadowOf(app).getNextStartedService();
        if (play != null) service.withIntent(play).startCommand(0, 2);
        idle(300);
    }

    private int sheetState() {
        return BottomSheetBehavior.from(view(R.id.linearLayoutContentBottomSheet)).getState();
    }

    private int imageRes(int id) {
        return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void startOpensPlayListWithMenuIcon() throws Exception {
        launch();
        assertEquals("Play List", main.getSupportActionBar().getTitle());
        android.support.v7.widget.Toolbar toolbar = (android.support.v7.widget.Toolbar) view(R.id.toolbar);
        assertEquals(R.drawable.ic_menu, shadowOf(toolbar.getNavigationIcon()).getCreatedFromResId());
    }

    @Test
    public void playlistShowsEverySong() throws Exception {
        launch();
        RecyclerView list = (RecyclerView) view(R.id.recyclerViewSongList);
        String[][] songs = {{"Morning Rain", "Sari Wulan"}, {"City Lights", "Budi Santoso"},
                {"Blue Harbour", "Rina Kusuma"}};
        assertEquals(3, list.getAdapter().getItemCount());
        for (int i = 0; i < 3; i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(songs[i][0], ((TextView) row.findViewById(R.id.textViewTitle)).getText().toString());
            assertEquals(songs[i][1], ((TextView) row.findViewById(R.id.textViewArtist)).getText().toString());
            assertNotNull(((ImageView) row.findViewById(R.id.imageViewCover)).getDrawable());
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
        es.claucookie.miniequalizerlibrary.EqualizerView equalizer =
                (es.claucookie.miniequalizerlibrary.EqualizerView) view(R.id.equalizerView);
        assertTrue(equalizer.isAnimating());
        view(R.id.buttonPlayPauseBottomSheet).performClick();
        idle(100);
        assertFalse(player().getPlayWhenReady());
        assertFalse(equalizer.isAnimating());
        assertEquals(android.R.drawable.ic_media_play, imageRes(R.id.buttonPlay));
    }

    @Test
    public void sheetControlsDriveThePlayer() throws Exception {
        launch();
        view(R.id.buttonPlay).performClick();
        idle(300);
        assertTrue(player().isPlaying());
        view(R.id.buttonNext).performClick();
        idle(100);
        assertEquals("City Lights", text(R.id.textViewSongTitle));
        view(R.id.buttonPrev).performClick();
        idle(100);
        assertEquals("Morning Rain", text(R.id.textViewSongTitle));
        view(R.id.buttonRepeat).performClick();
        assertEquals(Player.REPEAT_MODE_ONE, player().getRepeatMode());
        view(R.id.buttonRepeat).performClick();
        view(R.id.buttonRepeat).performClick();
        assertEquals(Player.REPEAT_MODE_OFF, player().getRepeatMode());
        view(R.id.buttonshuffle).performClick();
        assertTrue(player().getShuffleModeEnabled());
        SeekBar seekBar = (SeekBar) view(R.id.seekBarPlayer);
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 3000, true);
        idle(100);
        assertTrue(player().getCurrentPosition() >= 3000);
        assertEquals("0:05", text(R.id.textViewEndTime));
        assertEquals("0:03", text(R.id.textViewCurrentTime));
    }

    @Test
    public void bottomSheetFollowsPlayedStateAndExpansion() throws Exception {
        launch();
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, sheetState());
        tapSong(0);
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheetState());
        BottomSheetBehavior.from(view(R.id.linearLayoutContentBottomSheet))
                .setState(BottomSheetBehavior.STATE_EXPANDED);
        idle(500);
        assertEquals(View.GONE, view(R.id.textViewNowPlaying).getVisibility());
        assertEquals(View.GONE, view(R.id.buttonPlayPauseBottomSheet).getVisibility());
        assertEquals(View.GONE, view(R.id.equalizerView).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.buttonCloseBottomSheet).getVisibility());
        tapSong(2);
        assertEquals(0, player().getCurrentMediaItemIndex());
        main.onBackPressed();
        idle(500);
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheetState());
        assertEquals(View.VISIBLE, view(R.id.textViewNowPlaying).getVisibility());
        assertEquals(View.GONE, view(R.id.buttonCloseBottomSheet).getVisibility());
        main.onBackPressed();
        assertTrue(main.isFinishing());
        assertNull(field(com.gauravk.audiovisualizer.visualizer.BarVisualizer.class, "visualizer")
                .get(view(R.id.barVisualizer)));
        launch();
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheetState());
    }

    @Test
    public void closeButtonCollapsesSheet() throws Exception {
        launch();
        tapSong(0);
        BottomSheetBehavior.from(view(R.id.linearLayoutContentBottomSheet))
                .setState(BottomSheetBehavior.STATE_EXPANDED);
        idle(500);
        view(R.id.buttonCloseBottomSheet).performClick();
        idle(500);
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheetState());
    }

    @Test
    public void menuSharesRatesAndOpensPolicy() throws Exception {
        launch();
        shadowOf(main).clickMenuItem(R.id.action_share);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        String store = "https://play.google.com/store/apps/details?id=" + app.getPackageName();
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(store));
        shadowOf(main).clickMenuItem(R.id.action_rate_us);
        assertEquals(store, shadowOf(app).getNextStartedActivity().getDataString());
        shadowOf(main).clickMenuItem(R.id.action_privacy_policy);
        assertEquals(main.getString(R.string.privacy_policy_url),
                shadowOf(app).getNextStartedActivity().getDataString());
    }

    private Notification notification() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications().isEmpty() ? null : shadowOf(manager).getAllNotifications().get(0);
    }

    @Test
    public void notificationFollowsTrackAndGoesWithService() throws Exception {
        launch();
        tapSong(0);
        Notification notification = notification();
        assertEquals("Morning Rain", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Sari Wulan", notification.extras.getString(Notification.EXTRA_TEXT));
        assertTrue(notification.actions.length >= 3);
        assertEquals(SplashScreenActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        view(R.id.buttonNext).performClick();
        idle(300);
        assertEquals("City Lights", notification().extras.getString(Notification.EXTRA_TITLE));
        service.destroy();
        assertNull(notification());
        assertEquals(Player.STATE_IDLE, player().getPlaybackState());
    }

    @Test
    public void visualizerFollowsAudioSessionAndActivityLife() throws Exception {
        launch();
        assertEquals(player().getAudioSessionId(), Constant.audioSessionId);
        Field visualizer = field(com.gauravk.audiovisualizer.visualizer.BarVisualizer.class, "visualizer");
        View bar = view(R.id.barVisualizer);
        assertNotNull(visualizer.get(bar));
        controller.pause();
        assertNull(visualizer.get(bar));
        controller.resume();
        assertNotNull(visualizer.get(bar));
    }

    @Test
    public void adsShowWhenActiveAndInterstitialOnTap() throws Exception {
        launch();
        android.widget.LinearLayout ads = (android.widget.LinearLayout) view(R.id.linearLayoutAds);
        assertEquals(1, ads.getChildCount());
        assertEquals(View.VISIBLE, ads.getVisibility());
        Field interstitial = field(MainActivity.class, "interstitialAd");
        com.google.android.gms.ads.InterstitialAd ad =
                (com.google.android.gms.ads.InterstitialAd) interstitial.get(main);
        assertTrue(ad.isLoaded());
        RecyclerView list = (RecyclerView) view(R.id.recyclerViewSongList);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertFalse(ad.isLoaded());
    }

    @Test
    public void noAdsWhenInactive() throws Exception {
        File file = File.createTempFile("database", ".json");
        Files.write(file.toPath(), "{\"ads_unit_id\": \"nonaktif,a,b\"}".getBytes());
        System.setProperty("database.file", file.getPath());
        launch();
        assertEquals(0, ((android.widget.LinearLayout) view(R.id.linearLayoutAds)).getChildCount());
        assertEquals(View.GONE, view(R.id.linearLayoutAds).getVisibility());
    }

    @Test
    public void browserServiceServesOnlyOwnPackage() throws Exception {
        launch();
        MusicService musicService = service.get();
        assertNotNull(musicService.onGetRoot(app.getPackageName(), 0, null));
        assertNull(musicService.onGetRoot("com.example.other", 0, null));
        musicService.onTaskRemoved(null);
        assertTrue(shadowOf(musicService).isStoppedBySelf());
        assertEquals(android.app.Service.START_STICKY, musicService.onStartCommand(null, 0, 3));
    }
}
