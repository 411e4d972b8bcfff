// Stand-in for the community SDK's comment model (that SDK is not served and is not rebuilt here); the
// article listeners only hand it on.
package com.naver.plug.cafe.model;

public class Comment {
}
