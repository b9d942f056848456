package com.zenbefen.android.factory.variable;

public class Variable {
    /** Screen width in pixels, set when the app starts. */
    public static int WIDTH;
}
