/*
 * Stand-in for SVG-Android's SVG (com.larvalabs.svgandroid, not served): a parsed image as a
 * Picture in the SVG's own units, with the area it covers (its limits). Made by SVGParser, which
 * hands on to com.caverock:androidsvg.
 */
package com.larvalabs.svgandroid;

import android.graphics.Picture;
import android.graphics.RectF;

public class SVG {

    private final Picture picture;
    private final RectF limits;

    SVG(Picture picture, RectF limits) {
        this.picture = picture;
        this.limits = limits;
    }

    public Picture getPicture() {
        return picture;
    }

    public RectF getLimits() {
        return limits;
    }
}
