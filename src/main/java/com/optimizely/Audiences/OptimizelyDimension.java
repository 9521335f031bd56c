package com.optimizely.Audiences;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.optimizely.Core.OptimizelySegmentsManager;
import com.optimizely.JSON.OptimizelyCustomDimension;
import com.optimizely.JSON.OptimizelySegment;

/**
 * The object that represents dimensions (AKA "tags", "segments") in Optimizely.
 * They are an important part of targeting for audiences and this class
 * exists to allow SDK users to gain insight into already assigned values of the dimensions.
 */
public class OptimizelyDimension {

    /**
     * API name of the dimension.
     */
    @Nullable
    private String dimensionAPIName;

    /**
     * Label of the dimension.
     */
    @Deprecated
    @Nullable
    private String dimensionDescription;

    /**
     * Native Optimizely ID.
     */
    @NonNull
    private String dimensionId;

    /**
     * Name of the dimension.
     */
    @Deprecated
    @NonNull
    private String dimensionName;

    /**
     * Value of the dimension.
     */
    @NonNull
    private String dimensionValue;

    /**
     * ID of the segment to which the dimension belongs.
     */
    @NonNull
    private String segmentId;


    /**
     * Copy constructor.
     * @param copy {@link OptimizelyDimension} instance to be copied.
     */
    OptimizelyDimension(OptimizelyDimension copy) {
        // Only these four fields are carried over; description and name are not passed on. The
        // copy keeps its own value field, so calling setDimensionValue on it leaves the source
        // unchanged.
        this(copy.getDimensionAPIName(), copy.getDimensionId(), copy.getDimensionValue(), copy.getSegmentId());
    }

    /**
     * Constructor.
     * @param customDimension a JSON-parsed substructure from datafile.
     */
    OptimizelyDimension(@NonNull OptimizelyCustomDimension customDimension) {
        // Custom dimensions start with no value. The datafile key becomes the API name, and the
        // datafile id is kept as given.
        this(customDimension.getKey(), customDimension.getId(), null, customDimension.getSegmentId());
    }

    /**
     * Constructor.
     * @param segment a JSON-parsed substructure from datafile.
     */
    OptimizelyDimension(@NonNull OptimizelySegment segment, OptimizelySegmentsManager segmentsManager) {
        // Segment-backed dimensions get an ID prefixed with "segment-", while the bare ID stays in
        // segmentId. For example, segment "42" yields ID "segment-42". The value is read once
        // here, so later changes in the segments manager are not reflected.
        this(segment.getApiName(), "segment-" + segment.getSegmentId(),
                segmentsManager.getSegmentValue(segment.getApiName()), segment.getSegmentId());
    }

    /**
     * No null checks run here; the annotations only guide tooling.
     */
    OptimizelyDimension(@Nullable String dimensionAPIName, @NonNull String dimensionId,
                        @Nullable String dimensionValue, @NonNull String segmentId) {
        this.dimensionAPIName = dimensionAPIName;
        this.dimensionId = dimensionId;
        this.dimensionValue = dimensionValue;
        this.segmentId = segmentId;
    }

    /**
     * Get the API name of the dimension.
     * @return a {@code String}, the name of the dimension.
     */
    @Nullable
    public String getDimensionAPIName() {
        return dimensionAPIName;
    }

    /**
     * Get the label of the dimension. Use is deprecated. Always returns null.
     * @return always returns {@code null}, deprecated to be removed.
     */
    @Deprecated
    @Nullable
    public String getDimensionDescription() {
        return dimensionDescription;
    }

    /**
     * Get the ID of the dimension.
     * @return a {@code String}, the ID of the dimension.
     */
    @NonNull
    public String getDimensionId() {
        return dimensionId;
    }

    /**
     * Get the name of the dimension. Use is deprecated. The name is never assigned.
     * @return the unassigned name, deprecated to be removed.
     */
    @Deprecated
    @NonNull
    public String getDimensionName() {
        return dimensionName;
    }

    /**
     * Get the value of the dimension. For custom dimensions, the value is null unless it was explicitly
     * set in the app. For segments, the value is the one known to the segments manager.
     * @return an {@code String}, the value of this dimension. Could be {@code null}.
     */
    @Nullable
    public String getDimensionValue() {
        return dimensionValue;
    }

    /**
     * Get the ID of the segment to which this dimension belongs.
     * @return a {@code String}, the said segment ID.
     */
    @NonNull
    public String getSegmentId() {
        return segmentId;
    }

    /**
     * This is package-private, so only code in this package can change the value. Passing null
     * clears it.
     */
    void setDimensionValue(@Nullable String valueToSet) {
        this.dimensionValue = valueToSet;
    }

    /**
     * Print all the properties of the dimension.
     * @return a {@code String} representation of the dimension's properties.
     */
    @Override
    public String toString() {
        // This uses a literal \n separator and leaves out the deprecated description and name.
        return String.format("Dimension Id: %s\nDimension API Name: %s\nDimension Value: %s\nSegment Id: %s",
                getDimensionId(), getDimensionAPIName(), getDimensionValue(), getSegmentId());
    }
}
