/*
 * Checks under Robolectric that each listener made by a factory in this package hands its event,
 * and the objects it was made with, straight to a view class. For each case, check clears that
 * class's public static last field, fires the listener, and compares last with the expected array.
 * The array is a name string followed by the objects in order. Article and web-view cases use the
 * same names, such as "access$5200", so the class passed to check decides which last field is
 * read.
 */
package com.naver.plug.cafe.ui.article;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.view.MenuItem;
import android.view.View;

import com.naver.plug.cafe.model.Comment;
import com.naver.plug.cafe.ui.parent.plugfragment.b;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ArticleListenersTest {

    private static final Class<?> ARTICLE = ArticleFragmentView.class;
    private static final Class<?> WEB = WebViewArticleFragmentView.class;

    /** Fires one listener made by its factory and checks what its view was last handed. */
    private static void check(Runnable fire, Class<?> view, Object... expected) throws Exception {
        // getField finds public fields only. A view class without a public static last makes check
        // throw NoSuchFieldException.
        Field last = view.getField("last");
        // Clearing first means a listener that records nothing leaves null and fails. Otherwise it
        // could pass on a value left by an earlier case.
        last.set(null, null);
        fire.run();
        // assertArrayEquals compares element by element with equals. An extra, missing or swapped
        // argument fails the case.
        assertArrayEquals(expected, (Object[]) last.get(null));
    }

    @Test
    public void eachListenerHandsItsEventToItsView() throws Exception {
        ArticleFragmentView article = new ArticleFragmentView();
        WebViewArticleFragmentView web = new WebViewArticleFragmentView();
        ArticleFragmentView$LoggedInListener$1 loggedIn = new ArticleFragmentView$LoggedInListener$1();
        b fragment = new b();
        com.naver.plug.cafe.api.requests.b.c.a request = new com.naver.plug.cafe.api.requests.b.c.a();
        Comment comment = new Comment();
        View clicked = new View(RuntimeEnvironment.getApplication());
        // One menu item serves both menu cases. Each must also return true from onMenuItemClick,
        // which is asserted inside the fired runnable.
        MenuItem item = new RoboMenuItem(7);

        check(() -> c.a(article).onRefresh(), ARTICLE, "access$5200", article);
        check(() -> d.a().onClick(clicked), ARTICLE, "access$5300", clicked);
        check(() -> e.a(article).onClick(clicked), ARTICLE, "access$5400", article, clicked);
        check(() -> f.a(article, fragment).a(), ARTICLE, "access$5500", article, fragment);
        check(() -> assertTrue(g.a(article, request).onMenuItemClick(item)), ARTICLE,
                "access$5600", article, request, item);
        check(() -> h.a(article).run(), ARTICLE, "access$5700", article);
        check(() -> assertTrue(i.a(article).onMenuItemClick(item)), ARTICLE, "access$5800", article, item);
        // This case reads the last field of the listener's own class, not of a view class.
        check(() -> j.a(loggedIn).run(), ArticleFragmentView$LoggedInListener$1.class, "access$3800", loggedIn);
        check(() -> l.a(web).onRefresh(), WEB, "access$5200", web);
        check(() -> m.a().onClick(clicked), WEB, "access$5300", clicked);
        check(() -> n.a(web).onClick(clicked), WEB, "access$5400", web, clicked);
        check(() -> o.a(web, fragment).a(), WEB, "access$5500", web, fragment);
        check(() -> p.a(web, comment).run(), WEB, "access$5600", web, comment);
        check(() -> q.a(web).run(), WEB, "access$5700", web);
    }
}
