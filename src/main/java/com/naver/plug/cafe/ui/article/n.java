/*
 * Adapts view clicks to the web view article view: a() wraps one WebViewArticleFragmentView, and
 * each click passes it and the clicked View to access$5400.
 */
package com.naver.plug.cafe.ui.article;

import android.view.View;

/**
 * Hands a click over to the web view article view.
 */
final class n implements View.OnClickListener {
    private final WebViewArticleFragmentView articleView;

    private n(WebViewArticleFragmentView view) {
        this.articleView = view;
    }

    public static View.OnClickListener a(WebViewArticleFragmentView view) {
        return new n(view);
    }

    @Override
    public void onClick(View view) {
        WebViewArticleFragmentView.access$5400(articleView, view);
    }
}
