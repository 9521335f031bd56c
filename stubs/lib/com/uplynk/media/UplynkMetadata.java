// Stand-in for the Uplynk player SDK (not served): the Uplynk segment metadata of the stream
// (asset id, ray, slice number and the asset's information).
package com.uplynk.media;

public class UplynkMetadata {
    private final String assetID;
    private final String ray;
    private final int sliceNumber;
    private final UplynkAssetInfo assetInfo;

    public UplynkMetadata(String assetID, String ray, int sliceNumber, UplynkAssetInfo assetInfo) {
        this.assetID = assetID;
        this.ray = ray;
        this.sliceNumber = sliceNumber;
        this.assetInfo = assetInfo;
    }

    public String getAssetID() {
        return assetID;
    }

    public String getRay() {
        return ray;
    }

    public int getSliceNumber() {
        return sliceNumber;
    }

    public UplynkAssetInfo getAssetInfo() {
        return assetInfo;
    }
}
