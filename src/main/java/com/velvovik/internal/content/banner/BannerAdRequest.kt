/*
 * Connects a CASBannerView to an ad loader. At construction it applies the bannerSize XML
 * attribute and, in the layout editor, adds a placeholder TextView. When an ad loads, its network
 * view replaces the banner view's children and the view listener is notified. The content is
 * marked as attached, and a pending impression is replayed. The refresh job and auto-load are
 * scheduled only if the banner is actually visible on screen. Render or show failures clear the ad
 * and start a new load. Every listener and view call catches Throwable and logs it, except
 * AssertionError, which is rethrown.
 */
package com.velvovik.internal.content.banner

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.velvovik.internal.CASUtils
import com.velvovik.internal.content.BidParseException
import com.velvovik.internal.content.CasAdContent
import com.velvovik.internal.content.ListeningAdLoader
import com.velvovik.internal.main.MainAdAdapter
import com.velvovik.internal.services.AdNotice
import com.velvovik.internal.services.Services
import com.velvovik.mediation.debug
import com.velvovik.mediation.isDebugLogEnabled
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationBannerAd
import com.velvovik.mediation.core.MediationSingleAd
import com.velvovik.sdk.AdFormat
import com.velvovik.sdk.android.R
import com.velvovik.sdk.base.CASHandler
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.AdViewListener
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.android.CASBannerView

