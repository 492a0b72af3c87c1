package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the Flutter engine (the engine can't be had here): it runs no Dart. It attaches and
 * detaches plug-ins, hands them the platform end of a message link whose other end, the Dart
 * app's, is open to the caller, and tells its lifecycle listeners when it is destroyed.
 */
public class FlutterEngine {

    public interface EngineLifecycleListener {
        void onPreEngineRestart();

        void onEngineWillDestroy();
    }

    private final Context applicationContext;
    private final BinaryMessenger platformMessenger = new BinaryMessenger();
    private final BinaryMessenger dartMessenger = new BinaryMessenger();
    private final Set<EngineLifecycleListener> listeners = new LinkedHashSet<>();
    private final Map<FlutterPlugin, FlutterPlugin.FlutterPluginBinding> plugins = new LinkedHashMap<>();

    public FlutterEngine(Context context) {
        applicationContext = context.getApplicationContext();
        BinaryMessenger.link(platformMessenger, dartMessenger);
    }

    /** The Dart app's end of the link: what its calls and listeners go through. */
    public BinaryMessenger getDartMessenger() {
        return dartMessenger;
    }

    public void addEngineLifecycleListener(EngineLifecycleListener listener) {
        listeners.add(listener);
    }

    public void removeEngineLifecycleListener(EngineLifecycleListener listener) {
        listeners.remove(listener);
    }

    /**
     * Adding a plug-in twice attaches it again here; the real engine's registry ignores a second
     * plug-in of the same class.
     */
    public void addPlugin(FlutterPlugin plugin) {
        FlutterPlugin.FlutterPluginBinding binding =
                new FlutterPlugin.FlutterPluginBinding(applicationContext, this, platformMessenger);
        plugins.put(plugin, binding);
        plugin.onAttachedToEngine(binding);
    }

    public void removePlugin(FlutterPlugin plugin) {
        FlutterPlugin.FlutterPluginBinding binding = plugins.remove(plugin);
        if (binding != null) {
            plugin.onDetachedFromEngine(binding);
        }
    }

    /** Tells the lifecycle listeners first, then detaches the plug-ins still attached. */
    public void destroy() {
        for (EngineLifecycleListener listener : new ArrayList<>(listeners)) {
            listener.onEngineWillDestroy();
        }
        for (FlutterPlugin plugin : new ArrayList<>(plugins.keySet())) {
            removePlugin(plugin);
        }
    }
}
