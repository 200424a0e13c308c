/*
 * Builds the settings screen: onCreate looks up every control, seeds it from stored preferences or
 * from static fields on Main, AndroidVersion, ExportSettings and DataSharingSettings, and then
 * attaches listeners that write each change back. Most changes are committed straight to
 * SharedPreferences and mirrored into those static fields, so code that reads them sees the new
 * value at once. A data collection level change is stored by name, then applied by a background
 * task that compares it with the static lastCollectionLevel to pick an analytics action. The
 * sending mode and notification type dialogs keep the pending choice in a field until OK is
 * pressed. Storage permission requests for auto-save (code 4) and export (code 5) resume in
 * onRequestPermissionsResult.
 */
package com.veltalix.raltatia.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltatia.datacollection.ExportSettings;
import com.raltatia.datacollection.config.UploadConfig;
import com.veltalix.raltatia.R;
import com.veltalix.raltatia.library.AnalyticsTracker;
import com.veltalix.raltatia.library.AndroidVersion;
import com.veltalix.raltatia.library.DataSharingSettings;
import com.veltalix.raltatia.library.DeviceFlags;
import com.veltalix.raltatia.library.Main;
import com.veltalix.raltatia.library.PermissionUtils;
import com.veltalix.raltatia.services.ExportDataIntentService;
import com.veltalix.raltatia.services.ForceUploadDataIntentService;
import com.veltalix.raltatia.ui.views.CustomSlider;
import com.veltalix.raltatia.util.ThemeUtils;
import com.veltalix.raltatia.utils.ContextUtils;
import com.veltalix.raltatia.utils.SettingsPreferences;
import com.veltalix.raltatia.utils.UiUtils;
import com.veltalix.raltatia.utils.ViewUtils;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

/**
 * Settings activity. Every value it shows is read in onCreate, and every listener persists its
 * change at once or, for the two dialogs, when OK is pressed.
 */
public class SettingsActivityNew extends AppCompatActivity {
    private static final String TAG = SettingsActivityNew.class.getSimpleName();
    /**
     * Discrete slider with positions 0 to 4, which match the five level labels below and the cases
     * in updateCollectionSummary and highlightCollectionLevel.
     */
    private CustomSlider dataCollectionSlider;
    /**
     * Holds the same object as this. It is used inside the anonymous listeners and the inner task,
     * where a bare this would refer to the listener.
     */
    Context context;
    private Activity activity;
    /**
     * Current slider position. The initial 2 is replaced in onCreate before any use, and each
     * slider change updates it before it is handed to a new CollectionLevelTask.
     */
    private int collectionLevel = 2;
    /**
     * Labels under the slider for positions 0 to 4, in order. highlightCollectionLevel colours one
     * of them and leaves the rest neutral.
     */
    private TextView noneLabel,
            lowLabel,
            normalLabel,
            mediumLabel,
            highLabel,
            dataCollectedTypeText,
            signalReadingsText;

