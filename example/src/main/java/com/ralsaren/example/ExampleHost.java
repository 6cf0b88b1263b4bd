/*
 * Drives the plugins from the command line without a device. main stores the channel, method and
 * JSON arguments in system properties, runs the single test through JUnit and exits with 0 or 1.
 * The test builds HostActivity under Robolectric and grants camera and storage permissions. It
 * listens on "scan_result" through a Reply, turns the argument JSON into the maps and lists a
 * method call carries, and sends the call. It then waits up to five seconds and prints the reply,
 * the collected events and the started intents.
 */
package com.ralsaren.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Starts the example host under Robolectric (the Android host here), sends the call given on the
 * command line (channel, method, arguments as JSON) and prints the reply, the events on
 * "scan_result" and the Intent of every activity the call started.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {
    /**
     * JUnit constructs the test class itself, so the command-line values travel as system
     * properties. A missing third argument becomes the JSON text "null", which json turns into a
     * null argument.
     */
    public static void main(String[] args) {
        System.setProperty("host.channel", args[0]);
        System.setProperty("host.method", args[1]);
        System.setProperty("host.args", args.length > 2 ? args[2] : "null");
        Result result = JUnitCore.runClasses(ExampleHost.class);
        // Each failure's stack trace is printed before the exit code reports the overall result.
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        // the user allows what the plugins ask for
        shadowOf(host.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Reply events = new Reply();
        // The listener is registered before the call is sent, so events sent while the call runs
        // are kept.
        host.messenger().listen("scan_result", events);
        Object arguments = json(new JSONTokener(System.getProperty("host.args")).nextValue());
        Reply reply = new Reply();
        host.call(System.getProperty("host.channel"), System.getProperty("host.method"), arguments, reply);
        // await idles the main looper, so handler and runOnUiThread work posted by the call runs
        // here. The line prints even when no reply came within 5000 ms, and then shows "(none
        // yet)".
        System.out.println("reply: " + reply.await(5000));
        for (Object event : events.events) {
            System.out.println("event: " + event);
        }
        Intent started;
        // Each getNextStartedActivity removes one recorded intent, so the loop drains them in
        // start order and ends at null.
        while ((started = shadowOf(host).getNextStartedActivity()) != null) {
            System.out.println("started: " + started + " " + started.getExtras());
        }
    }

    /** JSON as the Dart codec hands it over: maps, lists, strings, numbers, booleans and null. */
    static Object json(Object value) throws Exception {
        // Recurses, so nested objects and arrays become nested HashMap and ArrayList; for example
        // {"a":[1,null]} gives a map with a = [1, null].
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            HashMap<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, json(object.get(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            ArrayList<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(json(array.get(i)));
            }
            return list;
        }
        // JSONObject.NULL is a sentinel object, not Java null, so it is swapped for null here.
        // Strings, numbers and booleans pass through unchanged.
        return value == JSONObject.NULL ? null : value;
    }
}
