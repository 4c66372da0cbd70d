/*
 * Holds a section name and offers begin and end markers whose bodies are empty, so bracketing
 * calls record nothing.
 */
package com.alivc.rtc.log;

import android.annotation.SuppressLint;

public class TraceSection {
    public final String name;

    public TraceSection(String name) {
        this.name = name;
    }

    @SuppressLint({"UnclosedTrace"})
    public void begin(String sectionName) {
    }

    public void end() {
    }
}
