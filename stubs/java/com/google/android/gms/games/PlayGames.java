// Stand-in for Play Games Services v2 (not served to this build): the members the app calls, answering
// as a device without Play Games does: never authenticated, sign-in refused, achievements unavailable.
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Intent;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class PlayGames {
    private PlayGames() {
    }

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return new GamesSignInClient() {
            @Override
            public Task<AuthenticationResult> isAuthenticated() {
                return Tasks.forResult(new AuthenticationResult(false));
            }

            @Override
            public Task<AuthenticationResult> signIn() {
                return Tasks.forException(indisponible());
            }
        };
    }

    public static AchievementsClient getAchievementsClient(Activity activity) {
        return new AchievementsClient() {
            @Override
            public Task<Void> unlockImmediate(String id) {
                return Tasks.forException(indisponible());
            }

            @Override
            public Task<Intent> getAchievementsPreviewIntentPortrait() {
                return Tasks.forException(indisponible());
            }

            @Override
            public Task<Intent> getAchievementsPreviewIntentLandscape() {
                return Tasks.forException(indisponible());
            }
        };
    }

    /** The failure a Play Games call gives when no player is signed in. */
    static ApiException indisponible() {
        return new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED, "Play Games n'est pas disponible sur cet appareil"));
    }
}
