package com.ralnevan.android;

/**
 * Stand-in for the sign-in platform's error: a code and a description.
 */
public class Error {
    private final int code;
    private final String description;

    public Error(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }
}
