/*
 * Process-wide cache of admin reference data: country-to-state, state-to-city and area lists,
 * vehicle makes per type, business types and config entries, plus two DynamoDB paging keys. Every
 * field is static, so the instance from getInstance and the static getters all reach the same
 * collections. Callers fill the cache by changing the returned maps and lists in place.
 */
package com.brivofen.vehiclo.db.utils;

import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.brivofen.vehiclo.db.model.BusinessType;
import com.brivofen.vehiclo.db.model.CountryStateMap;
import com.brivofen.vehiclo.db.model.StateCityAreaMap;
import com.brivofen.vehiclo.db.model.StateCityMap;
import com.brivofen.vehiclo.db.model.VehicleMake;
import com.brivofen.vehiclo.db.model.VehicloConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class VehicloAdminMaps {
    /**
     * Each key maps to a list; ConcurrentHashMap rejects null keys and values, so a null list must
     * never be put here.
     */
    private static ConcurrentHashMap<String, List<CountryStateMap>> mCountryStateMap = new ConcurrentHashMap<>();
    private static ConcurrentHashMap<String, List<StateCityMap>> mStateCityMap = new ConcurrentHashMap<>();
    private static ConcurrentHashMap<String, List<StateCityAreaMap>> mAreaMap = new ConcurrentHashMap<>();
    private static ConcurrentHashMap<String, List<VehicleMake>> mVehicleTypeMakeMap = new ConcurrentHashMap<>();
    /**
     * A plain ArrayList handed out as-is by the static getter, so changes made by any caller are
     * visible to all others.
     */
    private static List<BusinessType> mBusinessTypeList = new ArrayList<>();
    private static List<VehicloConfig> mConfigList = new ArrayList<>();

    public static List<VehicloConfig> getmConfigList() {
        return mConfigList;
    }

    /**
     * Created lazily by getInstance and never reset afterwards.
     */
    private static VehicloAdminMaps mVehicloAdminData = null;
    /**
     * Resume keys read and written through the instance accessors below; each stays null until
     * set.
     */
    private static Map<String, AttributeValue> scaLastEvaluatedKey = null;
    private static Map<String, AttributeValue> scLastEvaluatedKey = null;

    public Map<String, AttributeValue> getScaLastEvaluatedKey() {
        return scaLastEvaluatedKey;
    }

    /**
     * Although this is an instance method, it writes the static field, so the new value is seen
     * through every reference.
     */
    public void setScaLastEvaluatedKey(Map<String, AttributeValue> scaLastEvaluatedKey) {
        VehicloAdminMaps.scaLastEvaluatedKey = scaLastEvaluatedKey;
    }

    public Map<String, AttributeValue> getScLastEvaluatedKey() {
        return scLastEvaluatedKey;
    }

    public void setScLastEvaluatedKey(Map<String, AttributeValue> scLastEvaluatedKey) {
        VehicloAdminMaps.scLastEvaluatedKey = scLastEvaluatedKey;
    }

    public ConcurrentHashMap<String, List<CountryStateMap>> getmCountryStateMap() {
        return mCountryStateMap;
    }

    public ConcurrentHashMap<String, List<StateCityMap>> getmStateCityMap() {
        return mStateCityMap;
    }

    public ConcurrentHashMap<String, List<StateCityAreaMap>> getmAreaMap() {
        return mAreaMap;
    }

    public ConcurrentHashMap<String, List<VehicleMake>> getmVehicleTypeMakeMap() {
        return mVehicleTypeMakeMap;
    }

    public static List<BusinessType> getmBusinessTypeList() {
        return mBusinessTypeList;
    }

    private VehicloAdminMaps() {
    }

    /**
     * Creates the instance on the first call and returns that same one afterwards; the instance
     * holds no state of its own, so all data lives in the static fields.
     */
    public static VehicloAdminMaps getInstance() {
        if (mVehicloAdminData != null) {
            return mVehicloAdminData;
        } else {
            mVehicloAdminData = new VehicloAdminMaps();
            return mVehicloAdminData;
        }
    }
}
