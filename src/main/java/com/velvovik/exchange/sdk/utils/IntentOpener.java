/*
 * Opens URIs with ACTION_VIEW intents from a stored Context. It prefers the first installed
 * package in the SDK's browser config list and otherwise uses the system's default handler. It can
 * also launch the SDK's CASXBrowserActivity. Start failures are logged and returned as false
 * rather than thrown.
 */
package com.velvovik.exchange.sdk.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.velvovik.exchange.sdk.ExchangeSdk;
import com.velvovik.exchange.sdk.utils.browser.CASXBrowserActivity;

import java.util.Iterator;
import java.util.List;

public class IntentOpener {

    private static final String logTag = "zd";
    private final Context context;

    public IntentOpener(Context context) {
        this.context = context;
    }

    Intent createViewIntent(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);
        // NEW_TASK lets startActivity work from a non-Activity Context, which would otherwise
        // throw.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    boolean startIntent(Intent intent) {
        try {
            context.startActivity(intent);
            return true;
        } catch (RuntimeException e) {
            Logger.error(logTag, e.getMessage());
        }
        return false;
    }

    Intent findBrowserIntent(Uri uri) {
        Intent browserIntent = null;
        // The config list order sets priority: the loop stops at the first package that can handle
        // the intent, and blank entries are skipped.
        for (Iterator iterator = ExchangeSdk.getBrowserConfig().getItems().listIterator(); iterator.hasNext() && browserIntent == null; ) {
            String browser = (String) iterator.next();
            if (!TextUtils.isEmpty(browser.trim())) {
                Intent intent = this.createViewIntent(uri);
                intent.setPackage(browser);
                if (this.isResolvable(intent)) {
                    browserIntent = intent;
                }
            }
        }
        return browserIntent;
    }

    public boolean openUri(Uri uri) {
        if (ExchangeSdk.getBrowserConfig().hasItems()) {
            Intent browserIntent = findBrowserIntent(uri);
            // If no configured browser is installed, the system handler is used; if the chosen
            // browser fails to start, the result is false and no fallback is tried.
            if (browserIntent == null) return openWithSystemIntent(uri);
            return startIntent(browserIntent);
        } else {
            return openWithSystemIntent(uri);
        }
    }

    public boolean openInBrowserActivity(Uri uri) {
        try {
            Intent intent = CASXBrowserActivity.createIntent(this.context, uri.toString());
            // As for view intents: a banner's context is the application, not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.context.startActivity(intent);
        } catch (RuntimeException e) {
            Logger.error(logTag, e.getMessage());
            return false;
        }

        return true;
    }

    public boolean openWithSystemIntent(Uri uri) {
        Intent intent = createViewIntent(uri);
        return startIntent(intent);
    }

    public boolean isResolvable(Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> resolveInfos;
        // API 33 and later take the ResolveInfoFlags overload, and older versions take the
        // int-flag one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // MATCH_DEFAULT_ONLY keeps only activities in CATEGORY_DEFAULT, which are the ones an
            // implicit startActivity can reach.
            resolveInfos = packageManager.queryIntentActivities(intent, PackageManager.ResolveInfoFlags.of(PackageManager.MATCH_DEFAULT_ONLY));
        } else {
            resolveInfos = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        }
        return !resolveInfos.isEmpty();
    }

    public boolean canOpenUri(Uri uri) {
        if (uri == null) {
            // A null URI is reported as unopenable without querying the package manager.
            return false;
        } else {
            Intent intent = createViewIntent(uri);
            return isResolvable(intent);
        }
    }
}
