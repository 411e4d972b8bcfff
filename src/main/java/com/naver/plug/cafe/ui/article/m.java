package com.naver.plug.cafe.ui.article;

import android.view.View;

/**
 * Shared click listener that hands the clicked view over to the web view article view.
 */
final class m implements View.OnClickListener {
    /**
     * One shared instance is enough, since it keeps no view and only forwards the clicked one.
     */
    private static final m INSTANCE = new m();

    private m() {}

    public static View.OnClickListener a() {
        return INSTANCE;
    }

    @Override
    public void onClick(View view) {
        WebViewArticleFragmentView.access$5300(view);
    }
}
