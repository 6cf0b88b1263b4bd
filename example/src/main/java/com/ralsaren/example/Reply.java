/*
 * Collects what a plugin sends back in one object that serves as both a method-call result and an
 * event sink. success sets value and also appends to events, while error keeps only the code.
 * await pumps the Robolectric main looper until one of the three answers arrives or the time runs
 * out.
 */
package com.ralsaren.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.List;

/** What reaches the Dart side: the reply to one call, or the events of one stream. */
public class Reply implements MethodChannel.Result, EventChannel.EventSink {
    public boolean answered;
    public Object value;
    public String errorCode;
    public boolean notImplemented;
    public final List<Object> events = new ArrayList<>();

    @Override
    public void success(Object result) {
        answered = true;
        value = result;
        // Appending here lets the same class gather a stream of events; for a single reply the
        // list holds just that value.
        events.add(result);
    }

    @Override
    public void error(String errorCode, String errorMessage, Object errorDetails) {
        answered = true;
        this.errorCode = errorCode;
    }

    @Override
    public void notImplemented() {
        answered = true;
        notImplemented = true;
    }

    @Override
    public void endOfStream() {
    }

    /** Lets the UI thread run, and threads finish, until the reply comes or timeoutMs passes. */
    public Reply await(long timeoutMs) throws InterruptedException {
        // With timeoutMs 5000, the loop repeats about every 20 ms plus idle time until answered or
        // 5 s have passed.
        long end = System.currentTimeMillis() + timeoutMs;
        do {
            // Runs posted main-thread work first, so a reply delivered on the UI thread is seen
            // before the check.
            shadowOf(Looper.getMainLooper()).idle();
            if (!answered) {
                Thread.sleep(20);
            }
        } while (!answered && System.currentTimeMillis() < end);
        return this;
    }

    @Override
    public String toString() {
        if (!answered) {
            return "(none yet)";
        }
        // notImplemented is checked before errorCode, and a null success value prints as "null".
        return notImplemented ? "notImplemented" : errorCode != null ? "error " + errorCode : String.valueOf(value);
    }
}
