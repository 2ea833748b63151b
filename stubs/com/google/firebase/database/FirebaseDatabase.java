/*
 * Stand-in for the hosted database client, which no registry here serves. It serves a JSON tree
 * read from the file that the system property "database.file" names (default
 * stubs/database.json), read anew on each getInstance().
 */
package com.google.firebase.database;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public class FirebaseDatabase {

    private final Object root;

    private FirebaseDatabase(Object root) {
        this.root = root;
    }

    /**
     * An unreadable file serves an empty tree.
     */
    public static FirebaseDatabase getInstance() {
        String path = System.getProperty("database.file", "stubs/database.json");
        try {
            return new FirebaseDatabase(new JSONObject(new String(Files.readAllBytes(Paths.get(path)), "UTF-8")));
        } catch (IOException | JSONException e) {
            return new FirebaseDatabase(new JSONObject());
        }
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(root);
    }
}
