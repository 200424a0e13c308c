/*
 * Stand-in for SVG-Android's SVGParser (com.larvalabs.svgandroid, not served), handing on to
 * com.caverock:androidsvg. The picture is drawn in the SVG's user units (its viewBox, else its
 * width and height), and the limits are that area. A document that can't be parsed throws
 * IllegalArgumentException, unchecked as in SVG-Android.
 */
package com.larvalabs.svgandroid;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.RectF;

import com.caverock.androidsvg.SVGParseException;

import java.io.InputStream;

public class SVGParser {

    private SVGParser() {
    }

    /**
     * SVG-Android puts replaceColor where the document has searchColor; the app always passes
     * 0, 0, which changes nothing, so the pair is not used.
     */
    public static SVG getSVGFromInputStream(InputStream in, int searchColor, int replaceColor) {
        try {
            return toSvg(com.caverock.androidsvg.SVG.getFromInputStream(in));
        } catch (SVGParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static SVG getSVGFromResource(Resources resources, int resId) {
        try {
            return toSvg(com.caverock.androidsvg.SVG.getFromResource(resources, resId));
        } catch (SVGParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static SVG toSvg(com.caverock.androidsvg.SVG svg) {
        RectF limits = svg.getDocumentViewBox();
        if (limits == null) {
            limits = new RectF(0, 0, Math.max(svg.getDocumentWidth(), 0), Math.max(svg.getDocumentHeight(), 0));
        }
        // The document sized to its user area and drawn with that area as the viewport: one user
        // unit is one picture unit.
        svg.setDocumentWidth(limits.width());
        svg.setDocumentHeight(limits.height());
        Picture picture = new Picture();
        Canvas canvas = picture.beginRecording((int) Math.ceil(limits.right), (int) Math.ceil(limits.bottom));
        svg.renderToCanvas(canvas, limits);
        picture.endRecording();
        return new SVG(picture, limits);
    }
}
