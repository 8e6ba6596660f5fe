package example;

import android.os.Bundle;

import org.botoco.sdk.SDKUnityContext;

/**
 * The game engine's Activity: the bridge creates the SDK adapter and forwards the lifecycle; the
 * game then makes its calls.
 */
public class GameActivity extends SDKUnityContext {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSDK().init();
    }
}
