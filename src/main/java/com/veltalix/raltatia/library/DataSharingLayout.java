/*
 * Builds a scrollable settings panel from the data_sharing layout, tints its root black, and wires
 * buttons, checkboxes and icons to listener objects that receive this panel and, for most, the
 * context. The constructor inflates the views and sets the graph and auto-centre checkboxes from
 * Tab_Graph.graphState and Main.autoCentre. It then calls setupViews, which looks up the
 * notification controls into static fields. setupViews either hides those controls when
 * AndroidVersion.hideNotificationOptions is set, or restores their state from Main and
 * AndroidVersion values and attaches listeners. Because the fields are static, the most recently
 * built panel owns them.
 */
package com.veltalix.raltatia.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.veltalix.raltatia.R;

public class DataSharingLayout extends ScrollView {

    /**
     * Shared by every instance and overwritten by each constructor; setupViews reads it back as
     * its local context.
     */
    static Context context;
    /**
     * Static, so other code in the package can reach the latest panel's checkboxes and threshold
     * text; each setupViews call replaces them.
     */
    static CheckBox notifyCheckBox, notifyDataCheckBox,
            reportDroppedCallsCheckBox;
    static TextView noteThresholdText;
    private static ImageView notifyIcon, notifyDataIcon,
            reportDroppedCallsIcon;
    private static Button dataSharingButton, pickerButton, noNoteButton;
    private static TextView firstDivider, secondDivider, thirdDivider,
            fourthDivider, noNoteText;
    private static RadioButton iconOnlyRadio, vibrateOnlyRadio, soundRadio,
            allRadio;
    private static RadioGroup noteTypeRadioGroup;

    public DataSharingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        DataSharingLayout.context = context;
        LayoutInflater li = LayoutInflater.from(context);
        // attachToRoot is true, so the layout's views become children of this ScrollView and the
        // findViewById calls below can find them.
        li.inflate(R.layout.data_sharing, this, true);
        // Alpha 0xFF gives opaque black; with translucentBackground the alpha 0xCC (204 of 255,
        // about 80%) lets what is behind the panel show through.
        if (!AndroidVersion.translucentBackground)
            ((ScrollView) findViewById(R.id.root))
                    .setBackgroundColor(0xFF000000);
        else
            ((ScrollView) findViewById(R.id.root))
                    .setBackgroundColor(0xCC000000);

        dataSharingButton = (Button) findViewById(R.id.data_sharing);
        dataSharingButton.setOnClickListener(new DataSharingClickListener(
                this, context));

        Button femtoRepeaterStoreJumper = (Button) findViewById(R.id.femto_rep);
        femtoRepeaterStoreJumper
                .setOnClickListener(new FemtoRepClickListener(this));

        CheckBox graphCheckbox = (CheckBox) this.findViewById(R.id.cbox_graph);
        // The check state is set before the listener is attached, so restoring the saved value
        // does not fire GraphCheckListener; the centre checkbox follows the same order.
        graphCheckbox.setChecked(Tab_Graph.graphState);
        graphCheckbox.setOnCheckedChangeListener(new GraphCheckListener(this));

        CheckBox centreCheckbox = (CheckBox) this
                .findViewById(R.id.cbox_centre);
        centreCheckbox.setChecked(Main.autoCentre);
        centreCheckbox.setOnCheckedChangeListener(new CentreCheckListener(
                this, context));

        ImageView iCentre = (ImageView) this.findViewById(R.id.i_centre);
        iCentre.setOnClickListener(new CentreIconClickListener(this, context));

