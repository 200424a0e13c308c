package com.veltalix.raltatia;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.veltalix.raltatia.library.Main;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** What the tests of Main share: a new process's state of Main's statics, the services started. */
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
}
