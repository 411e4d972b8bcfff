// Stand-in for the community SDK's logged-in callback of its article view (that SDK is not served and
// is not rebuilt here). Its binary name is that of the SDK's nested class, written as one top-level
// class; access$3800 only keeps the last event it was handed, so the forwarding can be seen.
package com.naver.plug.cafe.ui.article;

public class ArticleFragmentView$LoggedInListener$1 {

    /** The last event handed over: the access$ method's name, then its arguments. */
    public static Object[] last;

    public static void access$3800(ArticleFragmentView$LoggedInListener$1 listener) {
        last = new Object[] {"access$3800", listener};
    }
}
