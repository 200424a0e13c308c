/*
 * Builds a vertical, centred settings panel from data_sharing_settings and copies the upload
 * settings held in Main into its radio buttons and checkboxes. The sharing group shows one of five
 * sharing levels derived from the sendData flags. The wifi group shows Main.uploadPreference, and
 * the two checkboxes show the auto-export flags. Listeners for the groups, the checkboxes and the
 * two buttons are attached only after the controls hold their stored values. All widget fields and
 * the context are static, so each new instance replaces them.
 */
package com.veltalix.raltatia.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.veltalix.raltatia.R;

public class DataSharingSettingsLayout extends LinearLayout {

    /**
     * Static, and overwritten by the two-argument constructor with the latest context.
     */
    static Context context;
    private static RadioButton noDsRadio, foregroundDsRadio, minimumBgDsRadio,
            mediumBgDsRadio, maximumBgDsRadio, wifiOnlyRadio, wifi3gRadio,
            intelligentRadio;
    private static Button minUploadButton;
    private static CheckBox autoExportCheckBox, autoExportWifiCheckBox;
    private static RadioGroup sharingRadioGroup, wifiRadioGroup;

    /**
     * Inflates nothing and sets none of the static fields.
     */
    public DataSharingSettingsLayout() {
        super(null, null);
    }

    public DataSharingSettingsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);
        // With a weight sum of 1, the children's layout weights are read as fractions of the
        // panel.
        setWeightSum(1);
        DataSharingSettingsLayout.context = context;
        LayoutInflater li = LayoutInflater.from(context);
        li.inflate(R.layout.data_sharing_settings, this, true);
        if (!AndroidVersion.translucentBackground)
            ((LinearLayout) findViewById(R.id.root))
                    .setBackgroundColor(0xFF000000);
        else
            ((LinearLayout) findViewById(R.id.root))
                    .setBackgroundColor(0xCC000000);
        noDsRadio = (RadioButton) findViewById(R.id.no_ds);
        foregroundDsRadio = (RadioButton) findViewById(R.id.foreground_ds);
        minimumBgDsRadio = (RadioButton) findViewById(R.id.minimum_bg_ds);
        mediumBgDsRadio = (RadioButton) findViewById(R.id.medium_bg_ds);
        maximumBgDsRadio = (RadioButton) findViewById(R.id.maximum_bg_ds);
        wifiOnlyRadio = (RadioButton) findViewById(R.id.wifi_only);
        wifi3gRadio = (RadioButton) findViewById(R.id.wifi_3g);
        intelligentRadio = (RadioButton) findViewById(R.id.intelligent);
        // Each radio is checked only when Main.uploadPreference equals its enum value.
        wifiOnlyRadio.setChecked(Main.uploadPreference == Main.UploadPreference.WIFI_ONLY);
        wifi3gRadio.setChecked(Main.uploadPreference == Main.UploadPreference.THREE_G);
        intelligentRadio.setChecked(Main.uploadPreference == Main.UploadPreference.INTELLIGENT);
        minUploadButton = (Button) findViewById(R.id.min_upload);
        autoExportCheckBox = (CheckBox) findViewById(R.id.auto_export);
        autoExportCheckBox.setChecked(Main.autoExport);
        autoExportWifiCheckBox = (CheckBox) findViewById(R.id.auto_export_wifi);
        autoExportWifiCheckBox.setChecked(Main.autoExportWifi);
        // Maximum is tested first, so it is selected even when sendData is false. For example,
        // with sendData and sendDataBackground true and faster and fastest false, minimum is
        // selected.
        if (Main.sendDataBgFastest)
            maximumBgDsRadio.setChecked(true);
        else if (!Main.sendData)
            noDsRadio.setChecked(true);
        else if (!Main.sendDataBackground)
            foregroundDsRadio.setChecked(true);
        else if (Main.sendDataBgFaster)
            mediumBgDsRadio.setChecked(true);
        else
            minimumBgDsRadio.setChecked(true);
        // Attached after the sharing level is checked, so restoring the stored level does not
        // reach SharingGroupListener.
        sharingRadioGroup = (RadioGroup) findViewById(R.id.sharing_radio_group);
        sharingRadioGroup.setOnCheckedChangeListener(new SharingGroupListener(
                this));
        wifiOnlyRadio.setChecked(Main.uploadPreference == Main.UploadPreference.WIFI_ONLY);
        wifi3gRadio.setChecked(Main.uploadPreference == Main.UploadPreference.THREE_G);
        intelligentRadio.setChecked(Main.uploadPreference == Main.UploadPreference.INTELLIGENT);
        wifiRadioGroup = (RadioGroup) findViewById(R.id.wifi_radio_group);
        // Likewise attached after the wifi radios are set, so WifiGroupListener sees only changes
        // the user makes.
        wifiRadioGroup.setOnCheckedChangeListener(new WifiGroupListener(this));
        autoExportCheckBox.setOnCheckedChangeListener(new AutoExportListener(
                this));
        autoExportWifiCheckBox
                .setOnCheckedChangeListener(new AutoExportWifiListener(this));
        minUploadButton = (Button) findViewById(R.id.min_upload);
        // MinUploadClickListener and WebClickListener receive this panel only, not the context.
        minUploadButton.setOnClickListener(new MinUploadClickListener(this));
        ((Button) findViewById(R.id.web))
                .setOnClickListener(new WebClickListener(this));
    }
}
