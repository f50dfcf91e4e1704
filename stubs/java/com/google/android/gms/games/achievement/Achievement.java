// Stand-in for Play Games Services v2 (not served to this build): an achievement as the app reads it
// (its type and, for an incremental one, its steps).
package com.google.android.gms.games.achievement;

public interface Achievement {
    int TYPE_STANDARD = 0;
    int TYPE_INCREMENTAL = 1;

    int getType();

    /** Null when the achievement has no steps. */
    Integer getTotalSteps();

    Integer getCurrentSteps();
}
