/*
 * Contract for presenting an interstitial ad: callers load, show, pause and destroy a presenter,
 * and it reports its lifecycle back through a registered Listener.
 */
package com.velvovik.exchange.sdk.interstitial.presenter;

import com.velvovik.exchange.sdk.PlaybackListener;
import com.velvovik.exchange.sdk.VideoStateListener;

public interface AdPresenter {

    void loadAd(PlaybackListener listener);

    void show();

    void pause();

    void setListener(Listener listener);

    void setOptions(VideoStateListener listener);

    void destroy();

    /**
     * Each callback passes along the presenter it concerns.
     */
    interface Listener {

        void onLoaded(AdPresenter presenter);

        void onShown(AdPresenter presenter);

        void onClicked(AdPresenter presenter);

        void onClosed(AdPresenter presenter);

        void onError(AdPresenter presenter);

    }


}
