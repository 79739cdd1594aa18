/*
 * Shows one banner slot that either runs Adlib SDK ads or shows a CompWebBannerView, chosen by an
 * option stored in SharedPreferences. Construction reads that option, creates the AdlibManager and
 * calls its onCreate, binds the ad platforms, inflates the cell layout and decides which banner is
 * visible. A handler on the manager logs ad results. When the option is "4", it swaps to the web
 * banner after a failed ad. pause, resume and destroy pass lifecycle events on to the manager.
 */
package com.caldavo.gater.anisearch.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.caldavo.gater.anisearch.R;
import com.caldavo.gater.anisearch.cons.StrConstants;
import com.mocoplex.adlib.AdlibAdViewContainer;
import com.mocoplex.adlib.AdlibConfig;
import com.mocoplex.adlib.AdlibManager;

public class CompAdlibView extends FrameLayout {

    private Context context = null;
    private SharedPreferences prefs;

    private AdlibManager adlibManager = null;
    private AdlibAdViewContainer adlibContainer = null;
    private CompWebBannerView webBannerView = null;
    /**
     * Option values: "2" shows only the web banner, "4" shows Adlib and falls back to the web
     * banner on failure, and any other value shows only Adlib. The value is "1" when the
     * preference is missing.
     */
    private String bannerOpt = "1";
    private LinearLayout bannerLayout;

    public CompAdlibView(Context context) {
        super(context);
        this.context = context;
        initLayout();
    }

    public CompAdlibView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initLayout();
    }

    public CompAdlibView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initLayout();
    }

    private void initLayout() {
        prefs = context.getSharedPreferences("kidstime_pref_name", Context.MODE_PRIVATE);
        bannerOpt = prefs.getString("kidstime_banner_opt", "1");

        adlibManager = new AdlibManager("YOUR_ADLIB_API_KEY");
        adlibManager.onCreate(context);

        // Each bindPlatform call links a platform name to the class path kept for it in
        // StrConstants.
        AdlibConfig.getInstance().bindPlatform("SHALLWEAD", StrConstants.ADLIB_SHALLWEAD_PACKAGE_PATH);
        AdlibConfig.getInstance().bindPlatform("CAULY", StrConstants.ADLIB_CAULY_PACKAGE_PATH);
        AdlibConfig.getInstance().bindPlatform("ADMOB", StrConstants.ADLIB_ADMOB_PACKAGE_PATH); // 구글 에드몹
        AdlibConfig.getInstance().bindPlatform("INMOBI", StrConstants.ADLIB_INMOBI_PACKAGE_PATH);
        AdlibConfig.getInstance().bindPlatform("ADMIXER", StrConstants.ADLIB_ADMIXER_PACKAGE_PATH);
        AdlibConfig.getInstance().bindPlatform("TNK", StrConstants.ADLIB_TNK_PACKAGE_PATH);
        AdlibConfig.getInstance().bindPlatform("FACEBOOK", StrConstants.ADLIB_FACEBOOK_PACKAGE_PATH);

        // Only the container's resource id is handed to the manager here. The view itself is
        // inflated and looked up below.
        setAdsContainer(R.id.comp_ads);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.component_adlib_view_cell, this, true);

        webBannerView = new CompWebBannerView(context);

        adlibContainer = (AdlibAdViewContainer) findViewById(R.id.comp_ads);
        bannerLayout = (LinearLayout) findViewById(R.id.comp_bannerLayout);

        // Example: with the stored value "2", the web banner is added and the Adlib container is
        // hidden. With "1" or "4", the Adlib container stays visible.
        if (bannerOpt.equals("2")) {
            bannerLayout.addView(webBannerView);
            adlibContainer.setVisibility(View.GONE);
        } else {
            adlibContainer.setVisibility(View.VISIBLE);
        }

        adlibManager.setAdsHandler(new Handler() {
            public void handleMessage(Message msg) {
                try {
                    switch (msg.what) {
                        // ad received
                        case 1:
                            Log.d("ADLIBr", "[Banner] onReceiveAd " + (String) msg.obj);
                            break;
                        // ad failed; fall back to the web banner when configured
                        case -1:
                            Log.d("ADLIBr", "[Banner] onFailedToReceiveAd " + (String) msg.obj);
                            // The visibility check makes the fallback happen once. After the first
                            // swap the container is GONE, so later failures do not add
                            // webBannerView again while it already has a parent.
                            if (bannerOpt.equals("4") && adlibContainer.getVisibility() == View.VISIBLE) {
                                bannerLayout.addView(webBannerView);
                                adlibContainer.setVisibility(View.GONE);
                            }
                            break;
                        default:
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    public void setAdsContainer(int rid) {
        adlibManager.setAdsContainer(rid);
    }

    /**
     * Ignores convertView and always returns this same view.
     */
    public View initLayoutHolder(View convertView) {
        return this;
    }

    /**
     * adlibManager is assigned in every constructor, so these calls reach the manager together
     * with the stored context.
     */
    public void pause() {
        if (adlibManager != null)
            adlibManager.onPause(context);
    }

    public void resume() {
        if (adlibManager != null)
            adlibManager.onResume(context);
    }

    public void destroy() {
        if (adlibManager != null)
            adlibManager.onDestroy(context);
    }
}
