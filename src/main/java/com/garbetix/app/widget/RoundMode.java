/*
 * Corner styles for tab and layout backgrounds, each carrying an integer code.
 */
package com.garbetix.app.widget;

public enum RoundMode {
    Rectangle(0),
    ExactlyRound(1),
    HalfRound(2);
    private RoundMode(int code) {
        this.code = code;
    }

    private int code;
}
