// Stand-in for Firebase Realtime Database (not served by any registry reached here): in-process,
// one shared in-memory tree. Only the members the app calls.
package com.google.firebase.database;

/**
 * A failed read. The in-memory tree never fails, so nothing creates one; listeners still name it.
 */
public class DatabaseError {
}
