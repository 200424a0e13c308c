/*
 * Binds views from a layout to fields of a TowersActivity. The constructor takes the activity and
 * a root view. For each field, it passes the root, a resource id and a text naming that field to
 * helpers in c, then stores the result in the field. The location button is the only view that
 * also gets a listener. All the work happens once, during construction.
 */
package com.veltalix.raltatia.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import butterknife.Unbinder;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.veltalix.raltatia.R;

import f.b.b;
import f.b.c;

public class TowersActivity_ViewBinding implements Unbinder
{
    @Override
    public void unbind()
    {
    }
    /**
     * Each assignment passes the result of c.b for an id to c.a, along with the same id, text and
     * expected class. The value c.a returns goes into the matching field of target.
     */
    public TowersActivity_ViewBinding(TowersActivity target, View source)
    {
        target.mCardInfoCell = c.a(c.b(source, R.id.cardInfoCell, "field 'mCardInfoCell'"), R.id.cardInfoCell, "field 'mCardInfoCell'", CardView.class);
        target.mCardInfoSpeedtest = c.a(c.b(source, R.id.cardInfoSpeedtest, "field 'mCardInfoSpeedtest'"), R.id.cardInfoSpeedtest, "field 'mCardInfoSpeedtest'", CardView.class);
        target.mProgress = c.a(c.b(source, R.id.pbProgress, "field 'mProgress'"), R.id.pbProgress, "field 'mProgress'", ProgressBar.class);
        target.mToolbar = c.a(c.b(source, R.id.toolbarTowers, "field 'mToolbar'"), R.id.toolbarTowers, "field 'mToolbar'", Toolbar.class);
        View view;
        // This view is kept in a local because one lookup serves both the field and the click
        // listener. That is why its text names the field and the method 'centerOnMyLocation'
        // together.
        view = c.b(source, R.id.fabLocation, "field 'mFabLocation' and method 'centerOnMyLocation'");
        target.mFabLocation = c.a(view, R.id.fabLocation, "field 'mFabLocation'", FloatingActionButton.class);
        // Registers an anonymous subclass of b whose doClick override receives the clicked view.
        view.setOnClickListener(new b()
        {
            @Override
            public void doClick(View clicked) {

            }
        });
        // The remaining fields follow the same pattern, using TextView for the cell and speed test
        // values and ImageView for ivBetaLabel.
        target.tvCardCid = c.a(c.b(source, R.id.tvCID, "field 'tvCardCid'"), R.id.tvCID, "field 'tvCardCid'", TextView.class);
        target.tvCardLac = c.a(c.b(source, R.id.tvLAC, "field 'tvCardLac'"), R.id.tvLAC, "field 'tvCardLac'", TextView.class);
        target.tvCardSpeedtestDownload = c.a(c.b(source, R.id.tvSpeedtestDownload, "field 'tvCardSpeedtestDownload'"), R.id.tvSpeedtestDownload, "field 'tvCardSpeedtestDownload'", TextView.class);
        target.tvCardSpeedtestUpload = c.a(c.b(source, R.id.tvSpeedtestUpload, "field 'tvCardSpeedtestUpload'"), R.id.tvSpeedtestUpload, "field 'tvCardSpeedtestUpload'", TextView.class);
        target.tvCardSpeedtestLatency = c.a(c.b(source, R.id.tvSpeedtestLatency, "field 'tvCardSpeedtestLatency'"), R.id.tvSpeedtestLatency, "field 'tvCardSpeedtestLatency'", TextView.class);
        target.tvCardSpeedtestLocation = c.a(c.b(source, R.id.tvSpeedtestLocation, "field 'tvCardSpeedtestLocation'"), R.id.tvSpeedtestLocation, "field 'tvCardSpeedtestLocation'", TextView.class);
        target.tvCardSpeedtestTime = c.a(c.b(source, R.id.tvSpeedtestTime, "field 'tvCardSpeedtestTime'"), R.id.tvSpeedtestTime, "field 'tvCardSpeedtestTime'", TextView.class);
        target.ivBetaLabel = c.a(c.b(source, R.id.ivBetaLabel, "field 'ivBetaLabel'"), R.id.ivBetaLabel, "field 'ivBetaLabel'", ImageView.class);
    }
}
