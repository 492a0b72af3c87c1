package audio.plugin;

import android.content.Context;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

public class AudioPlugin implements FlutterPlugin {
    public MethodChannel channel;
    public AudioHandler handler;
    private FlutterEngine.EngineLifecycleListener engineListener;

    public AudioPlugin() {}

    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding binding) {
        final Context context = binding.getApplicationContext();
        final BinaryMessenger messenger = binding.getBinaryMessenger();
        handler = new AudioHandler(context, messenger);
        channel = new MethodChannel(messenger, "com.ryanheise.just_audio.methods");
        channel.setMethodCallHandler(handler);
        engineListener = new FlutterEngine.EngineLifecycleListener() {
            @Override
            public void onPreEngineRestart() {
            }
            @Override
            public void onEngineWillDestroy() {
                // Engine teardown can come without a detach call, so the handler is disposed here
                // too. After a detach the field is null and there is nothing left to dispose.
                if (handler != null) {
                    handler.dispose();
                }
            }
        };
        binding.getFlutterEngine().addEngineLifecycleListener(engineListener);
    }

    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        // Dispose before nulling the field; the engine listener above skips a null handler.
        handler.dispose();
        handler = null;
        // Unregisters the handler so calls arriving after detach do not reach the disposed
        // handler.
        channel.setMethodCallHandler(null);
        // The listener goes with the attachment, so a re-attach does not add a second one.
        binding.getFlutterEngine().removeEngineLifecycleListener(engineListener);
    }
}
