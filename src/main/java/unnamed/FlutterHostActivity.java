package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

/**
 * An activity that hosts a Flutter engine (FlutterActivity's role): onCreate builds the engine
 * with the shell args and has the subclass configure it before returning; onDestroy detaches the
 * engine's plugins and drops it.
 */
public class FlutterHostActivity extends Activity {
    private FlutterEngineHandle engine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout content = new FrameLayout(this);
        setContentView(content);
        engine = new FlutterEngineHandle(content, getFlutterShellArgs());
        configureFlutterEngine(engine);
    }

    public void configureFlutterEngine(FlutterEngineHandle engine) {
    }

    public ShellArgs getFlutterShellArgs() {
        return new ShellArgs();
    }

    public FlutterEngineHandle getFlutterEngine() {
        return engine;
    }

    public Context getContext() {
        return this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (engine != null) {
            engine.destroy();
            engine = null;
        }
    }
}
