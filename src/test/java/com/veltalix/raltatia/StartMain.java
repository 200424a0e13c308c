package com.veltalix.raltatia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.veltalix.raltatia.library.Main;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import backend.BackendServer;

/**
 * Starts the program: the stand-in server, then the launcher Main (with MyApplication) on a
 * phone, and writes its first screen, with the dialog it opens, to target/main.png.
 * Run: mvn -B test -Dtest=StartMain
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartMain {

    private static BackendServer server;

    /** Before the application: the HTTP clients it builds at its start trust the server. */
    @BeforeClass
    public static void startServer() throws Exception {
        server = BackendServer.start(0).useAsProxy();
    }

    @Test
    public void start() throws Exception {
        try {
            Context app = RuntimeEnvironment.getApplication();
            Main main = Robolectric.buildActivity(Main.class,
                    app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
            shadowOf(Looper.getMainLooper()).idle();

            Bitmap screen = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(screen);
            draw(main.getWindow().getDecorView(), canvas, 720, 1280);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                canvas.drawColor(0x99000000);
                View decor = dialog.getWindow().getDecorView();
                decor.measure(View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
                canvas.translate(40, (1280 - decor.getMeasuredHeight()) / 2f);
                decor.layout(0, 0, 640, decor.getMeasuredHeight());
                decor.draw(canvas);
            }
            new File("target").mkdirs();
            try (FileOutputStream out = new FileOutputStream("target/main.png")) {
                screen.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } finally {
            server.stop();
        }
    }

    private static void draw(View view, Canvas canvas, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        view.draw(canvas);
    }
}
