package com.veltalix.raltatia;

import com.squareup.picasso.Picasso;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/**
 * Android makes one Application a process, Robolectric one a test in the same JVM, and Picasso
 * refuses a second setSingletonInstance. Under the tests each new MyApplication's instance
 * replaces the last (robolectric.properties names this shadow).
 */
@Implements(Picasso.class)
public class ShadowPicasso {

    @Implementation
    protected static void setSingletonInstance(Picasso picasso) {
        ReflectionHelpers.setStaticField(Picasso.class, "singleton", picasso);
    }
}
