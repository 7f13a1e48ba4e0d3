/*
 * Shows a link in an in-app browser screen: onCreate builds the presenter and its helpers, sets
 * the layout, looks up the views, applies WebView settings, then attaches the presenter and loads
 * the URL carried in the intent. The activity serves as the presenter's view, so the presenter
 * drives the progress bar, the back and forward buttons and the hostname label through the
 * BrowserView methods, while clicks and pause, resume and destroy events are passed back to it.
 * Each view update checks its field for null, so a call made when that view is absent does
 * nothing.
 */
package com.velvovik.exchange.sdk.utils.browser;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velvovik.adapters.exchange.R;

public class CASXBrowserActivity extends Activity implements BrowserView {

    private ProgressBar progressBar;
    private WebView webView;
    private View backButton;
    private View forwardButton;
    private TextView hostnameView;

    /**
     * Created in onCreate before the layout is set; it stays null until then, which the null
     * checks below cover.
     */
    protected BrowserPresenter presenter;

    /**
     * Wide viewport with pinch zoom and hidden on-screen controls lets pages be zoomed by gesture;
     * DOM storage is enabled for pages that need it. Does nothing until bindViews has set webView.
     */
    private void configureWebView() {
        if (webView != null) {
            WebSettings settings = webView.getSettings();

            settings.setUseWideViewPort(true);
            settings.setSupportZoom(true);
            settings.setDomStorageEnabled(true);
            settings.setBuiltInZoomControls(true);
            settings.setDisplayZoomControls(false);
        }
    }

    private void closeActivity() {
        finish();
    }

    /**
     * Attaching comes before loading; when webView is null the attach is skipped but loadUrl still
     * runs, and a missing extra hands it null.
     */
    private void bindPresenter() {
        if (webView != null && presenter != null) {
            presenter.attach(this, webView);
        }

        String url = getIntent().getStringExtra("KEY_CTA_URL");
        if (presenter != null) {
            presenter.loadUrl(url);
        }
    }

    /**
     * Must run after setContentView, because findViewById only finds views in the inflated layout.
     */
    private void bindViews() {
        webView = findViewById(R.id.webView);
        progressBar = findViewById(R.id.progressBar);

        findViewById(R.id.btnClose).setOnClickListener(createCloseListener());
        findViewById(R.id.btnRefresh).setOnClickListener(createRefreshListener());
        backButton = findViewById(R.id.btnBackward);
        backButton.setOnClickListener(createBackListener());
        forwardButton = findViewById(R.id.btnForward);
        forwardButton.setOnClickListener(createForwardListener());
        hostnameView = findViewById(R.id.tvHostname);
        // Returning false when there is no presenter leaves the long click unconsumed.
        hostnameView.setOnLongClickListener(view -> {
            if (presenter != null) {
                presenter.onHostnameLongClick();
                return true;
            }
            return false;
        });
    }

    /**
     * Writes the URL under the key bindPresenter reads; SINGLE_TOP reuses the existing instance
     * when this activity is already on top rather than stacking a new one.
     */
    public static Intent createIntent(Context context, String uri) {
        Intent intent = new Intent(context, CASXBrowserActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("KEY_CTA_URL", uri);
        return intent;
    }

    /**
     * The order matters: views must exist before configureWebView applies settings and before
     * bindPresenter attaches and loads.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CookieManager cookieManager = CookieManager.getInstance();
        // Its constructor throws NullPointerException if getInstance returned null.
        CookieConfigurator cookieConfigurator = new CookieConfigurator(cookieManager);

        ActivityFinisher closer = new ActivityFinisher(new ActivityHost() {
            @Override
            public void onClose() {
                closeActivity();
            }
        });

        BrowserSettings browserSettings = new BrowserSettings();

        BrowserDependencies browserDependencies = new BrowserDependencies(
                closer,
                browserSettings,
                cookieConfigurator
        );

        ClipboardManager clipboardManager =
                (ClipboardManager) getApplication().getSystemService(Context.CLIPBOARD_SERVICE);

        presenter = new BrowserPresenter(
                browserDependencies,
                new ClipboardHelper(),
                clipboardManager
        );

        setContentView(R.layout.activity_internal_browser);

        bindViews();
        configureWebView();
        bindPresenter();
    }

    /**
     * Releases the WebView and then the presenter; the null checks cover a screen whose setup did
     * not finish.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.destroy();
        }
        if (presenter != null) {
            presenter.destroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (presenter != null) {
            presenter.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (presenter != null) {
            presenter.resume();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void close() {
        finish();
    }

    @Override
    public void setForwardEnabled(boolean isForwardEnabled) {
        if (forwardButton != null) {
            forwardButton.setEnabled(isForwardEnabled);
        }
    }

    /**
     * INVISIBLE keeps the bar's space in the layout, unlike GONE.
     */
    @Override
    public void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void setBackEnabled(boolean isBackEnabled) {
        if (backButton != null) {
            backButton.setEnabled(isBackEnabled);
        }
    }

    /**
     * Protected factory methods let a subclass change what each button does; bindViews installs
     * their results.
     */
    protected ClickAction createBackListener() {
        return new ClickAction() {
            @Override
            protected void onClick() {
                if (presenter != null) {
                    presenter.goBack();
                }
            }
        };
    }

    /**
     * Finishes directly, without going through the presenter.
     */
    protected ClickAction createCloseListener() {
        return new ClickAction() {
            @Override
            protected void onClick() {
                finish();
            }
        };
    }

    protected ClickAction createForwardListener() {
        return new ClickAction() {
            @Override
            protected void onClick() {
                if (presenter != null) {
                    presenter.goForward();
                }
            }
        };
    }

    protected ClickAction createRefreshListener() {
        return new ClickAction() {
            @Override
            protected void onClick() {
                if (presenter != null) {
                    presenter.refresh();
                }
            }
        };
    }

    @Override
    public void showProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void updateProgress(int progressValue) {
        if (progressBar != null) {
            progressBar.setProgress(progressValue);
        }
    }

    @Override
    public void setHostname(String hostName) {
        if (hostnameView != null) {
            hostnameView.setText(hostName);
        }
    }

    /**
     * A resource id of 0 means no drawable, so an insecure host clears the icon from the left of
     * the label.
     */
    @Override
    public void setSecure(boolean isSecure) {
        int drawableResId = 0;
        if (isSecure) {
            drawableResId = R.drawable.browser_secure_connection;
        }
        if (hostnameView != null) {
            hostnameView.setCompoundDrawablesWithIntrinsicBounds(drawableResId, 0, 0, 0);
        }
    }

    /**
     * Implemented anonymously in onCreate, where onClose calls closeActivity.
     */
    public interface ActivityHost {
        void onClose();
    }

}
