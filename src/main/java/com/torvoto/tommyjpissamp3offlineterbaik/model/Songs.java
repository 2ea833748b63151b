/*
 * Holds the title, artist and album art asset path shown by one row of the song list, exposed
 * through getters only.
 */
package com.torvoto.tommyjpissamp3offlineterbaik.model;

/**
 * A row of the playlist; albumArt is an asset path.
 */
public class Songs {

    private String title;

    private String artist;

    private String albumArt;

    public Songs(String title, String artist, String description, String albumArt) {
        this.title = title;
        this.artist = artist;
        this.albumArt = albumArt;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbumArt() {
        return albumArt;
    }
}
