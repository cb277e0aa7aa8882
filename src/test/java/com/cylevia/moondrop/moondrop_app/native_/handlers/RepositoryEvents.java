package com.cylevia.moondrop.moondrop_app.native_.handlers;

import static org.junit.Assert.fail;

import com.cylevia.moondrop.moondrop_app.GaiaClientApplication;
import com.qualcomm.qti.gaiaclient.repository.RepositoryCallback;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The repositories' RepositoryCallback, set on each repository as FlutterNative sets it
 * (setCallback found by reflection); it keeps the calls FlutterNative turns into sync* calls to Dart.
 */
final class RepositoryEvents {
    private final GaiaBench dart;
    private final List<Object[]> calls = new CopyOnWriteArrayList<>();

    RepositoryEvents(GaiaBench dart) throws Exception {
        this.dart = dart;
        RepositoryCallback callback = (RepositoryCallback) Proxy.newProxyInstance(RepositoryCallback.class.getClassLoader(),
                new Class<?>[]{RepositoryCallback.class}, (proxy, method, args) -> {
                    List<Object> call = new ArrayList<>();
                    call.add(method.getName());
                    call.addAll(Arrays.asList(args));
                    calls.add(call.toArray());
                    return null;
                });
        for (Field field : GaiaClientApplication.class.getFields()) {
            Object repository = field.get(GaiaClientApplication.getInstance());
            if (repository == null) {
                continue;
            }
            try {
                repository.getClass().getMethod("setCallback", RepositoryCallback.class).invoke(repository, callback);
            } catch (NoSuchMethodException notWired) {
                // FlutterNative wires only the repositories that take a callback.
            }
        }
    }

    /**
     * Calls the get method through the handler until the callback is called with the expected
     * arguments (a set the handler makes on another thread may reach the earbud after a first get).
     */
    void ask(String method, Map<String, ?> arguments, String callback, Object... expected) {
        Object[] call = new Object[expected.length + 1];
        call[0] = callback;
        System.arraycopy(expected, 0, call, 1, expected.length);
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            calls.clear();
            dart.call(method, arguments);
            long again = System.currentTimeMillis() + 300;
            GaiaBench.runUntil(() -> called(call) || System.currentTimeMillis() > again);
            if (called(call)) {
                return;
            }
        }
        fail(callback + Arrays.deepToString(expected) + " never came; the calls: " + Arrays.deepToString(calls.toArray()));
    }

    boolean called(Object... call) {
        return calls.stream().anyMatch(c -> Arrays.deepEquals(c, call));
    }
}
