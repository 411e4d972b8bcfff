/*
 * Adapts view clicks to the article view: a() wraps one ArticleFragmentView, and each click passes
 * that view and the clicked View to access$5400.
 */
package com.naver.plug.cafe.ui.article;

import android.view.View;

/**
 * Hands a click over to the article view.
 */
final class e implements View.OnClickListener {
    private final ArticleFragmentView articleView;

    private e(ArticleFragmentView view) {
        this.articleView = view;
    }

    public static View.OnClickListener a(ArticleFragmentView view) {
        return new e(view);
    }

    @Override
    public void onClick(View view) {
        ArticleFragmentView.access$5400(articleView, view);
    }
}