internal class BannerAdRequest(
    context: Context,
    view: CASBannerView,
    casID: String,
    attrs: AttributeSet?,
    defStyleAttr: Int
) : ListeningAdLoader(context, BannerSizeRequest(AdFormat.BANNER, casID)) {

    /**
     * Each view callback fires only when both this listener and bannerView are non-null.
     */
    var viewListener: AdViewListener? = null

    val bannerView: CASBannerView? = view

    /**
     * Refresh scheduler whose counter is reset to 0 on every successful load. It is cancelled in
     * destroyAd and scheduled only for a visible banner.
     */
    val jobScheduler = BannerRefreshJob(this)

    /**
     * Both start at -1; refreshInterval is updated only when the adapter reports a value above -1.
     */
    @Volatile
    var refreshInterval = -1
    /**
     * Holds the adapter's raw setting, including -1.
     */
    var remoteRefreshInterval = -1

    init {
        // Shadows the inherited property with the concrete type; the constructor always passes a
        // BannerSizeRequest, so the cast holds.
        val request = request as BannerSizeRequest
        if (attrs != null) {
            val typedArray = context.obtainStyledAttributes(
                attrs, R.styleable.CASBannerView, defStyleAttr, 0
            )
            // 0 means the attribute is absent, so the request keeps its default size. Index 2 and
            // any unlisted value fall into the else branch and give BANNER.
            val sizeIndex = typedArray.getInt(R.styleable.CASBannerView_bannerSize, 0)
            typedArray.recycle()
            if (sizeIndex != 0) {
                // Values of the bannerSize XML attribute
                val size = when (sizeIndex) {
                    1 -> AdSize.getSmartBanner(context)
                    3 -> AdSize.getAdaptiveBannerInScreen(context)
                    4 -> AdSize.LEADERBOARD
                    5 -> AdSize.MEDIUM_RECTANGLE
                    else -> AdSize.BANNER
                }
                debug("Set ad size: $size", Log.DEBUG)
                // Goes through BannerSizeRequest's setter, which also derives the request format
                // from the new size.
                request.adSize = size
            }
        }

        // In the layout editor no ad loads. A colored placeholder is added instead, sized to the
        // current ad size.
        if (view.isInEditMode) {
            val textView = TextView(context).apply {
                setBackgroundColor(Color.rgb(0, 196, 147))
                setTextColor(Color.BLACK)
                text = "CAS Banner View"
                gravity = Gravity.CENTER
            }
            // adSize is a getter over the request with no backing field, so reading it before its
            // declaration is valid. Adaptive sizes are replaced with BANNER before measuring.
            if (adSize.isAdaptive) {
                val size = AdSize.BANNER
                debug("Set ad size: $size", Log.DEBUG)
                request.adSize = size
            }
            // The point's x and y become the placeholder's layout width and height.
            val pxSize = adSize.toPixels(context)
            view.addView(textView, pxSize.x, pxSize.y)
        }
    }

    val adSize: AdSize
        get() = (request as BannerSizeRequest).adSize

    override val logTag: String
        get() = super.logTag + adSize

    override fun onLoadFailed(error: AdError) {
        // Error code 1 drops the current ad first, so the failure then reaches the listener.
        if (error.code == 1) clearAd(false)
        // If an older ad is still present, the failure is hidden: the counter resets and the
        // listener hears onAdViewLoaded for the ad already shown.
        if (currentAd == null) {
            error.notifyViewFailed()
        } else {
            jobScheduler.counter = 0
            notifyViewLoaded()
        }
    }

    override fun destroyAd(ad: MediationAd) {
        // The refresh job is cancelled before the views are removed, so it cannot act on a view
        // that has been torn down.
        jobScheduler.cancelJob()
        try {
            bannerView?.removeAllViews()
        } catch (e: AssertionError) {
            throw e
        } catch (t: Throwable) {
            debug("Remove all child views " + Log.getStackTraceString(t), Log.ERROR)
        }
        super.destroyAd(ad)
    }

    override fun onClick(ad: MediationAd) {
        val listener = viewListener
        val view = bannerView
        if (listener != null && view != null)
            listener.onAdViewClicked(view)
    }

    fun notifyViewLoaded() {
        try {
            val listener = viewListener
            val view = bannerView
            if (listener != null && view != null)
                listener.onAdViewLoaded(view)
        } catch (e: AssertionError) {
            throw e
        } catch (t: Throwable) {
            debug("On Ad View Loaded " + Log.getStackTraceString(t), Log.ERROR)
        }
    }

    fun AdError.notifyViewFailed() {
        try {
            val listener = viewListener
            val view = bannerView
            if (listener != null && view != null)
                listener.onAdViewFailed(view, this)
        } catch (e: AssertionError) {
            throw e
        } catch (t: Throwable) {
            debug("Ad View Failed " + Log.getStackTraceString(t), Log.ERROR)
        }
    }

    /**
     * The activityContext argument is ignored; super always receives null.
     */
    override fun requestLoad(activityContext: Context?, loadMode: Int) {
        val bannerView = bannerView
        if (bannerView != null && bannerView.isInEditMode) {
            // IDE Preview - Stop request and set layout params
            val childView = bannerView.getChildAt(0)
            if (childView != null) {
                val size = adSize
                val params = childView.layoutParams
                params.width = size.widthPixels(bannerView.context)
                params.height = size.heightPixels(bannerView.context)
                childView.layoutParams = params
            }
            notifyViewLoaded()
        } else {
            super.requestLoad(null, loadMode)
        }
    }

    override fun onShowFailed(ad: MediationAd, error: AdError) {
        if (isDebugLogEnabled(Log.WARN)) {
            debug("${ad.sourceName}: Failed: $error", Log.WARN)
        }
        // The failed ad is dropped and the listener is told, then a new load starts if
        // scheduleAutoLoad's conditions hold.
        clearAd(false)
        error.notifyViewFailed()
        scheduleAutoLoad()
    }

    override fun onImpression(impression: CasAdContent) {
        // Flag 0x20 is set once the ad view is attached; an impression that arrives earlier is
        // skipped, and onAdLoaded replays it after attaching.
        if ((impression.stateFlags and 0x20) != 0x20) {
            debug(
                "Impression callback called before ad view is attached: " + impression.unitLabel,
                Log.WARN
            )
            return
        }
        // Flag 0x40 marks the impression as delivered: one posted before the view was attached
        // arrives after onAdLoaded has replayed it, and is not delivered again.
        if (impression.checkAndSetFlag(0x40)) return
        try {
            // The general impression listener is called before the view listener's
            // onAdViewPresented.
            impressionListener?.onAdImpression(impression)

            val listener = viewListener
            val view = bannerView
            if (listener != null && view != null)
                listener.onAdViewPresented(view, impression)
        } catch (e: AssertionError) {
            throw e
        } catch (t: Throwable) {
            debug("On Ad View impression " + Log.getStackTraceString(t), Log.ERROR)
        }
    }

    override fun onAdapterReady(mainAdapter: MainAdAdapter) {
        // The adapter setting is stored even when it is -1, but then refreshInterval keeps its
        // previous value.
        remoteRefreshInterval = mainAdapter.adapterUnits.settings.bannerRefresh
        if (remoteRefreshInterval > -1) refreshInterval = remoteRefreshInterval
    }

    override fun onAdLoaded(ad: MediationAd) {
        val bannerView = bannerView
        // With no banner view to host it, the ad is destroyed and cleared instead of shown.
        if (bannerView == null) {
            try {
                ad.destroy()
            } catch (e: AssertionError) {
                throw e
            } catch (t: Throwable) {
                debug("On Destroy ad " + Log.getStackTraceString(t), Log.ERROR)
            }
            clearAd(false)
            return
        }
        jobScheduler.counter = 0

        try {
            // A non-banner ad throws ClassCastException here, which the outer catch handles as a
            // render failure.
            val bannerAd = ad as MediationBannerAd
            ad.listener = this
            val request = request as BannerSizeRequest
            val adView = bannerAd.createView(request, this)
            // Android rejects adding a view that already has a parent, so the ad view is detached
            // first.
            CASUtils.removeViewFromParent(adView)
            try {
                bannerView.removeAllViews()
            } catch (e: AssertionError) {
                throw e
            } catch (t: Throwable) {
                debug("Remove all child " + Log.getStackTraceString(t), Log.ERROR)
            }
            bannerView.addView(adView)

            if (adView.visibility != View.VISIBLE) adView.visibility = View.VISIBLE
            notifyViewLoaded()
            val adTracker = adTracker
            if (adTracker != null) {
                // Mark the content as attached to the view
                adTracker.checkAndSetFlag(32)
                // When bit 2 is set, the impression that onImpression skipped before attachment is
                // delivered now.
                if ((adTracker.stateFlags and 2) == 2) {
                    onImpression(adTracker)
                }
            }
            this.adTracker?.onShown(ad, this)

            // Any detached, hidden, off-window or unshown parent case skips both the refresh job
            // and auto-load. The ad stays loaded but does not refresh.
            val viewParent = bannerView.parent
            if (bannerView.parent == null
                || bannerView.visibility != View.VISIBLE
                || bannerView.windowVisibility != View.VISIBLE
                || (viewParent as? ViewGroup)?.isShown == false
            ) {
                debug("Loaded but view is invisible", Log.DEBUG)
            } else {
                jobScheduler.schedule(this)
                scheduleAutoLoad()
            }
            // The view tree is printed only when debug mode and VERBOSE logging are both on.
            if (Services.isDebugMode() && isDebugLogEnabled(Log.VERBOSE)) {
                val viewTree = StringBuilder()
                viewTree.append('\n')
                dumpViewTree(viewTree, bannerView, "")
                debug(viewTree.toString(), Log.VERBOSE)
            }
        } catch (e: Throwable) {
            debug("Render banner ad failed " + Log.getStackTraceString(e), Log.WARN)
            // An AdNotice is posted only when a tracker exists. The ad is then cleared and a
            // reload is requested with mode 3.
            val adTracker = adTracker
            if (adTracker != null) {
                val request = request as BannerSizeRequest
                val notice = AdNotice(
                    16,
                    request.casId,
                    BidParseException("Render banner ad failed", e),
                    request.format,
                    adTracker.source.code,
                    adTracker.unitLabel
                )
                CASHandler.work(notice)
            }
            clearAd(false)
            requestLoad(null, 3)
        }
    }

    override fun loadAd(format: AdFormat) {
        val currentAd = currentAd
        // A call made while a load is running or an ad is loaded is only logged.
        if (!loading && !loaded) {
            // A single-use ad is not reloaded directly. On the main thread it is cleared, and then
            // scheduleLoad is called.
            if (currentAd != null && currentAd is MediationSingleAd) {
                if (isDebugLogEnabled(Log.DEBUG)) {
                    debug("${currentAd.sourceName}: Single Ad destroy before load new ad", Log.DEBUG)
                }
                CASHandler.main {
                    release(this)
                }
            } else {
                val request = request as BannerSizeRequest
                // An empty casId is filled from the CAS manager when one exists. The request's own
                // format is used instead of the argument.
                if (request.casId.isEmpty()) {
                    CAS.manager?.let {
                        request.casId = it.managerID
                    }
                }
                super.loadAd(request.format)
            }
        } else {
            debug("Loading Ad in progress, please wait for the load response", Log.DEBUG)
        }
    }

    override fun clearAd(destroy: Boolean) {
        // Calls with destroy = true are ignored; only non-destroying clears reach the loader.
        if (destroy) return
        super.clearAd(false)
    }

    fun scheduleAutoLoad() {
        // Loads only when auto-load is on, nothing is loading, loaded or current, and a casId or a
        // CAS manager exists.
        if (autoLoadEnabled && !loading && !loaded && currentAd == null
            && (request.casId.isNotEmpty() || CAS.manager != null)
        ) {
            requestLoad(null, 1)
        }
    }

    /**
     * Prints one line per view, such as "└── FrameLayout (w=-1, h=-2) id=name Visible". The root
     * is at depth 1 and recursion stops at depth 4. Without layout params, w and h are -1.
     */
    private fun dumpViewTree(builder: StringBuilder, view: View, indent: String, last: Boolean = true, depth: Int = 1) {
        if (depth > 4) return
        val branchIndent = if (last) "    " else "│   "
        val branch = if (last) "└── " else "├── "
        val params = view.layoutParams
        val w = params?.width ?: -1
        val h = params?.height ?: -1
        val vis = if (view.visibility == View.VISIBLE) " Visible" else " GONE"
        // Falls back to the numeric id when the resource entry name cannot be found.
        val idStr = if (view.id != View.NO_ID) {
            try {
                " id=${view.resources.getResourceEntryName(view.id)}"
            } catch (ignored: Exception) {
                " id=${view.id}"
            }
        } else {
            ""
        }
        builder.append(indent)
            .append(branch)
            .append("${view.javaClass.simpleName} (w=$w, h=$h)$idStr$vis\n")

        if (view !is ViewGroup || depth >= 4) return
        val childIndent = indent + branchIndent
        for (index in 0 until view.childCount) {
            dumpViewTree(builder, view.getChildAt(index), childIndent, index == view.childCount - 1, depth + 1)
        }
    }

    companion object {
        /**
         * Clears the single-use ad without destroying it, then schedules a fresh load.
         */
        private fun release(adRequest: BannerAdRequest) {
            adRequest.clearAd(false)
            adRequest.scheduleLoad()
        }
    }
}
