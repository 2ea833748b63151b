/*
 * Stand-in for the hosted database client: a read that failed. The stand-in never fails one.
 */
package com.google.firebase.database;

public class DatabaseError {
}
