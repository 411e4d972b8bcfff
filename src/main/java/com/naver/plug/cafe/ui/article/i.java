/*
 * Popup menu listener for the article view without request data: a() wraps one
 * ArticleFragmentView, and each item click forwards it and the item to access$5800, returning its
 * result to PopupMenu as the handled flag.
 */
package com.naver.plug.cafe.ui.article;

import android.view.MenuItem;
import android.widget.PopupMenu;

/**
 * Hands a popup menu selection over to the article view.
 */
final class i implements PopupMenu.OnMenuItemClickListener {
    private final ArticleFragmentView articleView;

    private i(ArticleFragmentView view) {
        this.articleView = view;
    }

    public static PopupMenu.OnMenuItemClickListener a(ArticleFragmentView view) {
        return new i(view);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return ArticleFragmentView.access$5800(articleView, item);
    }
}
