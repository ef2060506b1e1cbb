/*
 * An immutable pair of network name and unit id that MediationManager hands to the mediation
 * callback; callers read the two getters to learn which entry was chosen.
 */
package com.fennera.manager;

/**
 * Stands in for the adapters of other ad networks, whose SDKs this project doesn't hold: it
 * only names the network and unit that the mediation chose. Nothing loads such an ad here, so
 * isAdLoad() and show() answer false.
 */
public class AdapterObject {
    private final String mName;
    private final String mUnitId;

    public AdapterObject(String name, String unitId) {
        mName = name;
        mUnitId = unitId;
    }

    public String getName() {
        return mName;
    }

    public String getUnitId() {
        return mUnitId;
    }

    public boolean isAdLoad() {
        return false;
    }

    public boolean show() {
        return false;
    }
}
