/*
 * Binds a WebViewArticleFragmentView and a plugfragment b into one b.c callback, built by a();
 * calling its a() passes both to WebViewArticleFragmentView.access$5500.
 */
package com.naver.plug.cafe.ui.article;

/**
 * Hands the fragment callback over to the web view article view together with its fragment.
 */
final class o implements com.naver.plug.cafe.ui.parent.plugfragment.b.c {
    private final WebViewArticleFragmentView articleView;
    /**
     * Kept alongside the view so the callback hands over the same fragment it was created with.
     */
    private final com.naver.plug.cafe.ui.parent.plugfragment.b fragment;

    private o(WebViewArticleFragmentView view, com.naver.plug.cafe.ui.parent.plugfragment.b fragment) {
        this.articleView = view;
        this.fragment = fragment;
    }

    public static com.naver.plug.cafe.ui.parent.plugfragment.b.c a(WebViewArticleFragmentView view,
            com.naver.plug.cafe.ui.parent.plugfragment.b fragment) {
        return new o(view, fragment);
    }

    @Override
    public void a() {
        WebViewArticleFragmentView.access$5500(articleView, fragment);
    }
}
