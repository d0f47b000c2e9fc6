package com.google.android.gms.location;

/**
 * Stand-in for Play services' LocationRequest. Fixes come from the GPS provider, so every
 * priority is high accuracy here.
 */
public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private final long mIntervalMillis;

    private LocationRequest(long intervalMillis) {
        mIntervalMillis = intervalMillis;
    }

    public long getIntervalMillis() {return mIntervalMillis;}

    public static final class Builder {
        private final long mIntervalMillis;

        public Builder(long intervalMillis) {
            mIntervalMillis = intervalMillis;
        }

        public Builder setPriority(int priority) {
            return this;
        }

        public LocationRequest build() {
            return new LocationRequest(mIntervalMillis);
        }
    }
}
