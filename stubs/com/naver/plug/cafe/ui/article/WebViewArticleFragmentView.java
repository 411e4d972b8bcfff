// Stand-in for the community SDK's web view article view (that SDK is not served and is not rebuilt
// here): each access$ method only keeps the last event it was handed, so the listeners' forwarding can be seen.
package com.naver.plug.cafe.ui.article;

import android.view.View;

import com.naver.plug.cafe.model.Comment;

public class WebViewArticleFragmentView {

    /** The last event handed over: the access$ method's name, then its arguments. */
    public static Object[] last;

    public static void access$5200(WebViewArticleFragmentView view) {
        last = new Object[] {"access$5200", view};
    }

    public static void access$5300(View clicked) {
        last = new Object[] {"access$5300", clicked};
    }

    public static void access$5400(WebViewArticleFragmentView view, View clicked) {
        last = new Object[] {"access$5400", view, clicked};
    }

    public static void access$5500(WebViewArticleFragmentView view,
            com.naver.plug.cafe.ui.parent.plugfragment.b fragment) {
        last = new Object[] {"access$5500", view, fragment};
    }

    public static void access$5600(WebViewArticleFragmentView view, Comment comment) {
        last = new Object[] {"access$5600", view, comment};
    }

    public static void access$5700(WebViewArticleFragmentView view) {
        last = new Object[] {"access$5700", view};
    }
}
