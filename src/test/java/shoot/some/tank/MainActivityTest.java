package shoot.some.tank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;

import com.elbebex.mi.R$mipmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startingOpensTheShippedStrategysFirstLinkAfterItsInterval() {
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(intent.getDataString(), intent.getDataString().startsWith("hap://app/com.example.tank.quick?q=5_1&from=tank&avid="));
    }

    @Test
    public void leavingBeforeTheIntervalCancelsTheLaunch() {
        Robolectric.buildActivity(MainActivity.class).setup().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(ShadowLog.getLogsForTag("ProgressReport").isEmpty()); // no eq, dp or ex report
    }

    @Test
    public void eachMipmapIdResolvesToTheResourceOfItsName() throws Exception {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        for (java.lang.reflect.Field field : R$mipmap.class.getFields()) {
            assertEquals(field.getName(), resources.getResourceEntryName(field.getInt(null)));
            assertEquals("mipmap", resources.getResourceTypeName(field.getInt(null)));
        }
    }
}
