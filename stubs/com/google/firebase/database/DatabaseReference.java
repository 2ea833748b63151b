/*
 * Stand-in for the hosted database client: a node of the tree that FirebaseDatabase read.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class DatabaseReference {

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
     * Delivers the node's value once, on the main thread after registration.
     */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onDataChange(new DataSnapshot(node)));
        return listener;
    }
}
