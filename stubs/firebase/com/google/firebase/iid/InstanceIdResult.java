// Stand-in for Firebase instance id (not served by any registry reached here). Only the members
// the app calls.
package com.google.firebase.iid;

/**
 * The id of this install, and the token that pushes to it are addressed with.
 */
public interface InstanceIdResult {

    String getToken();
}
