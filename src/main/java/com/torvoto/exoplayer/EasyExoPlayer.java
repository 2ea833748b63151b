/*
 * Wraps a single ExoPlayer, shared across the process through getInstance, and links it to a media
 * session. The session connector carries the player's state to the session and the session's
 * transport commands back to the player. Callers load a playlist with mediaSourceListAssetFile,
 * the only place the player is prepared, then steer it with play, stop or the bound controls. The
 * createMediaControl overloads attach click and seek listeners to views and store refresh
 * runnables in fields. The player listener reruns them after every batch of events, and the full
 * control also refreshes itself every 500 ms on the main thread while the player is playing.
 */
package com.torvoto.exoplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.session.MediaSessionCompat;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector;
import com.google.android.exoplayer2.ui.R;
import com.torvoto.exoplayer.constant.Constant;
import com.torvoto.exoplayer.data.AudioData;

import java.util.ArrayList;
import java.util.List;

/**
 * One ExoPlayer for the whole app, joined to a media session, with helpers that wire player
 * controls to it.
 */
public class EasyExoPlayer {

    // Indexed by Player.REPEAT_MODE_OFF, REPEAT_MODE_ONE and REPEAT_MODE_ALL.
    private static final int[] REPEAT_ICONS = {R.drawable.exo_controls_repeat_off,
            R.drawable.exo_controls_repeat_one, R.drawable.exo_controls_repeat_all};

    /**
     * Created on the first getInstance call from the application context and kept for the rest of
     * the process.
     */
    private static EasyExoPlayer instance;

    private final ExoPlayer player;

    private final MediaSessionCompat mediaSessionCompat;

    /**
     * Bound to the main looper, so the self-posting refresh of the full control touches views on
     * the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    // The last controls created; each replaces the one before, so a new activity takes them over.
    private Runnable playPauseUpdater;

    /**
     * Besides being rerun by the listener, this runnable reposts itself on handler, so a replaced
     * one must also be taken off the handler, as createMediaControl does before assigning it.
     */
    private Runnable controlUpdater;

    private EasyExoPlayer(Context context) {
        player = new ExoPlayer.Builder(context).build();
        mediaSessionCompat = new MediaSessionCompat(context, "EasyExoPlayer");
        new MediaSessionConnector(mediaSessionCompat).setPlayer(player);
        mediaSessionCompat.setActive(true);
        // Player events can also come through the session, not only the click handlers here, so
        // the views and Constant are refreshed from this listener.
        player.addListener(new Player.Listener() {
            @Override
            public void onEvents(Player player, Player.Events events) {
                Constant.CURRENT_WINDOW_INDEX = player.getCurrentMediaItemIndex();
                Constant.IS_PLAYING = player.getPlayWhenReady();
                if (playPauseUpdater != null) playPauseUpdater.run();
                // Rerunning the refresh also restarts its 500 ms polling when playback resumes,
                // because it only reposts itself while isPlaying is true.
                if (controlUpdater != null) controlUpdater.run();
            }
        });
    }

    /**
     * Not synchronized, so it expects calls from one thread; the context is used only on the first
     * call and ignored afterwards.
     */
    public static EasyExoPlayer getInstance(Context context) {
        if (instance == null) {
            instance = new EasyExoPlayer(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Sets the tracks, whose uris are asset paths, as the playlist and prepares it.
     */
    public void mediaSourceListAssetFile(List<AudioData> list, boolean playWhenReady) {
        List<MediaItem> items = new ArrayList<>();
        for (AudioData audioData : list) {
            items.add(new MediaItem.Builder()
                    .setUri("asset:///" + audioData.getUri())
                    .setMediaId(audioData.getMediaId())
                    .build());
        }
        // Replaces any earlier playlist; prepare must follow for the player to leave the idle
        // state.
        player.setMediaItems(items);
        player.setPlayWhenReady(playWhenReady);
        player.prepare();
    }

    /**
     * Starts the item at index from position 0; after stop the player stays idle and does not play
     * until mediaSourceListAssetFile prepares it again.
     */
    public void play(int index) {
        player.seekTo(index, 0);
        player.setPlayWhenReady(true);
    }

    public void stop() {
        player.stop();
    }

    public ExoPlayer getPlayer() {
        return player;
    }

    public MediaSessionCompat getMediaSessionCompat() {
        return mediaSessionCompat;
    }

    public int getAudioSessionId() {
        return player.getAudioSessionId();
    }

    /**
     * Run once right away so the icon shows the current state before any event arrives.
     */
    public void createMediaControl(ImageButton buttonPlayPause) {
        playPauseUpdater = playPause(buttonPlayPause);
        playPauseUpdater.run();
    }

    public void createMediaControl(SeekBar seekBar, ImageButton buttonPlay, ImageButton buttonPrev,
                                   ImageButton buttonNext, ImageButton buttonRepeat,
                                   ImageButton buttonShuffle, TextView textViewCurrentTime,
                                   TextView textViewEndTime) {
        Runnable updatePlay = playPause(buttonPlay);
        buttonPrev.setOnClickListener(v -> player.seekToPreviousMediaItem());
        buttonNext.setOnClickListener(v -> player.seekToNextMediaItem());
        // Modes 0, 1 and 2 match the three icons, so the modulo cycles OFF to ONE to ALL and back:
        // ALL is 2, and (2 + 1) % 3 is 0.
        buttonRepeat.setOnClickListener(v -> player.setRepeatMode((player.getRepeatMode() + 1) % REPEAT_ICONS.length));
        buttonShuffle.setOnClickListener(v ->
                player.setShuffleModeEnabled(!player.getShuffleModeEnabled()));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // setProgress in the refresh also calls this, with fromUser false; the check keeps
                // those calls from seeking the player to where it already is. Progress is in
                // milliseconds because the maximum is set to the duration.
                if (fromUser) player.seekTo(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Cancels the previous refresh's pending post so it stops updating the views it was built
        // for.
        handler.removeCallbacks(controlUpdater);
        controlUpdater = new Runnable() {
            @Override
            public void run() {
                updatePlay.run();
                // getDuration returns a negative unset value until the length is known; it is
                // clamped to 0 so the bar and end time show 0.
                long duration = Math.max(player.getDuration(), 0);
                long position = player.getCurrentPosition();
                seekBar.setMax((int) duration);
                seekBar.setProgress((int) position);
                textViewCurrentTime.setText(time(position));
                textViewEndTime.setText(time(duration));
                buttonRepeat.setImageResource(REPEAT_ICONS[player.getRepeatMode()]);
                buttonShuffle.setImageResource(player.getShuffleModeEnabled()
                        ? R.drawable.exo_controls_shuffle_on : R.drawable.exo_controls_shuffle_off);
                // Follows the position twice a second while playing.
                handler.removeCallbacks(this);
                if (player.isPlaying()) handler.postDelayed(this, 500);
            }
        };
        controlUpdater.run();
    }

    private static String time(long ms) {
        // Minutes then zero-padded seconds, with minutes not wrapped into hours: 125000 ms gives
        // 2:05 and 3725000 ms gives 62:05.
        return String.format("%d:%02d", ms / 60000, ms / 1000 % 60);
    }

    /**
     * The click toggles playWhenReady and the returned runnable sets the icon from it, so the
     * pause icon shows whenever play is requested, even while buffering.
     */
    private Runnable playPause(ImageButton button) {
        button.setOnClickListener(v -> player.setPlayWhenReady(!player.getPlayWhenReady()));
        return () -> button.setImageResource(player.getPlayWhenReady()
                ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }
}
