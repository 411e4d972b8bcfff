package com.naver.plug.cafe.ui.article;

/**
 * Runs a deferred task of the web view article view.
 */
final class q implements Runnable {
    private final WebViewArticleFragmentView articleView;

    private q(WebViewArticleFragmentView view) {
        this.articleView = view;
    }

    public static Runnable a(WebViewArticleFragmentView view) {
        return new q(view);
    }

    @Override
    public void run() {
        // When run, this deferred task calls access$5700 with the view captured at creation.
        WebViewArticleFragmentView.access$5700(articleView);
    }
}
