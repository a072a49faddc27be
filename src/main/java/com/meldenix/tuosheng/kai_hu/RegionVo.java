/*
 * Carries one region as a string id and a display name, with plain getters and setters and no
 * other logic.
 */
package com.meldenix.tuosheng.kai_hu;

/**
 * 地区
 */
public class RegionVo {

    private String regionId;
    private String regionName;

    public String getRegionId() {
        return regionId;
    }

    public void setRegionId(String regionId) {
        this.regionId = regionId;
    }

    public String getRegionName() {
        return regionName;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }
}
