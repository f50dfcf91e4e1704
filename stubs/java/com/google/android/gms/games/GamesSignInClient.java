// Stand-in for Play Games Services v2 (not served to this build): the sign-in client's members the app
// calls; PlayGames.getGamesSignInClient answers as a device without Play Games.
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;

public interface GamesSignInClient {
    Task<AuthenticationResult> isAuthenticated();

    Task<AuthenticationResult> signIn();
}
