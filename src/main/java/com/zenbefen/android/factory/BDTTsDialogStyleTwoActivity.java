package com.zenbefen.android.factory;

/**
 * The read-aloud settings opened from the style-two menu: the same screen as style one.
 */
public class BDTTsDialogStyleTwoActivity extends BDTTsDialogStyleOneActivity {
}
