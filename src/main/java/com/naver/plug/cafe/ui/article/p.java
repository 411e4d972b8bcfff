package com.naver.plug.cafe.ui.article;

import com.naver.plug.cafe.model.Comment;

/**
 * Runs a deferred task of the web view article view for a comment.
 */
final class p implements Runnable {
    private final WebViewArticleFragmentView articleView;
    /**
     * The comment is fixed at creation, so running this later still acts on that same comment.
     */
    private final Comment comment;

    private p(WebViewArticleFragmentView view, Comment comment) {
        this.articleView = view;
        this.comment = comment;
    }

    public static Runnable a(WebViewArticleFragmentView view, Comment comment) {
        return new p(view, comment);
    }

    @Override
    public void run() {
        // Calls access$5600 with the view and the comment captured at creation.
        WebViewArticleFragmentView.access$5600(articleView, comment);
    }
}
