package com.velvovik.exchange.sdk.viewability;

import android.app.Application;
import android.content.res.AssetManager;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Holds and provides access to the OMSDK JavaScript and the ad HTML content.
 *
 */
public abstract class ViewabilityAssets {
    private static volatile Application application;
    private static volatile String omSdkScript;

    private static final String[] omSdkPaths = new String[]{
            "casx_omsdk.js",
            "libs/casx_omsdk.js",
            "cas-exchange/casx_omsdk.js"
    };

    /**
     * Returns the OMSDK JavaScript as a {@link String}.
     * The content is cached after the first load.
     *
     * @return the OMSDK script
     * @throws IllegalStateException if {@link Application} is not initialized
     * @throws RuntimeException      if the script could not be found in any known location
     */
    public static String getOmSdkScript() {
        // Double-checked lock on a volatile field, so the script is read at most once while it is
        // non-empty.
        if (!TextUtils.isEmpty(omSdkScript)) return omSdkScript;
        synchronized (ViewabilityAssets.class) {
            if (!TextUtils.isEmpty(omSdkScript)) return omSdkScript;
            if (application == null) {
                throw new IllegalStateException("Viewability Assets is not initialized");
            }
            AssetManager assetManager = application.getAssets();
            IOException lastException = null;

            for (String path : omSdkPaths) {
                try {
                    // Stores each attempt in the shared field, so an empty result stays there
                    // until a later path succeeds.
                    omSdkScript = readAsset(assetManager, path);
                    if (!TextUtils.isEmpty(omSdkScript)) {
                        return omSdkScript;
                    }
                } catch (IOException e) {
                    // Only the last failure is kept as the cause; earlier IOExceptions are
                    // dropped.
                    lastException = e;
                }
            }

            // The paths in this message are not the ones in omSdkPaths.
            throw new RuntimeException(
                    "Failed to read omsdk.js. Checked paths: libs/omsdk.js, omsdk.js, cas-exchange/omsdk.js, omsdk.js",
                    lastException
            );
        }
    }

    /**
     * Reads and returns the ad HTML content from assets.
     *
     * @return the ad HTML as a {@link String}
     * @throws IOException if the asset cannot be read
     */
    public static String getAdHtml() throws IOException {
        // Throws NullPointerException if setApplication has not been called.
        return readAsset(application.getAssets(), "casx_ad.html");
    }

    /**
     * Reads the content of an asset file as a UTF-8 {@link String}.
     *
     * @param assetManager the {@link AssetManager} to use
     * @param path         the asset path (relative to assets root)
     * @return the contents of the asset file as a {@link String}
     * @throws IOException if an I/O error occurs while reading the file
     */
    public static String readAsset(AssetManager assetManager, String path) throws IOException {
        try (InputStream is = assetManager.open(path);
             ByteArrayOutputStream baos = new ByteArrayOutputStream(4096)) {

            byte[] buffer = new byte[4096];
            int r;
            while ((r = is.read(buffer)) != -1) {
                baos.write(buffer, 0, r);
            }
            // Decodes only after all bytes are read, so a multi-byte UTF-8 character split across
            // buffers stays intact.
            return baos.toString(StandardCharsets.UTF_8.name());
        }
    }

    /**
     * Initializes the viewability assets with the given {@link Application}.
     *
     * @param application the application to associate with
     */
    public static void setApplication(Application application) {
        ViewabilityAssets.application = application;
    }
}
