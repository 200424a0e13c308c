/*
 * Connects EducationActivity's layout to its public fields: ButterKnife.bind reaches this
 * constructor, which looks up each id under the given root view and assigns the match straight
 * into the activity. Utils.findRequiredViewAsType throws when an id is missing or of another
 * class, so the layout must hold all six ids, both buttons included. unbind clears nothing, so the
 * fields keep their views.
 */
package com.veltalix.raltatia.activities;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.veltalix.raltatia.R;

public class EducationActivity_ViewBinding implements Unbinder {
   public EducationActivity_ViewBinding(EducationActivity EducationActivity, View view) {
      EducationActivity.mToolbar = Utils.findRequiredViewAsType(view, R.id.toolbarEducation, "field 'mToolbar'", Toolbar.class);
      // the buttons are looked up but not stored
      AppCompatButton btRunSpeedtest = Utils.findRequiredViewAsType(view, R.id.btTipRunSpeedtest, "field 'btRunSpeedtest'", AppCompatButton.class);
      AppCompatButton btRunSpeedtestCompetition = Utils.findRequiredViewAsType(view, R.id.btCompetitionRunSpeedtest, "field 'btRunSpeedtestCompetition'", AppCompatButton.class);
      EducationActivity.tvMainHeader = Utils.findRequiredViewAsType(view, R.id.tvMainHeader, "field 'tvMainHeader'", TextView.class);
      EducationActivity.layoutNormal = Utils.findRequiredViewAsType(view, R.id.layoutNormal, "field 'layoutNormal'", LinearLayout.class);
      EducationActivity.layoutCompetition = Utils.findRequiredViewAsType(view, R.id.layoutCompetition, "field 'layoutCompetition'", LinearLayout.class);
   }

   public void unbind() {}
}
