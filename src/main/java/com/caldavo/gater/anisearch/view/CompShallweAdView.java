/*
 * Inflates a layout that holds a ShallWeAdBanner and keeps a reference to it. It offers
 * setAdsContainer, initLayoutHolder, pause, resume and destroy under the same names as
 * CompAdlibView, but only initLayoutHolder has a body, which returns this view.
 */
package com.caldavo.gater.anisearch.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.co.shallwead.sdk.ShallWeAdBanner;
import com.caldavo.gater.anisearch.R;

public class CompShallweAdView extends FrameLayout {

    private Context context = null;
    private ShallWeAdBanner adView;

    public CompShallweAdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initLayout();
    }

    public CompShallweAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initLayout();
    }

    public CompShallweAdView(Context context) {
        super(context);
        this.context = context;
        initLayout();
    }


    /**
     * With attachToRoot set to true, the banner layout becomes a child of this view, and the ad
     * view is then looked up inside it.
     */
    private void initLayout() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View cellView = inflater.inflate(R.layout.component_shallwead_view_cell, this, true);
        adView = (ShallWeAdBanner) cellView.findViewById(R.id.adView);
    }

    public void setAdsContainer(int rid) {
    }

    public View initLayoutHolder(View convertView) {
        return this;
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }

}
