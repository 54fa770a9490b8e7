// Stand-in for the APICloud engine's module base class (the host): it hands the module its
// context and activity, and puts views into the current window.
package com.uzmap.pkg.uzcore.uzmodule;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.uzmap.pkg.uzcore.UZWebView;

public class UZModule {
    private final UZWebView mWebView;

    public UZModule(UZWebView webView) {
        mWebView = webView;
    }

    public Context context() {
        return mWebView.getContext();
    }

    public Activity activity() {
        return (Activity) mWebView.getContext();
    }

    public void insertViewToCurWindow(View view, FrameLayout.LayoutParams lp, String fixedOn, boolean fixed) {
        ((ViewGroup) activity().findViewById(android.R.id.content)).addView(view, lp);
    }

    public void insertViewToCurWindow(View view, FrameLayout.LayoutParams lp, String fixedOn, boolean fixed, boolean bottom) {
        insertViewToCurWindow(view, lp, fixedOn, fixed);
    }

    public void removeViewFromCurWindow(View view) {
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    public void onClean() {
    }
}
