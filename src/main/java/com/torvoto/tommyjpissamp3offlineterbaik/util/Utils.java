/*
 * Reads bundled assets: raw text, drawables, bitmaps, and the song catalogue in
 * song/songlist.json. getAudioData parses that JSON into the player's AudioData list, and
 * getSongList turns the same entries into Songs for the list screen, so both follow the JSON
 * array's order. Nothing is cached: every call opens and parses the asset again. Each helper logs
 * an I/O or parse failure and returns a fallback instead of throwing.
 */
package com.torvoto.tommyjpissamp3offlineterbaik.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import com.torvoto.exoplayer.data.AudioData;
import com.torvoto.tommyjpissamp3offlineterbaik.model.Songs;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

    //List audio data
    public static List<AudioData> audioDataList;

    /**
     * Reads the whole asset into one buffer sized by available(). On IOException it returns the
     * empty string, which getAudioData then fails to parse, leaving it with an empty list.
     */
    public static String loadJsonFromAssets(Context context, String filename) {
        String json = "";
        try {
            InputStream is = context.getAssets().open(filename);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, StandardCharsets.UTF_8);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return json;
    }

    /**
     * Returns null when the asset cannot be opened.
     */
    public static Drawable drawableFromAsset(Context context, String path) {
        InputStream ims = null;
        Drawable d = null;
        try {
            ims = context.getAssets().open(path);
            d = Drawable.createFromStream(ims, path);
            ims.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return d;
    }

    /**
     * Returns null when the asset cannot be opened; BitmapFactory also yields null for data it
     * cannot decode.
     */
    public static Bitmap getBitmapFromAsset(Context context, String path) {
        InputStream istr = null;
        Bitmap bitmap = null;
        try {
            istr = context.getAssets().open(path);
            bitmap = BitmapFactory.decodeStream(istr);
            istr.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    //read the json
    public static List<AudioData> getAudioData(Context context) {
        String json = loadJsonFromAssets(context, "song/songlist.json");
        List<AudioData> list = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray jsonArray = jsonObject.getJSONArray("song_list");
            // A JSONException, such as a missing key, ends the whole loop but keeps what was
            // already added: if the third entry lacks "title", the returned list holds only the
            // first two songs.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                AudioData audioData = new AudioData(object.getString("uri"),
                        object.getString("media_id"),
                        object.getString("title"),
                        object.getString("subtitle"),
                        object.getString("description"),
                        1,
                        object.getString("iconUri"));
                list.add(audioData);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    //create song list item
    public static List<Songs> getSongList(Context context) {
        // Element i here comes from element i of getAudioData, so a list position on screen is
        // also the player's window index for that song.
        List<Songs> list = new ArrayList<>();
        List<AudioData> audioData = getAudioData(context);
        for (AudioData audio : audioData) {
            Songs songs = new Songs(audio.getTitle(),
                    audio.getSubtitle(),
                    audio.getDescription(),
                    audio.getIconUri().toString());
            list.add(songs);
        }
        return list;
    }

}
