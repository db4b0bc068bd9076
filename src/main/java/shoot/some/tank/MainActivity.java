package shoot.some.tank;

import android.app.Activity;
import android.os.Bundle;

import com.android.sns.sdk.QuickAppLauncher;
import com.android.sns.sdk.SdkInstance;
import com.android.sns.sdk.ab.entry.StrategyEntry;

import org.json.JSONObject;

import java.io.InputStream;

/** Sets the SDK going and applies the strategy in assets/strategy.json. */
public class MainActivity extends Activity {
    private final QuickAppLauncher launcher = new QuickAppLauncher();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SdkInstance.getInstance().init(this);
        try (InputStream in = getAssets().open("strategy.json")) {
            StrategyEntry strategy = new StrategyEntry(new JSONObject(new String(in.readAllBytes(), "UTF-8")));
            if (launcher.setStrategy(strategy) && launcher.isLaunchAllowed()) {
                launcher.applyStrategy(strategy);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the pending launch, which would otherwise start its link from no activity.
        launcher.stop();
        super.onDestroy();
    }
}
