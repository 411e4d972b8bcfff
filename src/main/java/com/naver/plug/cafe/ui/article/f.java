/*
 * Binds an ArticleFragmentView and a plugfragment b into one b.c callback, built by a(); calling
 * its a() passes both to ArticleFragmentView.access$5500.
 */
package com.naver.plug.cafe.ui.article;

/**
 * Hands the fragment callback over to the article view together with its fragment.
 */
final class f implements com.naver.plug.cafe.ui.parent.plugfragment.b.c {
    private final ArticleFragmentView articleView;
    /**
     * Kept alongside the view so the callback hands over the same fragment it was created with.
     */
    private final com.naver.plug.cafe.ui.parent.plugfragment.b fragment;

    private f(ArticleFragmentView view, com.naver.plug.cafe.ui.parent.plugfragment.b fragment) {
        this.articleView = view;
        this.fragment = fragment;
    }

    public static com.naver.plug.cafe.ui.parent.plugfragment.b.c a(ArticleFragmentView view,
            com.naver.plug.cafe.ui.parent.plugfragment.b fragment) {
        return new f(view, fragment);
    }

    @Override
    public void a() {
        ArticleFragmentView.access$5500(articleView, fragment);
    }
}
