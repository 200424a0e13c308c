package com.veltalix.raltatia;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.veltalix.raltatia.library.Main;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** What the tests of Main share: a new process's state of Main's statics, the services started, the screen drawn. */
final class MainSupport {

    /** Main keeps its state in statics, which a new process starts without. */
    static void resetStatics() throws RuntimeException {
        try {
            Main.dataStore = null;
            Main.launchedFromLink = false;
            Main.tabHost = null;
            for (String name : new String[] {"reportShown", "statsShown"}) {
                set(Main.class.getDeclaredField(name), false);
            }
            for (String name : new String[] {"overviewFragment", "speedFragment", "reportFragment", "statsFragment"}) {
                set(Main.class.getDeclaredField(name), null);
            }
            set(Class.forName(Main.class.getName() + "$MigrationState").getDeclaredField("migrated"), false);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    private static void set(Field field, Object value) throws IllegalAccessException {
        field.setAccessible(true);
        field.set(null, value);
    }

    static List<Intent> startedServices() {
        List<Intent> started = new ArrayList<>();
        Intent i;
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            started.add(i);
        }
        return started;
    }

    static List<String> names(List<Intent> intents) {
        List<String> names = new ArrayList<>();
        for (Intent i : intents) {
            if (i.getComponent() != null) {
                names.add(i.getComponent().getClassName());
            }
        }
        return names;
    }

    /** The view as the user sees it, drawn again once the map's tile loader has been quiet a while. */
    static Bitmap draw(View v) throws InterruptedException {
        Bitmap shot = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(shot));
        for (int quiet = 0, i = 0; quiet < 3 && i < 100; i++) {
            Thread.sleep(100);
            boolean loading = Thread.getAllStackTraces().keySet().stream()
                    .anyMatch(t -> t.getName().equals("MapView tiles") && t.getState() == Thread.State.RUNNABLE);
            quiet = loading ? 0 : quiet + 1;
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        v.draw(new Canvas(shot));
        return shot;
    }
}
