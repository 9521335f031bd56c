// Stand-in for the Uplynk player SDK (not served): the asset information that comes with
// UplynkMetadata (ad flag, slice length in seconds, thumbnail prefix, ratings; -1 when unrated).
package com.uplynk.media;

public class UplynkAssetInfo {
    private final String asset;
    private final boolean ad;
    private final double sliceDuration;
    private final String thumbPrefix;
    private final int movieRating;
    private final int tvRating;
    private final int ratingFlags;

    public UplynkAssetInfo(String asset, boolean ad, double sliceDuration, String thumbPrefix,
                           int movieRating, int tvRating, int ratingFlags) {
        this.asset = asset;
        this.ad = ad;
        this.sliceDuration = sliceDuration;
        this.thumbPrefix = thumbPrefix;
        this.movieRating = movieRating;
        this.tvRating = tvRating;
        this.ratingFlags = ratingFlags;
    }

    public String getAsset() {
        return asset;
    }

    public boolean isAd() {
        return ad;
    }

    public double getSliceDuration() {
        return sliceDuration;
    }

    public String getThumbPrefix() {
        return thumbPrefix;
    }

    public int getMovieRating() {
        return movieRating;
    }

    public int getTvRating() {
        return tvRating;
    }

    public int getRatingFlags() {
        return ratingFlags;
    }
}
