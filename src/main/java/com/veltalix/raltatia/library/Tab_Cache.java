/*
 * Screen with a download button and a cache checkbox whose initial state comes from Main.flagX;
 * clicks and checkbox changes go to listener classes given this activity. downloadCellsMap fetches
 * a SQLite file over HTTPS, buffers the whole response in memory, writes it to the app's files
 * directory and reports the outcome with a toast. It depends on the static appContext set in
 * onCreate.
 */
package com.veltalix.raltatia.library;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.Toast;

import com.veltalix.raltatia.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.util.ByteArrayBuffer;

public class Tab_Cache extends Activity {

    private int slotA = 0, slotB = 0, slotC = 0, slotD = 0;
    private String label = "";
    /**
     * Set in onCreate; downloadCellsMap uses it for the files directory and toasts, so calling it
     * earlier fails with a NullPointerException that the IOException handler doesn't catch.
     */
    static Context appContext;

    @Override
    protected void onCreate(Bundle AIS) {
        super.onCreate(AIS);
        setContentView(R.layout.tab_cache);
        appContext = this;

        findViewById(R.id.download).setOnClickListener(new DownloadClickListener(this));


        CheckBox ch = (CheckBox) findViewById(R.id.cache);
        // The checkbox reflects Main.flagX when the screen opens; changes are handled by
        // CacheCheckedListener.
        ch.setChecked(Main.flagX);

        ch.setOnCheckedChangeListener(new CacheCheckedListener(this));
    }

    public static void downloadCellsMap() {
        URL url;
        try {
            url = new URL("https://netprobe-data.example/data/cellsmap.sqlite");

            File file;
            FileOutputStream fos;
            InputStream is = null;

            // The target is cellsmap.sqlite in internal storage, replaced on each successful
            // download.
            File cw = appContext.getFilesDir();
            file = new File(cw, "cellsmap.sqlite");
            long startTime = System.currentTimeMillis();
            new StringBuilder().append("download url:").append(url);

            /* Open a connection to that URL. */
            URLConnection ucon = url.openConnection();

            is = ucon.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(is);

            // The buffer grows from 50 bytes as the response is read one byte at a time; since the
            // file is opened only after the read completes, a failed read leaves any existing file
            // untouched.
            ByteArrayBuffer baf = new ByteArrayBuffer(50);
            int current;
            try {
                while ((current = bis.read()) != -1) {
                    baf.append((byte) current);
                }
            } finally {
                bis.close();
            }

            // Opening the stream truncates the existing file before the buffered bytes are
            // written.
            fos = new FileOutputStream(file);
            try {
                fos.write(baf.toByteArray());
            } finally {
                fos.close();
            }
            new StringBuilder().append("download ready in")
                    .append(((System.currentTimeMillis() - startTime) / 1000))
                    .append(" sec");
            Toast.makeText(appContext, "Downlaoded!", Toast.LENGTH_LONG).show();

        } catch (IOException x) {
            new StringBuilder().append("Error: ").append(x);
            Toast.makeText(appContext, "Download failed", Toast.LENGTH_LONG).show();
        }
    }

}