        ImageView iGraph = (ImageView) this.findViewById(R.id.i_graph);
        iGraph.setOnClickListener(new GraphIconClickListener(this, context));
        // Must run after inflation, since it looks every view up by id within this panel.
        setupViews();
    }

    /**
     * Public, so it can be called again to rebind the static fields; each call looks every view up
     * afresh.
     */
    public final void setupViews() {
        final Context context = DataSharingLayout.context;
        notifyCheckBox = (CheckBox) findViewById(R.id.notify);
        notifyIcon = (ImageView) findViewById(R.id.i_notify);
        notifyDataCheckBox = (CheckBox) findViewById(R.id.notify_data);
        notifyDataIcon = (ImageView) findViewById(R.id.i_notify_data);
        reportDroppedCallsCheckBox = (CheckBox) findViewById(R.id.report_dropped_calls);
        reportDroppedCallsIcon = (ImageView) findViewById(R.id.i_report_dropped_calls);
        noNoteButton = (Button) findViewById(R.id.nonote);
        noteThresholdText = (TextView) findViewById(R.id.note_thresh_lvl);
        firstDivider = (TextView) findViewById(R.id.divider1);
        secondDivider = (TextView) findViewById(R.id.divider2);
        thirdDivider = (TextView) findViewById(R.id.divider3);
        fourthDivider = (TextView) findViewById(R.id.divider4);
        noNoteText = (TextView) findViewById(R.id.nonotetex);
        pickerButton = (Button) findViewById(R.id.picker);
        iconOnlyRadio = (RadioButton) findViewById(R.id.icon_only);
        vibrateOnlyRadio = (RadioButton) findViewById(R.id.vibrate_only);
        soundRadio = (RadioButton) findViewById(R.id.sound);
        allRadio = (RadioButton) findViewById(R.id.all);
        noteTypeRadioGroup = (RadioGroup) findViewById(R.id.note_type_radio_group);

        // INVISIBLE rather than GONE keeps the hidden controls' space in the layout, so the rest
        // of the panel stays where it was.
        if (AndroidVersion.hideNotificationOptions) {
            notifyCheckBox.setVisibility(RadioButton.INVISIBLE);
            notifyIcon.setVisibility(RadioButton.INVISIBLE);
            noteThresholdText.setVisibility(RadioButton.INVISIBLE);
            pickerButton.setVisibility(RadioButton.INVISIBLE);
            firstDivider.setVisibility(RadioButton.INVISIBLE);
            secondDivider.setVisibility(RadioButton.INVISIBLE);
            thirdDivider.setVisibility(RadioButton.INVISIBLE);
            fourthDivider.setVisibility(RadioButton.INVISIBLE);
            notifyDataCheckBox.setVisibility(RadioButton.INVISIBLE);
            notifyDataIcon.setVisibility(RadioButton.INVISIBLE);
            reportDroppedCallsCheckBox.setVisibility(RadioButton.INVISIBLE);
            reportDroppedCallsIcon.setVisibility(RadioButton.INVISIBLE);
            noNoteButton.setVisibility(RadioButton.INVISIBLE);
            noNoteText.setVisibility(RadioButton.INVISIBLE);
            iconOnlyRadio.setVisibility(RadioButton.INVISIBLE);
            vibrateOnlyRadio.setVisibility(RadioButton.INVISIBLE);
            soundRadio.setVisibility(RadioButton.INVISIBLE);
            allRadio.setVisibility(RadioButton.INVISIBLE);
            ((TextView) findViewById(R.id.note_type_ttl))
                    .setVisibility(RadioButton.INVISIBLE);
        } else {
            // Shows the stored threshold between two resource strings; for example, a threshold of
            // 5 gives the note_thresh_det text, then "5 ", then the asu text.
            noteThresholdText
                    .setText(Main.appResources.getString(R.string.note_thresh_det)
                            + AndroidVersion.minRssiNotificationThreshold + " "
                            + Main.appResources.getString(R.string.asu));
            pickerButton.setOnClickListener(new PickerClickListener(this,
                    context));
            // Each checkbox is set from its stored flag before its listener is attached, so
            // restoring state does not trigger the listeners.
            notifyDataCheckBox.setChecked(Main.notifyDataLoss);
            notifyDataCheckBox
                    .setOnCheckedChangeListener(new NotifyDataCheckListener(
                            this, context));
            notifyDataIcon
                    .setOnClickListener(new NotifyDataIconClickListener(this));
            notifyCheckBox.setChecked(Main.notifyDeadCells);
            notifyCheckBox.setOnCheckedChangeListener(new NotifyCheckListener(
                    this, context));
            notifyIcon.setOnClickListener(new NotifyIconClickListener(this));
            reportDroppedCallsCheckBox.setChecked(Main.reportDroppedCalls);
            reportDroppedCallsCheckBox
                    .setOnCheckedChangeListener(new DroppedCallsCheckListener(
                            this, context));
            reportDroppedCallsIcon
                    .setOnClickListener(new DroppedCallsIconClickListener(this));
            noNoteButton
                    .setOnClickListener(new NoNoteClickListener(this, context));
            // check the radio button matching the stored notification type
            switch (AndroidVersion.noteType) {
                // Only the values -1, 1, 2 and 4 select a radio; any other value checks none of
                // them here.
                case -1:
                    allRadio.setChecked(true);
                    break;
                case 1:
                    soundRadio.setChecked(true);
                    break;
                case 2:
                    vibrateOnlyRadio.setChecked(true);
                    break;
                case 4:
                    iconOnlyRadio.setChecked(true);
                    break;
                default:
                    break;
            }
            // Attached after the initial check, so the restored selection is not reported to
            // NoteTypeGroupListener.
            noteTypeRadioGroup.setOnCheckedChangeListener(new NoteTypeGroupListener(
                    this));
        }
    }
}
