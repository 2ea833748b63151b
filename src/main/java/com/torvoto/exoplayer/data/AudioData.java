package com.torvoto.exoplayer.data;

import android.net.Uri;

/**
 * One track of a playlist: uri and iconUri are asset paths.
 */
public class AudioData {

    private String uri;

    private String mediaId;

    private String title;

    private String subtitle;

    private String description;

    private Uri iconUri;

    /**
     * flags is the media item's browse flag; the player has no use for it.
     */
    public AudioData(String uri, String mediaId, String title, String subtitle,
                     String description, int flags, String iconUri) {
        this.uri = uri;
        this.mediaId = mediaId;
        this.title = title;
        this.subtitle = subtitle;
        this.description = description;
        this.iconUri = Uri.parse(iconUri);
    }

    public String getUri() {
        return uri;
    }

    public String getMediaId() {
        return mediaId;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getDescription() {
        return description;
    }

    public Uri getIconUri() {
        return iconUri;
    }
}
