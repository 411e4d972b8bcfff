/*
 * Wraps an ArticleFragmentView in a Runnable built by a(); running it calls
 * ArticleFragmentView.access$5700 with that view, on whatever thread runs it.
 */
package com.naver.plug.cafe.ui.article;

/**
 * Runs a deferred task of the article view.
 */
final class h implements Runnable {
    private final ArticleFragmentView articleView;

    private h(ArticleFragmentView view) {
        this.articleView = view;
    }

    public static Runnable a(ArticleFragmentView view) {
        return new h(view);
    }

    @Override
    public void run() {
        ArticleFragmentView.access$5700(articleView);
    }
}
