/*
 * Shows the song list and a bottom-sheet player, and drives the background MusicService. initViews
 * sets Constant.context, builds the list and sheet, binds the player controls, starts the service
 * and registers for its audio-session broadcast. Song taps send ACTION_PLAY with the list position
 * as the window index. On track changes the service calls back into updatePlayerUI and
 * getButtonPlayPauseBottomSheet through Constant.context. Ad unit ids and an on/off flag come from
 * the Firebase "ads_unit_id" node, and the visualizer is released on pause or back and reattached
 * on resume with the last known session id.
 */
package com.torvoto.tommyjpissamp3offlineterbaik.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.gauravk.audiovisualizer.visualizer.BarVisualizer;
import com.google.android.exoplayer2.util.Log;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.torvoto.exoplayer.EasyExoPlayer;
import com.torvoto.exoplayer.data.AudioData;
import com.torvoto.tommyjpissamp3offlineterbaik.R;
import com.torvoto.tommyjpissamp3offlineterbaik.adapter.SongListAdapter;
import com.torvoto.tommyjpissamp3offlineterbaik.model.Songs;
import com.torvoto.tommyjpissamp3offlineterbaik.service.MusicService;
import com.torvoto.tommyjpissamp3offlineterbaik.util.AppPreferences;
import com.torvoto.tommyjpissamp3offlineterbaik.util.Constant;
import com.torvoto.tommyjpissamp3offlineterbaik.util.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

import es.claucookie.miniequalizerlibrary.EqualizerView;

import java.util.List;

import static android.support.design.widget.BottomSheetBehavior.STATE_COLLAPSED;
import static android.support.design.widget.BottomSheetBehavior.STATE_DRAGGING;
import static android.support.design.widget.BottomSheetBehavior.STATE_EXPANDED;
import static android.support.design.widget.BottomSheetBehavior.STATE_HIDDEN;
import static android.support.design.widget.BottomSheetBehavior.STATE_SETTLING;

/**
 * Song taps reach onSongClick while the sheet is hidden or collapsed; expanding the sheet detaches
 * this listener from the adapter and collapsing it reattaches it.
 */
public class MainActivity extends BaseActivity implements SongListAdapter.OnSongClickListener {

