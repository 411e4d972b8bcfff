// Stand-in for the community SDK's article view (that SDK is not served and is not rebuilt here):
// each access$ method only keeps the last event it was handed, so the listeners' forwarding can be seen.
package com.naver.plug.cafe.ui.article;

import android.view.MenuItem;
import android.view.View;

public class ArticleFragmentView {

    /** The last event handed over: the access$ method's name, then its arguments. */
    public static Object[] last;

    public static void access$5200(ArticleFragmentView view) {
        last = new Object[] {"access$5200", view};
    }

    public static void access$5300(View clicked) {
        last = new Object[] {"access$5300", clicked};
    }

    public static void access$5400(ArticleFragmentView view, View clicked) {
        last = new Object[] {"access$5400", view, clicked};
    }

    public static void access$5500(ArticleFragmentView view,
            com.naver.plug.cafe.ui.parent.plugfragment.b fragment) {
        last = new Object[] {"access$5500", view, fragment};
    }

    /** Every menu selection counts as handled. */
    public static boolean access$5600(ArticleFragmentView view,
            com.naver.plug.cafe.api.requests.b.c.a request, MenuItem item) {
        last = new Object[] {"access$5600", view, request, item};
        return true;
    }

    public static void access$5700(ArticleFragmentView view) {
        last = new Object[] {"access$5700", view};
    }

    /** Every menu selection counts as handled. */
    public static boolean access$5800(ArticleFragmentView view, MenuItem item) {
        last = new Object[] {"access$5800", view, item};
        return true;
    }
}
