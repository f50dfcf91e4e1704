// Stand-in for Play Games Services v2 (not served to this build): one item of the "achievements" list
// that the achievements preview intents carry, as the app's tab totals read it. The stand-in clients
// never hand one out (a device without Play Games has no achievements to preview).
package com.google.android.gms.games.achievement;

import android.os.Parcel;
import android.os.Parcelable;

public final class GoogleAchievementParcelable implements Parcelable {
    private final int type;
    private final Integer totalSteps;
    private final Integer currentSteps;

    public GoogleAchievementParcelable(int type, Integer totalSteps, Integer currentSteps) {
        this.type = type;
        this.totalSteps = totalSteps;
        this.currentSteps = currentSteps;
    }

    public Achievement toAchievement() {
        return new Achievement() {
            @Override
            public int getType() {
                return type;
            }

            @Override
            public Integer getTotalSteps() {
                return totalSteps;
            }

            @Override
            public Integer getCurrentSteps() {
                return currentSteps;
            }
        };
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(type);
        out.writeValue(totalSteps);
        out.writeValue(currentSteps);
    }

    public static final Creator<GoogleAchievementParcelable> CREATOR = new Creator<GoogleAchievementParcelable>() {
        @Override
        public GoogleAchievementParcelable createFromParcel(Parcel in) {
            ClassLoader loader = Integer.class.getClassLoader();
            return new GoogleAchievementParcelable(in.readInt(), (Integer) in.readValue(loader), (Integer) in.readValue(loader));
        }

        @Override
        public GoogleAchievementParcelable[] newArray(int size) {
            return new GoogleAchievementParcelable[size];
        }
    };
}
