// Stand-in for the ad service's SDK: an empty banner slot of the requested size; loading an ad
// fetches nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;

public class AdView extends View {
    private AdSize FAdSize = new AdSize(0, 0);
    private String FAdUnitId = "";

    public AdView(Context context) {
        super(context);
        setBackgroundColor(Color.LTGRAY);
    }

    public void setAdSize(AdSize adSize) { FAdSize = adSize; }

    public void setAdUnitId(String adUnitId) { FAdUnitId = adUnitId; }

    /**
     * Only logs the unit id; the SDK's AdView requests and shows an ad.
     */
    public void loadAd(AdRequest request) {
        Log.i("AdView", "no ad loaded for " + FAdUnitId);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float scale = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (FAdSize.getWidth() * scale), widthMeasureSpec),
                resolveSize((int) (FAdSize.getHeight() * scale), heightMeasureSpec));
    }
}
