// Stand-in for the community SDK's request data that goes with an article's popup menu (that SDK is not
// served and is not rebuilt here); the article listeners only hand it on.
package com.naver.plug.cafe.api.requests.b.c;

public class a {
}
