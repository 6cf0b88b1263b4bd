// Stand-in for OkGo (not served): starts GET requests and cancels them by tag.
package com.lzy.okgo;

import com.lzy.okgo.request.GetRequest;

import java.util.ArrayList;
import java.util.List;

public class OkGo {
    private static final OkGo INSTANCE = new OkGo();
    private final List<GetRequest<?>> running = new ArrayList<>();

    public static OkGo getInstance() {
        return INSTANCE;
    }

    public static <T> GetRequest<T> get(String url) {
        return new GetRequest<>(url);
    }

    public synchronized void add(GetRequest<?> request) {
        running.add(request);
    }

    public synchronized void remove(GetRequest<?> request) {
        running.remove(request);
    }

    public synchronized void cancelTag(Object tag) {
        for (GetRequest<?> request : running) {
            // Identity match; OkGo uses equals, so an equal but distinct tag cancels nothing.
            if (request.getTag() == tag) {
                request.cancel();
            }
        }
    }
}
