/*
 * Builds the media notification for a service from the player and a list of AudioData, read at the
 * player's current item index, and keeps the service in the foreground while the notification is
 * ongoing. All state is static, so one notification exists at a time: createNotificationController
 * first calls remove, which detaches the old manager and its listener before a new one is built. A
 * single shared listener forwards media item transitions and play-when-ready changes to whatever
 * OnUpdateUI is registered. setOnUpdateUI can be called before or after the controller is created.
 */
package com.torvoto.exoplayer.util;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.graphics.Bitmap;
import android.support.v4.media.session.MediaSessionCompat;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerNotificationManager;
import com.torvoto.exoplayer.data.AudioData;
import com.torvoto.tommyjpissamp3offlineterbaik.util.Utils;

import java.util.List;

/**
 * The media notification of the playing service, and the callback that tells the app's screen
 * when the track or the play state changes.
 */
public class NotificationUtils {

    public interface OnUpdateUI {
        void onUpdate(Player player);
    }

    private static final String CHANNEL_ID = "playback";

    private static final int NOTIFICATION_ID = 1;

    private static PlayerNotificationManager playerNotificationManager;

    private static Player currentPlayer;

    private static OnUpdateUI onUpdateUI;

    /**
     * One shared instance, so remove can take off exactly the listener that
     * createNotificationController added.
     */
    private static final Player.Listener listener = new Player.Listener() {
        @Override
        public void onEvents(Player player, Player.Events events) {
            if (onUpdateUI != null && events.containsAny(Player.EVENT_MEDIA_ITEM_TRANSITION,
                    Player.EVENT_PLAY_WHEN_READY_CHANGED)) {
                onUpdateUI.onUpdate(player);
            }
        }
    };

    public static void createNotificationController(Service service, PendingIntent contentIntent,
                                                    Player player, MediaSessionCompat session,
                                                    List<AudioData> list) {
        remove();
        playerNotificationManager = new PlayerNotificationManager.Builder(service, NOTIFICATION_ID, CHANNEL_ID)
                .setChannelNameResourceId(service.getApplicationInfo().labelRes)
                .setMediaDescriptionAdapter(new PlayerNotificationManager.MediaDescriptionAdapter() {
                    @Override
                    public CharSequence getCurrentContentTitle(Player player) {
                        // The list must be in the same order as the player's playlist, since the
                        // player's item index picks the entry here and in the two methods below.
                        return list.get(player.getCurrentMediaItemIndex()).getTitle();
                    }

                    @Override
                    public PendingIntent createCurrentContentIntent(Player player) {
                        return contentIntent;
                    }

                    @Override
                    public CharSequence getCurrentContentText(Player player) {
                        return list.get(player.getCurrentMediaItemIndex()).getSubtitle();
                    }

                    @Override
                    public Bitmap getCurrentLargeIcon(Player player,
                                                      PlayerNotificationManager.BitmapCallback callback) {
                        // Returns the bitmap at once instead of through callback, loading it from
                        // the asset path on each call.
                        return Utils.getBitmapFromAsset(service,
                                list.get(player.getCurrentMediaItemIndex()).getIconUri().toString());
                    }
                })
                .setNotificationListener(new PlayerNotificationManager.NotificationListener() {
                    @Override
                    public void onNotificationPosted(int notificationId, Notification notification,
                                                     boolean ongoing) {
                        // Foreground while it plays; a paused notification may be swiped away.
                        service.startForeground(notificationId, notification);
                        // Passing false leaves the notification posted while the service drops out
                        // of the foreground.
                        if (!ongoing) service.stopForeground(false);
                    }
                })
                .build();
        playerNotificationManager.setMediaSessionToken(session.getSessionToken());
        playerNotificationManager.setPlayer(player);
        // Kept so remove detaches the listener from the same player it was added to.
        currentPlayer = player;
        player.addListener(listener);
    }

    public static void setOnUpdateUI(OnUpdateUI callback) {
        onUpdateUI = callback;
    }

    public static void remove() {
        if (playerNotificationManager != null) {
            // A null player makes the manager take down its notification.
            playerNotificationManager.setPlayer(null);
            currentPlayer.removeListener(listener);
            playerNotificationManager = null;
        }
    }
}