    @BindView(R.id.buttonPlay)
    ImageButton buttonPlay;
    @BindView(R.id.seekBarPlayer)
    SeekBar seekBarPlayer;
    @BindView(R.id.buttonRepeat)
    ImageButton buttonRepeat;
    @BindView(R.id.buttonPrev)
    ImageButton buttonPrev;
    @BindView(R.id.buttonNext)
    ImageButton buttonNext;
    @BindView(R.id.buttonshuffle)
    ImageButton buttonshuffle;
    @BindView(R.id.textViewCurrentTime)
    TextView textViewCurrentTime;
    @BindView(R.id.textViewEndTime)
    TextView textViewEndTime;
    @BindView(R.id.circleImageViewAlbum)
    CircleImageView circleImageViewAlbum;
    @BindView(R.id.buttonPlayPauseBottomSheet)
    ImageButton buttonPlayPauseBottomSheet;
    @BindView(R.id.buttonCloseBottomSheet)
    ImageButton buttonCloseBottomSheet;
    @BindView(R.id.textViewNowPlaying)
    TextView textViewNowPlaying;
    @BindView(R.id.textViewArtistName)
    TextView textViewArtistName;
    @BindView(R.id.textViewSongTitle)
    TextView textViewSongTitle;
    @BindView(R.id.equalizerView)
    EqualizerView equalizerView;
    @BindView(R.id.recyclerViewSongList)
    RecyclerView recyclerViewSongList;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.linearLayoutContentBottomSheet)
    RelativeLayout linearLayoutContentBottomSheet;
    @BindView(R.id.barVisualizer)
    BarVisualizer barVisualizer;
    @BindView(R.id.linearLayoutAds)
    LinearLayout linearLayoutAdsBanner;

    /**
     * Drives the player sheet through three states: hidden until a song has ever been played,
     * collapsed as a mini player, and expanded as the full player.
     */
    private BottomSheetBehavior bottomSheetBehavior;

    private SongListAdapter adapter;

    private AdView adView;

    /**
     * Filled from the second and third comma-separated fields of the Firebase value on each change
     * of the node.
     */
    private String id_banner;

    private String id_interstitial;

    private boolean admobEnable = false;

    /**
     * Stays null until the flag first reads "aktif", which is why showAdInterstitial checks it.
     */
    private InterstitialAd interstitialAd;

    /**
     * Kept so onDestroy can remove this exact listener from the node.
     */
    private ValueEventListener adsListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        initViews();
    }

    @Override
    public void onBackPressed() {
        // Back first collapses an expanded sheet; only from the other states does it release the
        // visualizer and leave the screen.
        if (bottomSheetBehavior.getState() == STATE_EXPANDED) {
            bottomSheetBehavior.setState(STATE_COLLAPSED);
        } else {
            releaseVisualizer();
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        if (adView != null) {
            adView.pause();
        }
        // The visualizer is released whenever the screen pauses; onResume attaches it again.
        releaseVisualizer();
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (adView != null) adView.resume();
        // Reattaches with the id the receiver last stored in Constant, so an id that arrived while
        // paused is still used; -1 means none is known yet and is skipped.
        initBarVisualizer(Constant.audioSessionId);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        releaseVisualizer();
        // Pairs with the registration in initViews; once unregistered, later broadcasts from the
        // service reach no receiver.
        unregisterReceiverAudioSession();
        FirebaseDatabase.getInstance().getReference().child("ads_unit_id").removeEventListener(adsListener);
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @OnClick(R.id.buttonCloseBottomSheet)
    public void onCloseBottomSheet() {
        bottomSheetBehavior.setState(STATE_COLLAPSED);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_share:
                share();
                break;
            case R.id.action_rate_us:
                openGooglePlaystore();
                break;
            case R.id.action_privacy_policy:
                privacyPolicy();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initViews() {

        // Set before anything else because updatePlayerUI and the service's track-change callback
        // both read it, and that callback casts it to MainActivity.
        Constant.context = this;

        //intitialize the views
        initToolbar();
        initFirebaseDatabase();
        initBottomSheetBehavior();
        initRecyclerView(Utils.getSongList(this));

        //initialize the local player
        createMediaControl();
        // ExoPlayer's Util calls startForegroundService where the platform requires it and
        // startService otherwise. This intent carries no action, so it only creates the service if
        // needed, which loads the songs, and keeps it running.
        Util.startForegroundService(this,
                new Intent(this, MusicService.class));

        //initialize visualizer
        registerReceiverAudioSession();
        // Covers a service that already existed and so sends no new broadcast. For a freshly
        // created service the id is still -1 here and arrives later through the receiver.
        initBarVisualizer(Constant.audioSessionId);

        //initialize the player controller
        updatePlayerUI(com.torvoto.exoplayer.constant.Constant.CURRENT_WINDOW_INDEX,
                com.torvoto.exoplayer.constant.Constant.IS_PLAYING);

    }

    /**
     * initialize the toolbar layout
     */
    private void initToolbar() {
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Play List");
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_menu);
        }
    }

    /**
     * initialize the bottom sheet layout
     */
    private void initBottomSheetBehavior() {
        // Collapsed if a song was played in any earlier launch, otherwise hidden until the first
        // tap.
        bottomSheetBehavior = BottomSheetBehavior.from(linearLayoutContentBottomSheet);
        bottomSheetBehavior.setState(AppPreferences.getPlayed() ?
                STATE_COLLAPSED : STATE_HIDDEN);
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View view, int newState) {
                // Dragging and settling change nothing; only the final collapsed or expanded state
                // swaps the mini-player controls for the full-player ones.
                switch (newState) {
                    case STATE_DRAGGING:
                    case STATE_SETTLING:
                        break;
                    case STATE_COLLAPSED:
                        textViewNowPlaying.setVisibility(View.VISIBLE);
                        buttonPlayPauseBottomSheet.setVisibility(View.VISIBLE);
                        buttonCloseBottomSheet.setVisibility(View.GONE);
                        equalizerView.setVisibility(View.VISIBLE);
                        adapter.setOnSongClickListener(MainActivity.this);
                        break;
                    case STATE_EXPANDED:
                        textViewNowPlaying.setVisibility(View.GONE);
                        buttonPlayPauseBottomSheet.setVisibility(View.GONE);
                        buttonCloseBottomSheet.setVisibility(View.VISIBLE);
                        equalizerView.setVisibility(View.GONE);
                        // Null detaches song clicks while the full player covers the list; the
                        // collapsed branch restores them.
                        adapter.setOnSongClickListener(null);
                        break;
                }
            }

            @Override
            public void onSlide(@NonNull View view, float slideOffset) {

            }
        });
    }

    /**
     * initialize the playerlist details at the recycler view item
     *
     * @param list list of songs
     */
    private void initRecyclerView(List<Songs> list) {
        adapter = new SongListAdapter(this, list);
        recyclerViewSongList.setAdapter(adapter);
        adapter.setOnSongClickListener(this);
    }

    @Override
    public void onSongClick(int position) {
        // startForegroundService delivers this intent to onStartCommand, creating the service
        // first if it has been stopped.
        Intent intent = new Intent(this, MusicService.class);
        intent.setAction(MusicService.ACTION_PLAY);
        intent.putExtra(MusicService.EXTRA_WINDOW_INDEX_KEY, position);
        Util.startForegroundService(this, intent);
        // Once a song has been played the sheet shows collapsed, now and on later launches.
        AppPreferences.setPlayed(true);
        bottomSheetBehavior.setState(STATE_COLLAPSED);
        // Shows an interstitial only if one has finished loading; otherwise the tap just plays the
        // song.
        showAdInterstitial();
    }

    /**
     * create media controller
     */
    public void createMediaControl() {
        //listener for play/pause button at bottom sheet
        EasyExoPlayer.getInstance(this).createMediaControl(buttonPlayPauseBottomSheet);

        // Hands the full-player widgets to the shared EasyExoPlayer instance; the bottom-sheet
        // play/pause button is bound separately just above.
        EasyExoPlayer.getInstance(this).createMediaControl(
                seekBarPlayer,
                buttonPlay,
                buttonPrev,
                buttonNext,
                buttonRepeat,
                buttonshuffle,
                textViewCurrentTime,
                textViewEndTime);
    }

    /**
     * Used by the service's track-change callback to switch the mini play/pause icon.
     */
    public ImageButton getButtonPlayPauseBottomSheet() {
        return buttonPlayPauseBottomSheet;
    }

    /**
     * update UI for the audio player
     *
     * @param position  current position
     * @param isPlaying true when player is playing
     */
    public void updatePlayerUI(int position, boolean isPlaying) {
        //convert audio data
        AudioData audioData = Utils.getAudioData(Constant.context).get(position);
        // Built from the entry re-parsed from assets just above. position must be less than the
        // number of songs, or get throws IndexOutOfBoundsException.
        Songs songs = new Songs(
                audioData.getTitle(),
                audioData.getSubtitle(),
                audioData.getDescription(),
                audioData.getIconUri().toString());

        //update player title be on name of song
        textViewNowPlaying.setText(songs.getTitle());
        textViewArtistName.setText(songs.getArtist());
        textViewSongTitle.setText(songs.getTitle());

        // set icon cover
        circleImageViewAlbum.setImageDrawable(
                Utils.drawableFromAsset(this, songs.getAlbumArt()));

        //animate equlizer on changed player
        adapter.notifyDataSetChanged();
        // The bars always restart from stopped, so a track change while playing restarts the
        // animation and a paused player leaves them still.
        equalizerView.stopBars();
        if (isPlaying) {
            equalizerView.animateBars();
        } else {
            if (equalizerView.isAnimating()) {
                equalizerView.stopBars();
            }
        }
    }

    // register receiver for audio session
    private void registerReceiverAudioSession() {
        IntentFilter intentFilter = new IntentFilter("AUDIO_SESSION");
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(receiver, intentFilter);
    }

    //unregister audio session
    private void unregisterReceiverAudioSession() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    //initialize visualizer
    private void initBarVisualizer(int audioSessionId) {
        Log.d("DEBUG", "audio session " + audioSessionId);
        // -1 is both the value before any broadcast arrives and the receiver's default for a
        // missing extra; attaching is skipped in either case.
        if (audioSessionId != -1) {
            barVisualizer.setAudioSessionId(audioSessionId);
        }
    }

    /**
     * Stores each announced session id in Constant so onResume and later instances of this screen
     * in the same process reuse it, then attaches at once.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Constant.audioSessionId = intent.getIntExtra("audio_session_id", -1);
            initBarVisualizer(Constant.audioSessionId);
        }
    };


    /**
     * Called on back, pause and destroy; onResume or a new broadcast attaches the visualizer
     * again.
     */
    public void releaseVisualizer() {
        if (barVisualizer != null) {
            barVisualizer.release();
        }
    }

    /**
     * initialize the database firebase
     */
    private void initFirebaseDatabase() {
        // The listener stays registered until onDestroy, so this runs again on every change of the
        // node.
        adsListener = FirebaseDatabase.getInstance().getReference().child("ads_unit_id").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Expects "flag,bannerId,interstitialId". A null value becomes the text "null";
                // with fewer than three comma-separated fields no ads are created.
                String[] value = String.valueOf(dataSnapshot.getValue()).split(",");
                if (value.length < 3) return;

                id_banner = value[1];
                id_interstitial = value[2];

                Log.d("ID_BANNER", id_banner);
                Log.d("ID_INTERSTITIAL", id_interstitial);

                // Only the flag "aktif" creates ads; any other value stores the ids but leaves any
                // ads created by an earlier change in place.
                if (value[0].equals("aktif")) {
                    initAdView();
                    initAdInterstitial();
                }

            }

            // A cancelled read leaves the current ads as they are.
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    private void initAdView() {
        // A change of the node replaces the banner instead of adding another.
        if (adView != null) {
            linearLayoutAdsBanner.removeView(adView);
            adView.destroy();
        }
        // SMART_BANNER sizes the banner to the screen width.
        adView = new AdView(this);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(id_banner);
        linearLayoutAdsBanner.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
        // The ads container is shown once a banner loads or opens, and hidden on a load failure or
        // when a click leaves the app; closing an opened ad requests a new banner.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                linearLayoutAdsBanner.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                linearLayoutAdsBanner.setVisibility(View.GONE);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                linearLayoutAdsBanner.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdClosed() {
                adView.loadAd(new AdRequest.Builder().build());
            }

            @Override
            public void onAdLeftApplication() {
                linearLayoutAdsBanner.setVisibility(View.GONE);
            }

        });
    }

    private void initAdInterstitial() {
        // Each qualifying change of the node replaces any earlier interstitial with a fresh one.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(id_interstitial);
        interstitialAd.loadAd(new AdRequest.Builder().build());
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loads the next ad as soon as one is dismissed, so a later song tap can show it.
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
    }

    private void showAdInterstitial() {
        // isLoaded is false while a request is still pending or after it failed, so the tap then
        // shows nothing.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }
}
