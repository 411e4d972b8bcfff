/*
 * Adapts a SwipeRefreshLayout pull-to-refresh to the web view article view: a() wraps one
 * WebViewArticleFragmentView, and every onRefresh calls WebViewArticleFragmentView.access$5200
 * with it.
 */
package com.naver.plug.cafe.ui.article;

import android.support.v4.widget.SwipeRefreshLayout;

/**
 * Hands a swipe refresh over to the web view article view.
 */
final class l implements SwipeRefreshLayout.OnRefreshListener {
    private final WebViewArticleFragmentView articleView;

    /**
     * Private, so instances come only from a().
     */
    private l(WebViewArticleFragmentView view) {
        this.articleView = view;
    }

    public static SwipeRefreshLayout.OnRefreshListener a(WebViewArticleFragmentView view) {
        return new l(view);
    }

    @Override
    public void onRefresh() {
        WebViewArticleFragmentView.access$5200(articleView);
    }
}
