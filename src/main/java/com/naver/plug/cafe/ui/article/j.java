/*
 * Wraps an ArticleFragmentView$LoggedInListener$1 instance in a Runnable built by a(); running it
 * calls that class's access$3800 with the stored instance.
 */
package com.naver.plug.cafe.ui.article;

/**
 * Runs a deferred task of the logged-in listener's callback.
 */
final class j implements Runnable {
    private final ArticleFragmentView$LoggedInListener$1 listener;

    private j(ArticleFragmentView$LoggedInListener$1 listener) {
        this.listener = listener;
    }

    public static Runnable a(ArticleFragmentView$LoggedInListener$1 listener) {
        return new j(listener);
    }

    @Override
    public void run() {
        ArticleFragmentView$LoggedInListener$1.access$3800(listener);
    }
}
