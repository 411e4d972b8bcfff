// Stand-in for the ONE store in-app purchase library (a billing service; not rebuilt here).
package com.onestore.iap.api;

public enum IapResult {
    RESULT_USER_CANCELED(1, "the user canceled"),
    RESULT_ITEM_NOT_OWNED(9, "the item is not owned"),
    RESULT_NEED_LOGIN(10, "the user must log in to the store");

    private final int code;
    private final String description;

    IapResult(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return name() + "(" + code + ", " + description + ")";
    }
}
