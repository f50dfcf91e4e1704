// Stand-in for Play Games Services v2 (not served to this build): the members the app calls, answering
// as a device without Play Games does.
package com.google.android.gms.games;

import android.content.Context;

/** Stand-in: there is nothing to set up on a device without Play Games. */
public final class PlayGamesSdk {
    private PlayGamesSdk() {
    }

    public static void initialize(Context context) {
    }
}
