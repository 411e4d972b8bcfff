// Stand-in for the community SDK's plug fragment and its callback (that SDK is not served and is not
// rebuilt here); the article listeners only hand it on.
package com.naver.plug.cafe.ui.parent.plugfragment;

public class b {

    public interface c {
        void a();
    }
}
