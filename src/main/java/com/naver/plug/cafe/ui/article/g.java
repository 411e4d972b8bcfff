/*
 * Popup menu listener that carries request data: a() pairs an ArticleFragmentView with a request
 * object, and each item click forwards both, plus the item, to access$5600.
 */
package com.naver.plug.cafe.ui.article;

import android.view.MenuItem;
import android.widget.PopupMenu;

/**
 * Hands a popup menu selection over to the article view together with its request data.
 */
final class g implements PopupMenu.OnMenuItemClickListener {
    private final ArticleFragmentView articleView;
    private final com.naver.plug.cafe.api.requests.b.c.a request;

    private g(ArticleFragmentView view, com.naver.plug.cafe.api.requests.b.c.a request) {
        articleView = view;
        this.request = request;
    }

    public static PopupMenu.OnMenuItemClickListener a(ArticleFragmentView view,
            com.naver.plug.cafe.api.requests.b.c.a request) {
        return new g(view, request);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // The boolean from access$5600 goes back to PopupMenu as whether the click was handled.
        return ArticleFragmentView.access$5600(articleView, request, item);
    }
}
