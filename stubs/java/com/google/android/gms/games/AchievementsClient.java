// Stand-in for Play Games Services v2 (not served to this build): the achievements client's members the
// app calls; PlayGames.getAchievementsClient answers as a device without Play Games (every task fails).
package com.google.android.gms.games;

import android.content.Intent;
import com.google.android.gms.tasks.Task;

public interface AchievementsClient {
    Task<Void> unlockImmediate(String id);

    /** A preview intent whose extra "achievements" lists GoogleAchievementParcelable items. */
    Task<Intent> getAchievementsPreviewIntentPortrait();

    Task<Intent> getAchievementsPreviewIntentLandscape();
}
