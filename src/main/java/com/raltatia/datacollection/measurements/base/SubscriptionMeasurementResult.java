/*
 * Gathers SIM subscription data once at construction and writes it as one row. The constructor
 * asks the SubscriptionRepository for a SubscriptionManagerWrapper, counts the active
 * subscriptions and lists each one's MCC plus MNC. On API 22 and above it also fetches the active
 * subscription, whose details feed most columns. fillContentValues maps each SaveableField to a
 * value by ordinal. It reads the static SubscriptionManager defaults at write time to flag whether
 * the stored subscription is the default, voice, data or SMS one.
 */
package com.raltatia.datacollection.measurements.base;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.os.Build;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.raltatia.sdk.current.common.schedules.ScheduleManagerEvents;

import sdk.collection.core.common.device.DeviceSdk;
import sdk.collection.core.common.device.measurement.result.MeasurementResult;
import sdk.collection.core.common.device.model.DbField;
import sdk.collection.core.common.device.model.SubscriptionDetails;
import sdk.collection.core.common.device.model.SubscriptionManagerWrapper;
import sdk.collection.core.common.device.model.SubscriptionRepository;
import sdk.collection.legacy.permissions.PermissionChecker;
import sdk.support.android.common.data.values.ContentValuesUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubscriptionMeasurementResult implements MeasurementResult {

    /**
     * Constant order matters. fillContentValues switches on ordinal, so inserting or moving a
     * constant shifts every later column onto another column's value.
     */
    public enum SaveableField implements DbField {
        SB_ACTIVE_COUNT(3000000, Integer.class),
        SB_MCCMNC_LIST(3000000, JSONObject.class),
        SB_ID(3021000, Integer.class),
        SB_IS_DEFAULT_SIM(3021000, Boolean.class),
        SB_IS_VOICE_SIM(3021000, Boolean.class),
        SB_IS_DATA_SIM(3021000, Boolean.class),
        SB_IS_SMS_SIM(3021000, Boolean.class),
        SB_DATA_ROAMING(3021000, Integer.class),
        SB_CARRIER_NAME(3021000, String.class),
        SB_DISPLAY_NAME(3021000, String.class),
        SB_NETWORK_ID(3021000, String.class),
        SB_SLOT_INDEX(3021000, Integer.class),
        SB_CARD_ID(3054000, Integer.class),
        SB_IS_EMBEDDED(3056000, Boolean.class),
        SB_ACTIVE_DATA_ID(3076000, Integer.class);

        public final Class type;
        public final int version;

        SaveableField(int version, Class type) {
            this.version = version;
            this.type = type;
        }

        @Override
        public Class getType() {
            return this.type;
        }

        @Override
        public int getVersionAdded() {
            return this.version;
        }

        @Override
        public String getName() {
            return name();
        }
    }

    /**
     * Null below API 22 or when the repository returns no active subscription. Every detail column
     * then gets null.
     */
    public SubscriptionDetails subscriptionInfo;

    /**
     * Boxed so it can be null. The four default-SIM columns need it non-null before they compare
     * anything.
     */
    public Integer subscriptionId;
    public int activeCount;
    /**
     * JSON array text of MCC+MNC strings. It stays null when there is no wrapper, phone-state
     * permission is missing, or the subscription list is empty.
     */
    public String mccmncList;

    /**
     * Throws a NullPointerException through throw null when DeviceSdk has no instance; otherwise
     * it compares the running API level with 24.
     */
    public static boolean isSdkAtLeast24() {
        if (DeviceSdk.getInstance() == null) {
            throw null;
        }
        return Build.VERSION.SDK_INT >= 24;
    }

    @SuppressLint({"NewApi"})
    public SubscriptionMeasurementResult(SubscriptionRepository subscriptionUtils, TelephonyManager telephonyManager) {
        Context context = ContentValuesUtils.appContext;
        SubscriptionManagerWrapper subscriptionManager = subscriptionUtils.getSubscriptionManager(context);
        // Needs both a wrapper and phone-state permission; without either, activeCount stays 0 and
        // mccmncList stays null.
        if (subscriptionManager != null && PermissionChecker.Holder.INSTANCE.hasPhoneStatePermission()) {
            // The wrapper's own checker is asked again. When it denies permission, the count is 0
            // and getActiveSubscriptionInfoCount is not called.
            activeCount = !((PermissionChecker) subscriptionManager.permissionChecker).hasPhoneStatePermission() ? 0 : subscriptionManager.manager.getActiveSubscriptionInfoCount();
            List<SubscriptionDetails> list = subscriptionManager.getSubscriptions();
            ArrayList arrayList = new ArrayList();
            for (SubscriptionDetails subscriptionInfo : list) {
                // Each entry is mcc followed by mnc as text: mcc 310 and mnc 260 give "310260".
                // Two subscriptions turn into text like ["310260","23415"] after the JSONArray
                // conversion.
                arrayList.add(String.valueOf(subscriptionInfo.mcc) + subscriptionInfo.mnc);
            }
            // An empty list leaves mccmncList null instead of storing "[]".
            if (arrayList.size() > 0) {
                mccmncList = new JSONArray(arrayList).toString();
            }
        }
        if (DeviceSdk.getInstance() == null) {
            throw null;
        }
        // The active-subscription lookup only runs on API 22 and above, so on older releases
        // subscriptionInfo and subscriptionId stay null.
        if (Build.VERSION.SDK_INT >= 22) {
            SubscriptionDetails activeSubscription = subscriptionUtils.getActiveSubscription(context, telephonyManager);
            subscriptionInfo = activeSubscription;
            if (activeSubscription != null) {
                subscriptionId = activeSubscription.subscriptionId;
            }
        }
    }

    @Override
    public ContentValues fillContentValues(ContentValues contentValues) {
        for (SaveableField field : SaveableField.values()) {
            String fieldName = field.getName();
            Object obj = null;
            switch (field.ordinal()) {
                case 0:
                    obj = activeCount;
                    break;
                case 1:
                    String str = mccmncList;
                    // A missing list is written as an empty string, so this column always gets a
                    // non-null value.
                    if (str == null) {
                        str = "";
                    }
                    obj = str;
                    break;
                case 2:
                    obj = subscriptionId;
                    break;
                case 3:
                    // Compares the stored id with the platform default at write time, not at
                    // construction. For example, default id 2 with subscriptionId 2 gives true,
                    // and default id 1 gives false. Below API 24, or with no id, the column is
                    // null.
                    if (isSdkAtLeast24() && subscriptionId != null) {
                        obj = Boolean.valueOf(SubscriptionManager.getDefaultSubscriptionId() == subscriptionId.intValue());
                        break;
                    }
                    break;
                case 4:
                    if (isSdkAtLeast24() && subscriptionId != null) {
                        obj = Boolean.valueOf(SubscriptionManager.getDefaultVoiceSubscriptionId() == subscriptionId.intValue());
                        break;
                    }
                    break;
                case 5:
                    if (isSdkAtLeast24() && subscriptionId != null) {
                        obj = Boolean.valueOf(SubscriptionManager.getDefaultDataSubscriptionId() == subscriptionId.intValue());
                        break;
                    }
                    break;
                case 6:
                    if (isSdkAtLeast24() && subscriptionId != null) {
                        obj = Boolean.valueOf(SubscriptionManager.getDefaultSmsSubscriptionId() == subscriptionId.intValue());
                        break;
                    }
                    break;
                case 7: {
                    SubscriptionDetails info = subscriptionInfo;
                    if (info != null) {
                        obj = info.dataRoaming;
                        break;
                    }
                    break;
                }
                case 8: {
                    SubscriptionDetails info = subscriptionInfo;
                    if (info != null) {
                        obj = info.carrierName;
                        break;
                    }
                    break;
                }
                case 9: {
                    SubscriptionDetails info = subscriptionInfo;
                    if (info != null) {
                        obj = info.displayName;
                        break;
                    }
                    break;
                }
                case 10:
                    if (subscriptionInfo != null) {
                        // Uses the same mcc+mnc concatenation as the list, but only for the active
                        // subscription.
                        obj = "" + subscriptionInfo.mcc + subscriptionInfo.mnc;
                        break;
                    }
                    break;
                case 11: {
                    SubscriptionDetails info = subscriptionInfo;
                    if (info != null) {
                        obj = info.slotIndex;
                        break;
                    }
                    break;
                }
                case 12: {
                    SubscriptionDetails info = subscriptionInfo;
                    if (info != null) {
                        obj = info.cardId;
                        break;
                    }
                    break;
                }
                case 13: {
                    SubscriptionDetails info = subscriptionInfo;
                    if (info != null) {
                        obj = info.isEmbedded;
                        break;
                    }
                    break;
                }
                case 14: {
                    SubscriptionDetails info = subscriptionInfo;
                    if (info != null) {
                        obj = info.activeDataId;
                        break;
                    }
                    break;
                }
            }
            ContentValuesUtils.putValue(contentValues, fieldName, obj);
        }
        return contentValues;
    }

    @Override
    public ScheduleManagerEvents getScheduleEvent() {
        return ScheduleManagerEvents.EMPTY;
    }
}
