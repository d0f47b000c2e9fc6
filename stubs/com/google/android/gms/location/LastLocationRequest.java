package com.google.android.gms.location;

/**
 * Stand-in for Play services' LastLocationRequest. Fixes come from the GPS provider, so every
 * granularity is fine here.
 */
public final class LastLocationRequest {
    private final long mMaxUpdateAgeMillis;

    private LastLocationRequest(long maxUpdateAgeMillis) {
        mMaxUpdateAgeMillis = maxUpdateAgeMillis;
    }

    public long getMaxUpdateAgeMillis() {return mMaxUpdateAgeMillis;}

    public static final class Builder {
        private long mMaxUpdateAgeMillis = Long.MAX_VALUE;

        public Builder setMaxUpdateAgeMillis(long maxUpdateAgeMillis) {
            mMaxUpdateAgeMillis = maxUpdateAgeMillis;
            return this;
        }

        public Builder setGranularity(int granularity) {
            return this;
        }

        public LastLocationRequest build() {
            return new LastLocationRequest(mMaxUpdateAgeMillis);
        }
    }
}
