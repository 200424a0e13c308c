/*
 * Stand-in for Google Play services' maps BitmapDescriptor (play-services-maps): a marker image,
 * here a drawable resource decoded with BitmapFactory when the map first draws it.
 */
package com.google.android.gms.maps.model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapDescriptor {

    private final int resourceId;
    private Bitmap bitmap;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    /** Stand-in plumbing, not Play services API: the decoded image, or null if it can't be read. */
    public Bitmap getBitmap(Resources resources) {
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(resources, resourceId);
        }
        return bitmap;
    }
}
