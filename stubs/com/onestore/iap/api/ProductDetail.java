// Stand-in for the ONE store in-app purchase library (a billing service; not rebuilt here).
package com.onestore.iap.api;

public class ProductDetail {
}
