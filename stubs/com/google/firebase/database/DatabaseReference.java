/*
 * Stand-in for the hosted database client: a node of the tree that FirebaseDatabase read.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

public class DatabaseReference {

    /**
     * Listeners that are registered; a removed one hears nothing more.
     */
    private static final Set<ValueEventListener> listeners = new HashSet<>();

    private final Object node;

    DatabaseReference(Object node) {
        this.node = node;
    }

    /**
     * A missing child is a reference whose value is null.
     */
    public DatabaseReference child(String name) {
        return new DatabaseReference(node instanceof JSONObject ? ((JSONObject) node).opt(name) : null);
    }

    /**
     * Delivers the node's value once, on the main thread after registration, unless the listener
     * is removed first.
     */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        listeners.add(listener);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listeners.contains(listener)) listener.onDataChange(new DataSnapshot(node));
        });
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        listeners.remove(listener);
    }
}
