/*
 * Adapts a SwipeRefreshLayout pull-to-refresh to the article view: a() wraps one
 * ArticleFragmentView, and every onRefresh calls ArticleFragmentView.access$5200 with it.
 */
package com.naver.plug.cafe.ui.article;

import android.support.v4.widget.SwipeRefreshLayout;

/**
 * Hands a swipe refresh over to the article view.
 */
final class c implements SwipeRefreshLayout.OnRefreshListener {
    private final ArticleFragmentView articleView;

    /**
     * Private, so instances come only from a().
     */
    private c(ArticleFragmentView view) {
        this.articleView = view;
    }

    public static SwipeRefreshLayout.OnRefreshListener a(ArticleFragmentView view) {
        return new c(view);
    }

    @Override
    public void onRefresh() {
        ArticleFragmentView.access$5200(articleView);
    }
}
