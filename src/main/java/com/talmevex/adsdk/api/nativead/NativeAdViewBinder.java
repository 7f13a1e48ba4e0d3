/*
 * An immutable set of views that an app hands to a native ad. A Builder collects the container and
 * media view, optional text, icon, close and video-control views, a list of clickable views and a
 * mute preference, and build copies them into a binder. The builder stays usable afterwards, and
 * each build takes its own snapshot, so later builder changes never reach a binder already built.
 */
package com.talmevex.adsdk.api.nativead;

import android.view.View;
import android.widget.TextView;

import com.talmevex.adsdk.api.adview.AdChoiceView;
import com.talmevex.adsdk.api.adview.AdMediaView;
import com.talmevex.adsdk.api.adview.NativeAdView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class NativeAdViewBinder {
    private final AdChoiceView mAdChoiceView;
    private final TextView mAdLabelView;
    private final TextView mCallToActionView;
    private final List<View> mClickableViews;
    private final View mCloseView;
    private final TextView mDescriptionView;
    private final TextView mDomainView;
    private final View mIconView;
    private final AdMediaView mMediaView;
    private final View mMuteView;
    private final NativeAdView mNativeAdView;
    private final View mPlayPauseView;
    private final TextView mTitleView;
    /**
     * Null means no mute choice was made; the value is true or false only once setVideoMuted has
     * been called.
     */
    private final Boolean mVideoMuted;

    private NativeAdViewBinder(Builder builder) {
        this.mNativeAdView = builder.mNativeAdView;
        this.mMediaView = builder.mMediaView;
        this.mAdChoiceView = builder.mAdChoiceView;
        this.mAdLabelView = builder.mAdLabelView;
        this.mTitleView = builder.mTitleView;
        this.mDescriptionView = builder.mDescriptionView;
        this.mCallToActionView = builder.mCallToActionView;
        this.mDomainView = builder.mDomainView;
        this.mIconView = builder.mIconView;
        this.mMuteView = builder.mMuteView;
        this.mPlayPauseView = builder.mPlayPauseView;
        this.mCloseView = builder.mCloseView;
        this.mVideoMuted = builder.mVideoMuted;
        // The list is copied before it is wrapped. Adding to the builder after build leaves this
        // binder unchanged, and callers of getClickableViews cannot modify it, since add throws
        // UnsupportedOperationException.
        this.mClickableViews = Collections.unmodifiableList(new ArrayList<>(builder.mClickableViews));
    }

    public final AdChoiceView getAdChoiceView() {
        return this.mAdChoiceView;
    }

    public final TextView getAdLabelView() {
        return this.mAdLabelView;
    }

    public final TextView getCallToActionView() {
        return this.mCallToActionView;
    }

    public final List<View> getClickableViews() {
        return this.mClickableViews;
    }

    public final View getCloseView() {
        return this.mCloseView;
    }

    public final TextView getDescriptionView() {
        return this.mDescriptionView;
    }

    public final TextView getDomainView() {
        return this.mDomainView;
    }

    public final View getIconView() {
        return this.mIconView;
    }

    public final AdMediaView getMediaView() {
        return this.mMediaView;
    }

    public final View getMuteView() {
        return this.mMuteView;
    }

    public final NativeAdView getNativeAdView() {
        return this.mNativeAdView;
    }

    public final View getPlayPauseView() {
        return this.mPlayPauseView;
    }

    public final TextView getTitleView() {
        return this.mTitleView;
    }

    public final Boolean getVideoMuted() {
        return this.mVideoMuted;
    }

    public static final class Builder {
        /**
         * The container and media view are fixed when the builder is constructed and cannot be
         * changed later; neither is checked for null.
         */
        private final AdMediaView mMediaView;
        private final NativeAdView mNativeAdView;
        private AdChoiceView mAdChoiceView;
        private TextView mAdLabelView;
        private TextView mCallToActionView;
        /**
         * Insertion order is kept, and addClickableView keeps the list free of nulls and repeats.
         */
        private final List<View> mClickableViews = new ArrayList<>();
        private View mCloseView;
        private TextView mDescriptionView;
        private TextView mDomainView;
        private View mIconView;
        private View mMuteView;
        private View mPlayPauseView;
        private TextView mTitleView;
        private Boolean mVideoMuted;

        public Builder(NativeAdView nativeAdView, AdMediaView adMediaView) {
            this.mNativeAdView = nativeAdView;
            this.mMediaView = adMediaView;
        }

        /**
         * contains uses equals, which for View is identity unless overridden, so adding the same
         * view twice keeps one entry. For example, adding title, button, title gives [title,
         * button]. A null view is ignored silently.
         */
        public final Builder addClickableView(View view) {
            if (view != null && !this.mClickableViews.contains(view)) {
                this.mClickableViews.add(view);
            }
            return this;
        }

        /**
         * This can be called more than once; each call yields a separate binder with its own copy
         * of the clickable list.
         */
        public final NativeAdViewBinder build() {
            return new NativeAdViewBinder(this);
        }

        /**
         * Each setter overwrites any earlier value, passing null clears it, and each returns this
         * for chaining.
         */
        public final Builder setAdChoiceView(AdChoiceView choiceView) {
            this.mAdChoiceView = choiceView;
            return this;
        }

        public final Builder setAdLabelView(TextView adLabelView) {
            this.mAdLabelView = adLabelView;
            return this;
        }

        public final Builder setCallToActionView(TextView callToActionView) {
            this.mCallToActionView = callToActionView;
            return this;
        }

        public final Builder setCloseView(View closeView) {
            this.mCloseView = closeView;
            return this;
        }

        public final Builder setDescriptionView(TextView descriptionView) {
            this.mDescriptionView = descriptionView;
            return this;
        }

        public final Builder setDomainView(TextView domainView) {
            this.mDomainView = domainView;
            return this;
        }

        public final Builder setIconView(View iconView) {
            this.mIconView = iconView;
            return this;
        }

        public final Builder setTitleView(TextView titleView) {
            this.mTitleView = titleView;
            return this;
        }

        /**
         * Both controls are set together, so passing null for one clears it even if it was set
         * before.
         */
        public final Builder setVideoControls(View muteView, View playPauseView) {
            this.mMuteView = muteView;
            this.mPlayPauseView = playPauseView;
            return this;
        }

        /**
         * The primitive is boxed, so after this call getVideoMuted does not return null.
         */
        public final Builder setVideoMuted(boolean muted) {
            this.mVideoMuted = muted;
            return this;
        }
    }
}
