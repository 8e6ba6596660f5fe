/*
 * Holds a numeric error state and its message for callbacks; toString gives, e.g., "timeout (2)".
 */
package com.welnemex.sdk.frame.info;

/**
 * An error code with its message.
 */
public class ErrorInfo {
    private final int state;
    private final String msg;

    public ErrorInfo(int state, String msg) {
        this.state = state;
        this.msg = msg;
    }

    public int getState() {
        return state;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        return msg + " (" + state + ")";
    }
}
