package com.naver.plug.cafe.ui.article;

import android.view.View;

/**
 * Shared click listener that hands the clicked view over to the article view.
 */
final class d implements View.OnClickListener {
    /**
     * One shared instance is enough, since it keeps no view and only forwards the clicked one.
     */
    private static final d INSTANCE = new d();

    private d() {}

    public static View.OnClickListener a() {
        return INSTANCE;
    }

    @Override
    public void onClick(View view) {
        ArticleFragmentView.access$5300(view);
    }
}