    private View droppedCallsInfo, noDataInfo, signalInfo;
    private LinearLayout sendingDataLayout;
    private TextView sendingModeSubtitle;
    /**
     * Subtitles for the sending mode, indexed by updateSendingModeSubtitle: 0 for WIFI_PRIORITY, 1
     * for WIFI_ONLY and 2 for WIFI_AND_3G. The array needs at least three entries.
     */
    private String[] sendingScaleLabels;
    private LinearLayout notificationTypeLayout;
    private TextView notificationTypeSubtitle;
    /**
     * Subtitles for the notification type, indexed 0 to 3 for STATUSBAR_ONLY, VIBRATE, SOUND and
     * ALL. The array needs at least four entries.
     */
    private String[] notificationScaleLabels;
    private Button forceUploadButton,
            exportDataButton,
            aboutButton;
    private SwitchCompat autoSaveSwitch,
            nightModeSwitch,
            colourBlindSwitch;
    /**
     * The most recently started level task, kept so that the next slider change can cancel it
     * before starting its own.
     */
    private CollectionLevelTask collectionLevelTask;
    /**
     * This is static, so it is shared by every instance of this screen and by the background task.
     * It is set from Main's sharing level when the screen opens and updated after each applied change. It
     * is the baseline the analytics action is worked out from.
     */
    private static int lastCollectionLevel;
    private AppCompatCheckBox droppedCallsCheckBox, noDataCheckBox, signalCheckBox;
    private DiscreteSeekBar notificationSeekBar;
    private boolean rationaleShown = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so that the inflated layout uses it.
        // It is the stored day or night theme, in its form without an action bar: the toolbar is this
        // screen's action bar.
        ThemeUtils.applyTheme(this);
        // Large screens, as flagged by the large_screen boolean resource, are locked to landscape
        // and all others to portrait.
        setRequestedOrientation(getResources().getBoolean(R.bool.large_screen) ?
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_settings_new);
        context = this;
        activity = this;
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.settings);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_36dp);
        // The status bar colour follows the day or night state reported by DeviceFlags, which is
        // the same state the night mode switch shows.
        UiUtils.setStatusBarColor(this, DeviceFlags.isWhiteBackground() ? R.color.os4_status_bar_day : R.color.os4_status_bar_night);
        setSupportActionBar(toolbar);
        getSupportActionBar();
        // The toolbar's back arrow closes this screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });
        nightModeSwitch = (SwitchCompat) findViewById(R.id.swToggleNightMode);
        // The switch is set before its listener is attached, so opening the screen neither changes
        // the theme nor sends an analytics event.
        nightModeSwitch.setChecked(!DeviceFlags.isWhiteBackground());
        nightModeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AnalyticsTracker.trackEvent("settings.theme",
                        "theme_changed",
                        isChecked ? "night" : "day",
                        0L);
                // The theme code passed on is 1 when night mode is switched on and 0 when it is
                // switched off.
                DeviceFlags.changeTheme(SettingsActivityNew.this, isChecked ? 1 : 0);
            }
        });

        colourBlindSwitch = (SwitchCompat) findViewById(R.id.swToggleColourBlindMode);
        // The initial state comes from SettingsPreferences, and the listener writes the new state
        // to the "default" preferences file.
        colourBlindSwitch.setChecked(SettingsPreferences.isColourBlindMode(context));
        colourBlindSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AnalyticsTracker.trackEvent("settings.color_blind",
                        "color_blind_changed",
                        isChecked ? "ON" : "OFF",
                        0L);

                // commit() writes synchronously on the UI thread and returns once the value is
                // stored, so later reads see the change.
                context.getSharedPreferences("default", Context.MODE_PRIVATE)
                        .edit()
                        .putBoolean("settings.color_blind_mode", isChecked)
                        .commit();

            }
        });


        // Both label arrays are loaded here, before updateSendingModeSubtitle and
        // updateNotificationTypeSubtitle run further down, because those methods index into them.
        sendingScaleLabels = getResources().getStringArray(R.array.sending_scale);
        notificationScaleLabels = getResources().getStringArray(R.array.notification_scale);

        noneLabel = (TextView) findViewById(R.id.tvNone);
        lowLabel = (TextView) findViewById(R.id.tvLow);
        normalLabel = (TextView) findViewById(R.id.tvNormal);
        mediumLabel = (TextView) findViewById(R.id.tvMedium);
        highLabel = (TextView) findViewById(R.id.tvHigh);
        dataCollectedTypeText = (TextView) findViewById(R.id.tvDataCollectedType);
        signalReadingsText = (TextView) findViewById(R.id.tvSignalReadingsPerDay);


        dataCollectionSlider = (CustomSlider) findViewById(R.id.dataCollectionSlider);

        // Remember the current level so that a later change can be reported.
        lastCollectionLevel = DataSharingSettings.getSharingLevel();
        // The slider works in positions 0 to 4, and the sharing level supplies the starting
        // position.
        collectionLevel = SettingsPreferences.getDataCollectionMode(context).position;
        // The position is set before the change listener is attached, so the initial position
        // stores nothing and starts no task. The two calls after it draw the summary and highlight
        // for that position.
        dataCollectionSlider.setSelectedPosition(collectionLevel);
        updateCollectionSummary(collectionLevel);
        highlightCollectionLevel(collectionLevel);
        dataCollectionSlider.setOnDiscreteSliderChangeListener(new CustomSlider.OnDiscreteSliderChangeListener() {
            @Override
            public void onPositionChanged(int value) {
                // Each user move refreshes the summary and highlight, stores the chosen mode by
                // name and hands the position to a new CollectionLevelTask, which applies it off
                // the UI thread.
                collectionLevel = value;
                updateCollectionSummary(value);
                highlightCollectionLevel(value);

                // The slider position is turned back into the enum and stored by name; the task
                // below sets the sharing level, which getDataCollectionMode reads.
                String sendingDataModeValue = SettingsPreferences.DataCollectionMode.fromPosition(value).name();

                context.getSharedPreferences("default", Context.MODE_PRIVATE)
                        .edit()
                        .putString("settings.data_collection.mode", sendingDataModeValue)
                        .commit();

                // The previous task is cancelled first. AsyncTask.execute runs tasks one after
                // another on one background thread, so a cancelled task that is still queued never
                // reaches doInBackground, and the newest position is applied last.
                if (collectionLevelTask != null) collectionLevelTask.cancel(true);
                collectionLevelTask = new CollectionLevelTask(collectionLevel);
                collectionLevelTask.execute();
            }
        });


        autoSaveSwitch = (SwitchCompat) findViewById(R.id.swAutoSaveToSd);
        // Without storage permission, auto-save is turned off in ExportSettings, in Main and in
        // the preferences before the switch is drawn.
        if (!PermissionUtils.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            setAutoSaveEnabled(false);
            autoSaveSwitch.setChecked(false);
        }
        // The switch shows the ExportSettings flag, and is set before its listener is attached so
        // that opening the screen writes nothing.
        autoSaveSwitch.setChecked(ExportSettings.isAutoExportEnabled());
        autoSaveSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @SuppressLint("NewApi")
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning the switch on needs storage permission. Turning it off always disables
                // auto-save.
                if (isChecked) {
                    if (!PermissionUtils.hasPermission(SettingsActivityNew.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        // Request code 4 marks this as the auto-save request in
                        // onRequestPermissionsResult, which turns auto-save on if the permission
                        // is granted.
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 4);
                        // Unchecking the switch here calls this listener again with false, which
                        // runs setAutoSaveEnabled(false). The switch stays off until the
                        // permission result arrives.
                        autoSaveSwitch.setChecked(false);
                    } else {
                        setAutoSaveEnabled(true);
                    }
                } else {
                    setAutoSaveEnabled(false);
                }
            }
        });
        forceUploadButton = (Button) findViewById(R.id.btForceUpload);
        forceUploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for confirmation before starting an upload. Nothing is sent unless the
                // positive button is pressed.
                AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Custom_Widget_SettingsDialog);
                builder.setTitle(getString(R.string.force_upload) + "?");
                builder.setMessage(getString(R.string.settings_force_upload_explanation));
                builder.setPositiveButton(R.string.settings_force_upload_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UiUtils.showToast(context, getResources().getString(R.string.uploading));
                        // The upload runs in ForceUploadDataIntentService. The toast only tells
                        // the user that it has started.
                        startService(new Intent(context, ForceUploadDataIntentService.class));
                        dialog.dismiss();
                    }
                });

                // Cancel only closes the dialog, and no upload starts.
                builder.setNegativeButton(getString(R.string.cancel).toUpperCase(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        });

        exportDataButton = (Button) findViewById(R.id.btExportData);
        exportDataButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Custom_Widget_SettingsDialog);
                builder.setTitle(getString(R.string.settings_export_data_to_sd_card) + "?");
                builder.setMessage(getString(R.string.settings_export_data_explanation));

                builder.setPositiveButton(getString(R.string.settings_export).toUpperCase(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // exportData either starts the export service or, without storage
                        // permission, asks for it under request code 5.
                        exportData();
                        dialog.dismiss();
                    }
                });

                builder.setNegativeButton(getString(R.string.cancel).toUpperCase(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        });
        droppedCallsInfo = findViewById(R.id.vInfoDroppedCalls);
        noDataInfo = findViewById(R.id.vInfoNoData);
        signalInfo = findViewById(R.id.vInfoSignal);

        droppedCallsInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each info icon opens a dialog whose title and text are the given string
                // resources.
                UiUtils.showInfoDialog(context, R.string.notification_dropped_calls_ttl, R.string.notification_dropped_calls_msg);
            }
        });
        noDataInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiUtils.showInfoDialog(context, R.string.prob_no_data, R.string.notification_no_data_msg);

            }
        });
        signalInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiUtils.showInfoDialog(context, R.string.notification_no_signal_ttl, R.string.notification_no_signal_msg);
            }
        });
        sendingDataLayout = (LinearLayout) findViewById(R.id.llSendingData);
        sendingModeSubtitle = (TextView) findViewById(R.id.tvSendingModeSubtitle);
        // sendingMode is read from the preferences before updateSendingModeSubtitle runs, because
        // that method switches on it.
        sendingMode = SettingsPreferences.getSendingDataMode(context);
        updateSendingModeSubtitle();
        sendingDataLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The radio buttons live in a layout inflated without a parent. The dialog becomes
                // its container through setView.
                final View listItemsView = LayoutInflater.from(context).inflate(R.layout.dialog_sending_data, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Custom_Widget_SettingsDialog);
                builder.setView(listItemsView);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The pending choice that the radio listeners put in sendingMode is stored
                        // by enum name, and the subtitle is refreshed from it.
                        String sendingDataModeValue = sendingMode.name();
                        context.getSharedPreferences("default", Context.MODE_PRIVATE)
                                .edit()
                                .putString("settings.sending_data_mode", sendingDataModeValue)
                                .commit();
                        updateSendingModeSubtitle();
                        // The upload config uses its own numbers, which do not follow the subtitle
                        // order. For example, WIFI_AND_3G shows subtitle index 2 but sends mode 1.
                        // The 2 set first stays only if sendingMode matches none of the cases.
                        int mode = 2;
                        switch (sendingMode) {
                            case WIFI_ONLY:
                                mode = 0;
                                break;
                            case WIFI_PRIORITY:
                                mode = 2;
                                break;
                            case WIFI_AND_3G:
                                mode = 1;
                                break;
                        }
                        // Passes the numeric mode to the shared UploadConfig manager, so the new
                        // mode applies without rereading the preferences.
                        UploadConfig.Manager.getInstance().setSendingMode(mode);
                        dialog.dismiss();
                    }
                });

                builder.setNegativeButton(getString(R.string.cancel).toUpperCase(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();

                // The buttons are looked up on the inflated view, which exists before show(), so
                // these lookups are not null because of the dialog.
                final AppCompatRadioButton rbOnlyWifi = (AppCompatRadioButton) listItemsView.findViewById(R.id.rbOnlyWifi);
                final AppCompatRadioButton rbWifiPrioritized = (AppCompatRadioButton) listItemsView.findViewById(R.id.rbWifiPrioritized);
                final AppCompatRadioButton rb3G = (AppCompatRadioButton) listItemsView.findViewById(R.id.rb3G);

                // When a button is checked, it gets the activated colour, the other two get the
                // normal colour, and the matching mode goes into sendingMode. An uncheck does
                // nothing.
                rbWifiPrioritized.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            rbWifiPrioritized.setTextColor(ContextUtils.getAttrColor(context, R.attr.settings_radiobutton_activated_color));
                            rbOnlyWifi.setTextColor(ContextUtils.getAttrColor(context, R.attr.settings_radiobutton_normal_color));
                            rb3G.setTextColor(ContextUtils.getAttrColor(context, R.attr.settings_radiobutton_normal_color));
                            sendingMode = SettingsPreferences.SendingDataMode.WIFI_PRIORITY;
                        }
                    }
                });

                rbOnlyWifi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            rbOnlyWifi.setTextColor(ContextUtils.getAttrColor(context, R.attr.settings_radiobutton_activated_color));
                            rbWifiPrioritized.setTextColor(ContextUtils.getAttrColor(context, R.attr.settings_radiobutton_normal_color));
                            rb3G.setTextColor(ContextUtils.getAttrColor(context, R.attr.settings_radiobutton_normal_color));
                            sendingMode = SettingsPreferences.SendingDataMode.WIFI_ONLY;
                        }
                    }
                });

                rb3G.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            rb3G.setTextColor(ContextUtils.getAttrColor(context, R.attr.settings_radiobutton_activated_color));
                            rbWifiPrioritized.setTextColor(ContextUtils.getAttrColor(context, R.attr.settings_radiobutton_normal_color));
                            rbOnlyWifi.setTextColor(ContextUtils.getAttrColor(context, R.attr.settings_radiobutton_normal_color));
                            sendingMode = SettingsPreferences.SendingDataMode.WIFI_AND_3G;
                        }
                    }
                });
                // sendingMode is reloaded from the preferences, so each time the dialog opens it
                // starts on the stored value and not on a choice left from a cancelled dialog.
                sendingMode = SettingsPreferences.getSendingDataMode(context);
                // The listeners are already attached, so checking the stored button here also
                // colours it and sets sendingMode. Pressing OK at once stores the same mode again.
                switch (sendingMode) {
                    case WIFI_PRIORITY:
                        rbWifiPrioritized.setChecked(true);
                        break;
                    case WIFI_ONLY:
                        rbOnlyWifi.setChecked(true);
                        break;
                    case WIFI_AND_3G:
                        rb3G.setChecked(true);
                        break;
                }
            }
        });
        notificationTypeLayout = (LinearLayout) findViewById(R.id.llNotificationType);
        notificationTypeSubtitle = (TextView) findViewById(R.id.tvNotificationTypeSubtitle);
        // notificationType is read before updateNotificationTypeSubtitle runs, because that method
        // switches on it.
        notificationType = SettingsPreferences.getNotificationType(context);
        updateNotificationTypeSubtitle();
        notificationTypeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final View listItemsView = LayoutInflater.from(context).inflate(R.layout.dialog_notification_type, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Custom_Widget_SettingsDialog);
                builder.setView(listItemsView);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Stores the pending type by enum name and refreshes the subtitle to
                        // match.
                        String notificationTypeValue = notificationType.name();
                        context.getSharedPreferences("default", Context.MODE_PRIVATE)
                                .edit()
                                .putString("settings.notification_type", notificationTypeValue)
                                .commit();
                        updateNotificationTypeSubtitle();
                        // Maps the chosen type to one of the android.app.Notification default
                        // flags and stores it in the static AndroidVersion.noteType. For example,
                        // VIBRATE gives Notification.DEFAULT_VIBRATE.
                        switch (notificationType) {
                            case STATUSBAR_ONLY:
                                AndroidVersion.noteType = Notification.DEFAULT_LIGHTS;
                                break;
                            case VIBRATE:
                                AndroidVersion.noteType = Notification.DEFAULT_VIBRATE;
                                break;
                            case SOUND:
                                AndroidVersion.noteType = Notification.DEFAULT_SOUND;
                                break;
                            case ALL:
                                AndroidVersion.noteType = Notification.DEFAULT_ALL;
                                break;
                        }
                        // The flag is also stored as an int under "note_type", in the preferences
                        // returned by ContextUtils.getPreferences.
                        ContextUtils.getPreferences(context).edit().putInt("note_type", AndroidVersion.noteType).commit();
                        dialog.dismiss();
                    }
                });

                builder.setNegativeButton(getString(R.string.cancel).toUpperCase(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();

                final AppCompatRadioButton rbNotificationStatusbar = (AppCompatRadioButton) listItemsView.findViewById(R.id.rbNotificationStatusbar);
                final AppCompatRadioButton rbNotificationVibrate = (AppCompatRadioButton) listItemsView.findViewById(R.id.rbNotificationVibrate);
                final AppCompatRadioButton rbNotificationSound = (AppCompatRadioButton) listItemsView.findViewById(R.id.rbNotificationSound);
                final AppCompatRadioButton rbNotificationAll = (AppCompatRadioButton) listItemsView.findViewById(R.id.rbNotificationAll);

                // Each notification radio listener gives the activated colour to its own button
                // and the normal colour to the other three, and sets the pending notificationType.
                // It acts only when the button becomes checked.
                rbNotificationStatusbar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            rbNotificationStatusbar.setTextColor(ContextUtils.getAttrColor(context, R.attr.settings_radiobutton_activated_color));
                            rbNotificationVibrate.setTextColor(ContextUtils.getAttrColor(context, R.attr.settings_radiobutton_normal_color));
                            rbNotificationSound.setTextColor(ContextUtils.getAttrColor(context, R.attr.settings_radiobutton_normal_color));
                            rbNotificationAll.setTextColor(ContextUtils.getAttrColor(context, R.attr.settings_radiobutton_normal_color));
                            notificationType = SettingsPreferences.NotificationType.STATUSBAR_ONLY;
                        }
                    }
                });
                rbNotificationVibrate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            rbNotificationVibrate.setTextColor(ContextUtils.getAttrColor(context, R.attr.settings_radiobutton_activated_color));
                            rbNotificationStatusbar.setTextColor(ContextUtils.getAttrColor(context, R.attr.settings_radiobutton_normal_color));
                            rbNotificationSound.setTextColor(ContextUtils.getAttrColor(context, R.attr.settings_radiobutton_normal_color));
                            rbNotificationAll.setTextColor(ContextUtils.getAttrColor(context, R.attr.settings_radiobutton_normal_color));
                            notificationType = SettingsPreferences.NotificationType.VIBRATE;
                        }

                    }
                });
                rbNotificationSound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            rbNotificationSound.setTextColor(ContextUtils.getAttrColor(context, R.attr.settings_radiobutton_activated_color));
                            rbNotificationStatusbar.setTextColor(ContextUtils.getAttrColor(context, R.attr.settings_radiobutton_normal_color));
                            rbNotificationVibrate.setTextColor(ContextUtils.getAttrColor(context, R.attr.settings_radiobutton_normal_color));
                            rbNotificationAll.setTextColor(ContextUtils.getAttrColor(context, R.attr.settings_radiobutton_normal_color));
                            notificationType = SettingsPreferences.NotificationType.SOUND;
                        }
                    }
                });
                rbNotificationAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            rbNotificationAll.setTextColor(ContextUtils.getAttrColor(context, R.attr.settings_radiobutton_activated_color));
                            rbNotificationStatusbar.setTextColor(ContextUtils.getAttrColor(context, R.attr.settings_radiobutton_normal_color));
                            rbNotificationVibrate.setTextColor(ContextUtils.getAttrColor(context, R.attr.settings_radiobutton_normal_color));
                            rbNotificationSound.setTextColor(ContextUtils.getAttrColor(context, R.attr.settings_radiobutton_normal_color));
                            notificationType = SettingsPreferences.NotificationType.ALL;
                        }
                    }
                });
                // Reloads the stored type, so an unsaved choice from a cancelled dialog is
                // dropped. The listeners above are attached first, so the setChecked call below
                // colours the stored option and sets notificationType.
                notificationType = SettingsPreferences.getNotificationType(context);
                switch (notificationType) {
                    case STATUSBAR_ONLY:
                        rbNotificationStatusbar.setChecked(true);
                        break;
                    case VIBRATE:
                        rbNotificationVibrate.setChecked(true);
                        break;
                    case SOUND:
                        rbNotificationSound.setChecked(true);
                        break;
                    case ALL:
                        rbNotificationAll.setChecked(true);
                        break;
                }

            }
        });
        droppedCallsCheckBox = (AppCompatCheckBox) findViewById(R.id.cbDroppedCalls);
        // The checkbox mirrors the static flag on Main and is set before the listener is
        // attached, so no write happens on open.
        droppedCallsCheckBox.setChecked(Main.reportDroppedCalls);
        droppedCallsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The static Main flag is updated before the write, so readers of Main see the
                // change at once, and the same value is then committed to the preferences.
                Main.reportDroppedCalls = isChecked;
                ContextUtils.getPreferences((Context) context)
                        .edit()
                        .putBoolean("report_dropped_calls", Main.reportDroppedCalls)
                        .commit();
            }
        });
        noDataCheckBox = (AppCompatCheckBox) findViewById(R.id.cbNoData);
        // Like the dropped-calls box, the check state comes from a static Main flag and is set
        // before the listener is attached.
        noDataCheckBox.setChecked(Main.notifyDataLoss);
        noDataCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Main.notifyDataLoss = isChecked;
                ContextUtils.getPreferences((Context) context)
                        .edit()
                        .putBoolean("notify_me_at_dataloss", Main.notifyDataLoss)
                        .commit();
            }
        });
        notificationSeekBar = (DiscreteSeekBar) findViewById(R.id.seekBarNotifications);
        // The initial progress comes from the in-memory threshold and is set before the listener
        // is attached, so opening the screen changes nothing.
        notificationSeekBar.setProgress(AndroidVersion.minRssiNotificationThreshold);
        notificationSeekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int progress, boolean fromUser) {
                // The static threshold follows every progress step, so it is current while the
                // user drags.
                AndroidVersion.minRssiNotificationThreshold = progress;
            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
                // The threshold is written to the preferences once, when the user lets go of the
                // thumb, not at every step.
                ContextUtils.getPreferences((Context) context)
                        .edit()
                        .putInt("min_rssi_notification_threshold", AndroidVersion.minRssiNotificationThreshold)
                        .commit();
            }
        });
        signalCheckBox = (AppCompatCheckBox) findViewById(R.id.cbSignal);
        final RelativeLayout notificationBarLegend = (RelativeLayout) findViewById(R.id.rlNotificationBarLegend);
        final TextView notificationsHeader = (TextView) findViewById(R.id.tvNotificationsHeader);
        // Dead-cell notifications also decide whether the threshold bar, its legend and the
        // notifications header look active.
        signalCheckBox.setChecked(Main.notifyDeadCells);
        // These three calls set the active look of the threshold controls for the stored state.
        // The listener repeats them on every toggle.
        ViewUtils.setActiveState(notificationSeekBar,context,signalCheckBox.isChecked());
        ViewUtils.setActiveState(notificationBarLegend,context,signalCheckBox.isChecked());
        ViewUtils.setActiveState(notificationsHeader,context,signalCheckBox.isChecked());
        signalCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stores the flag in Main and in the preferences, then switches the active look of
                // the three threshold controls to match.
                Main.notifyDeadCells = isChecked;
                ContextUtils.getPreferences((Context) context)
                        .edit()
                        .putBoolean("notify_me_at_deadcells", Main.notifyDeadCells)
                        .commit();
                ViewUtils.setActiveState(notificationSeekBar,context,isChecked);
                ViewUtils.setActiveState(notificationBarLegend,context,isChecked);
                ViewUtils.setActiveState(notificationsHeader,context,isChecked);
            }
        });
        aboutButton = (Button) findViewById(R.id.btAbout);
        aboutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the about text in the same info dialog the notification help icons use.
                UiUtils.showInfoDialog(context,R.string.settings_about_raltatia_title,R.string.settings_about_raltatia_text);
            }
        });

    }

    /***
     * Update the TextViews showing the number of signal readings per day and the level of data
     * collection type
     *
     * @param collectionLevel The data collection level; 0, 1, 2, 3, or 4
     */
    private void updateCollectionSummary(int collectionLevel) {
        // These defaults cover level 0 and any value outside 1 to 4, which show "0" readings and
        // an uppercased "none" label.
        String signalReadingsPerDay = "0";
        String dataCollectedType = getString(R.string.none).toUpperCase();
        // Chooses the readings text and data type by level. For example, level 3 shows "~300" and
        // the signal readings and speed tests text. Level 1 shows a user-dependent count and speed
        // tests only.
        switch (collectionLevel) {
            case 1:
                signalReadingsPerDay = getString(R.string.settings_user_dependent);
                dataCollectedType = getString(R.string.settings_speed_tests_only);
                break;
            case 2:
                signalReadingsPerDay = "~100";
                dataCollectedType = getString(R.string.settings_signal_readings_and_speedtests);
                break;
            case 3:
                signalReadingsPerDay = "~300";
                dataCollectedType = getString(R.string.settings_signal_readings_and_speedtests);
                break;
            case 4:
                signalReadingsPerDay = "~1000";
                dataCollectedType = getString(R.string.settings_signal_readings_and_speedtests);
                break;
        }
        dataCollectedTypeText.setText(dataCollectedType);
        signalReadingsText.setText(signalReadingsPerDay);
    }

    /**
     * All five labels are reset to the neutral colour first, so only the selected level is blue
     * afterwards. A level outside 0 to 4 leaves every label neutral.
     */
    private void highlightCollectionLevel(int level) {
        noneLabel.setTextColor(ContextUtils.getColor(context, R.color.os4_neutral_2));
        lowLabel.setTextColor(ContextUtils.getColor(context, R.color.os4_neutral_2));
        normalLabel.setTextColor(ContextUtils.getColor(context, R.color.os4_neutral_2));
        mediumLabel.setTextColor(ContextUtils.getColor(context, R.color.os4_neutral_2));
        highLabel.setTextColor(ContextUtils.getColor(context, R.color.os4_neutral_2));
        switch (level) {
            case 0:
                noneLabel.setTextColor(ContextUtils.getColor(context, R.color.os4_blue_main));
                break;
            case 1:
                lowLabel.setTextColor(ContextUtils.getColor(context, R.color.os4_blue_main));
                break;
            case 2:
                normalLabel.setTextColor(ContextUtils.getColor(context, R.color.os4_blue_main));
                break;
            case 3:
                mediumLabel.setTextColor(ContextUtils.getColor(context, R.color.os4_blue_main));
                break;
            case 4:
                highLabel.setTextColor(ContextUtils.getColor(context, R.color.os4_blue_main));
                break;
        }
    }

    /**
     * Pending sending mode. It is set from the preferences in onCreate and when the dialog opens,
     * changed by the radio listeners, and stored only when OK is pressed.
     */
    SettingsPreferences.SendingDataMode sendingMode;

    /**
     * Shows the subtitle for sendingMode. For example, WIFI_ONLY shows sendingScaleLabels[1].
     * sendingMode must already be set, because switching on a null enum throws.
     */
    final void updateSendingModeSubtitle() {
        switch (sendingMode) {
            case WIFI_ONLY:
                sendingModeSubtitle.setText(sendingScaleLabels[1]);
                break;
            case WIFI_PRIORITY:
                sendingModeSubtitle.setText(sendingScaleLabels[0]);
                break;
            case WIFI_AND_3G:
                sendingModeSubtitle.setText(sendingScaleLabels[2]);
                break;
        }
    }

    /**
     * Pending notification type, handled like sendingMode: it is loaded from the preferences,
     * changed by the radio listeners and stored only when OK is pressed.
     */
    SettingsPreferences.NotificationType notificationType;

    /**
     * Shows the subtitle for notificationType, from STATUSBAR_ONLY at index 0 to ALL at index 3.
     * notificationType must already be set.
     */
    final void updateNotificationTypeSubtitle() {
        switch (notificationType) {
            case ALL:
                notificationTypeSubtitle.setText(notificationScaleLabels[3]);
                break;
            case SOUND:
                notificationTypeSubtitle.setText(notificationScaleLabels[2]);
                break;
            case VIBRATE:
                notificationTypeSubtitle.setText(notificationScaleLabels[1]);
                break;
            case STATUSBAR_ONLY:
                notificationTypeSubtitle.setText(notificationScaleLabels[0]);
                break;
        }
    }

    /**
     * Keeps three copies of the auto-save flag in step: the ExportSettings flag, Main.autoExport
     * and the "auto_export" preference.
     */
    private void setAutoSaveEnabled(boolean autoSave) {
        ExportSettings.setAutoExportEnabled(autoSave);
        // The assignment inside putBoolean sets Main.autoExport first, and its result is the value
        // written.
        ContextUtils.getPreferences((Context) context)
                .edit()
                .putBoolean("auto_export", Main.autoExport = autoSave)
                .commit();
    }

    /**
     * Starts the export service when storage permission is held. Otherwise it asks for the
     * permission under code 5, and onRequestPermissionsResult calls this method again once the
     * permission is granted.
     */
    @TargetApi(23)
    final void exportData() {
        if (PermissionUtils.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            startService(new Intent(context, ExportDataIntentService.class));
        } else {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 5);
        }
    }

    /**
     * Applies a slider position off the UI thread and reports it to analytics as a move compared
     * with the previous level.
     */
    private final class CollectionLevelTask extends AsyncTask<Void, Void, Void> {
        /**
         * The slider position captured when the task was created, so later slider moves do not
         * change what this task applies.
         */
        private int level;

        public CollectionLevelTask(int level) {
            this.level = level;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The level is applied first, so each getSharingLevel call below reads the new value,
            // which is then compared with the old one kept in lastCollectionLevel.
            DataSharingSettings.setSharingLevel(level, context);
            String action;
            // The checks run in order, so the first match wins. Going from 0 to 0 gives
            // "no_change", from 0 to 3 gives "collection_turned_on", from 2 to 0 gives
            // "collection_turned_off", from 2 to 4 gives "collection_level_adjusted_up", and from
            // 4 to 1 gives "collection_level_adjusted_down".
            if (lastCollectionLevel == DataSharingSettings.getSharingLevel()) {
                action = "no_change";
            } else if (lastCollectionLevel == 0) {
                action = "collection_turned_on";
            } else if (DataSharingSettings.getSharingLevel() == 0) {
                action = "collection_turned_off";
            } else if (DataSharingSettings.getSharingLevel() > lastCollectionLevel) {
                action = "collection_level_adjusted_up";
            } else {
                action = "collection_level_adjusted_down";
            }
            // The new level becomes the baseline for the next task. The field is static, so the
            // baseline is shared with the next screen that opens.
            lastCollectionLevel = DataSharingSettings.getSharingLevel();
            // The event's numeric value is the level just applied.
            AnalyticsTracker.trackEvent("settings.data_collection",
                    "selection_made",
                    action,
                    DataSharingSettings.getSharingLevel());
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results that carry no permissions or no grant results are ignored, as happens when the
        // request is interrupted.
        if (permissions.length == 0 || grantResults.length == 0) return;

        // Code 4 comes from the auto-save switch. Only the first entry is read, because only one
        // permission was requested.
        if (requestCode == 4) {
            String action;
            // On a grant, auto-save is enabled and the switch is checked. The listener then sees
            // the permission and enables auto-save once more, which has the same effect.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                action = "action.GRANTED";
                setAutoSaveEnabled(true);
                autoSaveSwitch.setChecked(true);
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                action = "action.DENIED";
                if (rationaleShown) {
                    rationaleShown = true;
                    return;
                }
                String storagePermissionNeeded = getString(R.string.storage_permission_needed);
                Snackbar.make(findViewById(R.id.rootSettingsLayout), storagePermissionNeeded, Snackbar.LENGTH_SHORT).show();


            } else {
                // After a denial, a missing rationale means the user chose never to be asked
                // again, so the snackbar stays until dismissed and offers a way to the app's
                // system settings.
                action = "action.DENIED.never_ask_again";
                String storagePermissionNeeded = getString(R.string.storage_permission_needed);
                Snackbar.make(findViewById(R.id.rootSettingsLayout), storagePermissionNeeded, Snackbar.LENGTH_INDEFINITE).setAction(getString(R.string.settings), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // A "package:" URI with this app's package name makes the details screen
                        // open on this app.
                        Uri uri = Uri.parse("package:" + context.getPackageName());
                        intent.setData(uri);
                        startActivity(intent);
                    }
                }).show();
            }
            // The event records which result was chosen and the name of the permission requested.
            AnalyticsTracker.trackEvent("settings.permission.save_to_sd",
                    action,
                    permissions[0],
                    0L);

        }
        // Code 5 comes from exportData and is handled like code 4, except that a grant starts the
        // export.
        if (requestCode == 5) {
            String action;
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                action = "action.GRANTED";
                // The permission is now held, so exportData starts the export service.
                exportData();
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                action = "action.DENIED";
                if (rationaleShown) {
                    rationaleShown = true;
                    return;
                }
                String storagePermissionNeeded = getString(R.string.storage_permission_needed);
                Snackbar.make(findViewById(R.id.rootSettingsLayout), storagePermissionNeeded, Snackbar.LENGTH_SHORT).show();


            } else {
                // As with auto-save, a denial with no rationale available leads to a lasting
                // snackbar that links to the app's system settings.
                action = "action.DENIED.never_ask_again";
                String storagePermissionNeeded = getString(R.string.storage_permission_needed);
                Snackbar.make(findViewById(R.id.rootSettingsLayout), storagePermissionNeeded, Snackbar.LENGTH_INDEFINITE).setAction(getString(R.string.settings), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.parse("package:" + context.getPackageName());
                        intent.setData(uri);
                        startActivity(intent);
                    }
                }).show();
            }
            // The export result is reported under its own event category.
            AnalyticsTracker.trackEvent("settings.permission.export",
                    action,
                    permissions[0],
                    0L);
        }
    }
}
