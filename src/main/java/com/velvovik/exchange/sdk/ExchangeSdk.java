/*
 * Static holder of the SDK's shared services. init builds the API client, pending-ad store,
 * browser package list, viewability bridge and device info from the Application, and every getter
 * for them returns null until it has run. Targeting and privacy come from mediation: targeting is
 * a public field assigned from outside, and userPrivacy is one instance created with the class.
 */
package com.velvovik.exchange.sdk;

import android.app.Application;

import com.velvovik.adapters.exchange.R;
import com.velvovik.exchange.sdk.api.ApiClient;
import com.velvovik.exchange.sdk.browser.BrowserPackages;
import com.velvovik.exchange.sdk.viewability.OmidSdkBridge;
import com.velvovik.exchange.sdk.viewability.ViewabilityAssets;
import com.velvovik.exchange.sdk.viewability.baseom.OmidAdapter;
import com.velvovik.exchange.sdk.vpaid.PendingAdStore;
import com.velvovik.exchange.sdk.vpaid.enums.VolumeMode;
import com.velvovik.exchange.sdk.vpaid.utils.VpaidUtils;
import com.velvovik.mediation.MediationTargeting;
import com.cleversolutions.ads.android.CAS;

public abstract class ExchangeSdk {

    public static MediationTargeting targeting;
    private static final UserPrivacy userPrivacy = new UserPrivacy();

    public static UserPrivacy getUserPrivacy() {
        return userPrivacy;
    }

    public static boolean isCoppaApplied() {
        return getUserPrivacy().isCoppaApplied();
    }

    private static PendingAdStore vpaidHandler;

    private static BrowserPackages browserConfig;

    public static BrowserPackages getBrowserConfig() {
        return browserConfig;
    }

    private static DeviceInfo deviceInfo;

    public static DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    /**
     * unsetValue is the sentinel -1 returned by getUnsetValue.
     */
    private static Integer unsetValue = -1;
    private static Integer skipIconRes = R.mipmap.skip;
    private static Integer defaultValue = unsetValue;

    public static Integer getUnsetValue() {
        return unsetValue;
    }

    public static Integer getSkipIconRes() {
        return skipIconRes;
    }

    public static synchronized PendingAdStore getVpaidHandler() {
        return vpaidHandler;
    }

    /**
     * Maps the mediation-wide muted-ad-sounds setting to MUTED, and anything else to DEFAULT.
     */
    public static VolumeMode getAdSoundMode() {
        return CAS.settings.getMutedAdSounds() ? VolumeMode.MUTED : VolumeMode.DEFAULT;
    }

    private static OmidSdkBridge viewability;

    public static OmidAdapter getViewability() {
        return viewability;
    }

    private static String packageName;

    private static ApiClient api;

    public static ApiClient getApi() {
        return api;
    }

    /**
     * ViewabilityAssets receives the application before the viewability bridge is constructed.
     * Calling init again replaces every service except deviceInfo, which is created only once.
     */
    public static void init(Application app) {
        ViewabilityAssets.setApplication(app);
        packageName = app.getPackageName();
        api = new ApiClient(app);
        VpaidUtils.init(app.getApplicationContext());
        vpaidHandler = new PendingAdStore();
        browserConfig = new BrowserPackages();
        viewability = new OmidSdkBridge(app);
        if (deviceInfo == null) deviceInfo = new DeviceInfo(app.getApplicationContext());
    }
}
