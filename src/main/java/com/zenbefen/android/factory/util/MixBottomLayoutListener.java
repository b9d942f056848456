package com.zenbefen.android.factory.util;

/**
 * What a detail page's bottom bar reports.
 */
public interface MixBottomLayoutListener {

    void onCommentAction();

    void goCommentList();

    void onFaverAction();

    void onShareAction();
}
