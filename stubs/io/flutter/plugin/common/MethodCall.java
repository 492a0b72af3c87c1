package io.flutter.plugin.common;

import java.util.Map;

/** Stand-in for the Flutter embedding's MethodCall: a method name and its arguments. */
public final class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    /** The value under key when the arguments are a map; null when absent. */
    @SuppressWarnings("unchecked")
    public <T> T argument(String key) {
        // Unlike the real class, JSONObject arguments aren't read; they fail the cast.
        return arguments == null ? null : (T) ((Map<?, ?>) arguments).get(key);
    }
}
