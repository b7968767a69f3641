/*
 * Shows a themed dialog for editing one training item and reports the outcome through a
 * TrainingListener. A caller creates it with a context, a choice about offering Remove, and the
 * listener, can preset the item with setValues, and then shows it. onCreateView inflates
 * main_training and builds a TimeDialog and an IntervalPickerDialog from the current field values.
 * It wires the two cards to open those pickers, and each picker callback updates both the stored
 * value and its on-screen label. Set, Cancel and Remove each close the dialog, and applyTheme runs
 * last because it needs every view found first.
 */
package com.ps.autocoach;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Edits one training item: an interval value, plus a round time held in roundMinutes and
 * roundSeconds and shown as minutes:seconds. Set passes itemId and all three values to onSet;
 * Remove passes itemId to onRemove.
 */
public class TrainingDialog extends DialogFragment  {


    public interface TrainingListener {
        void onSet(int id, int interval, int minutes, int seconds);
        void onRemove(int id);
    }

    TextView intervalLabel;
    TextView roundLabel;
    TextView intervalValue;
    TextView roundValue;
    AppCompatButton setButton;
    AppCompatButton cancelButton;
    AppCompatButton removeButton;
    LinearLayout buttonsLayout;
    LinearLayout background;
    TextView titleView;
    ImageView iconView;
    TimeFormatter formatter = new TimeFormatter();

    CardView intervalCard;
    CardView roundCard;



    TimeDialog roundTimePicker;
    IntervalPickerDialog intervalPicker;

    Context context;

    /**
     * When false, onCreateView removes the Remove button from buttonsLayout, so onRemove is never
     * called.
     */
    boolean showRemove = true;


    /**
     * Starts as opaque white; applyTheme replaces it with the theme's primary text color before
     * the buttons read it.
     */
    int textColor = 0xFFFFFFFF;

    /**
     * These defaults apply when setValues is not called first: round 5 minutes 4 seconds, interval
     * 4 and item id 0.
     */
    int roundMinutes = 5;
    int roundSeconds = 4;
    int intervalDuration = 4;
    int itemId = 0;

    TrainingListener listener = null;

    String intervalsText = "";
    String roundText = "";
    public TrainingDialog() {
        // A DialogFragment needs an empty constructor
    }

    public TrainingDialog(Context context, boolean showRemove, TrainingListener listener) {
        this.context = context;
        this.showRemove = showRemove;
        this.listener = listener;
        // Both labels are resolved here from the construction context and then applied in
        // applyTheme.
        intervalsText = this.context.getString(R.string.ta_intervals);
        roundText = this.context.getString(R.string.ta_round);
    }

    private void showIntervalPicker() {
        // Resetting to intervalDuration on every open makes the picker start at the latest value,
        // even after an earlier pick.
        intervalPicker.setInterval(intervalDuration);
        intervalPicker.show(getActivity().getSupportFragmentManager(), "Interval picker");
    }

    /**
     * Opens the round time picker preset to roundMinutes and roundSeconds. The round card's click
     * calls this.
     */
    private void showRoundPicker() {
        roundTimePicker.setTime(roundMinutes, roundSeconds);
        roundTimePicker.show(getActivity().getSupportFragmentManager(), "Round set time");
    }

    public void applyTheme() {
        ThemeColors theme = ThemeColors.getInstance(context);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ColorStateList buttonColor = new ColorStateList(
                new int[][]{new int[]{}}, new int[]{theme.getEndGradientAlt()});
        background.setBackgroundColor(theme.getLayoutBackground());
        // Stored before the three buttons below read it for their text color.
        textColor = theme.getTextColorPrimary();


        intervalLabel.setText(intervalsText);
        roundLabel.setText(roundText);

        intervalLabel.setTextColor(theme.getTextColorPrimary());
        roundLabel.setTextColor(theme.getTextColorPrimary());
        intervalValue.setTextColor(theme.getTextColorPrimary());
        roundValue.setTextColor(theme.getTextColorPrimary());

        setButton.setTextColor(textColor);
        cancelButton.setTextColor(textColor);
        removeButton.setTextColor(textColor);
        setButton.setSupportBackgroundTintList(buttonColor);
        cancelButton.setSupportBackgroundTintList(buttonColor);
        removeButton.setSupportBackgroundTintList(buttonColor);
        if (theme.getLauncherIcon() != 0) {
            iconView.setImageDrawable(ResourcesCompat.getDrawable(getResources(), theme.getLauncherIcon(), null));
        }

        titleView.setTextColor(theme.getTextColorPrimary());
        // The title is always the app name, whatever the item.
        titleView.setText(this.getString(R.string.app_name));

        // Both cards take the theme's card color, so they stand out from the layout background set
        // above.
        intervalCard.setCardBackgroundColor(theme.getCardBackground());
        roundCard.setCardBackgroundColor(theme.getCardBackground());

    }

    /**
     * Only the fields change here; the labels and pickers read them in onCreateView, so this must
     * be called before the view is created for the values to show.
     */
    public void setValues(int item, int interval, int minutes, int seconds) {
        itemId = item;
        intervalDuration = interval;
        roundMinutes = minutes;
        roundSeconds = seconds;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Re-created by the system through the empty constructor, the dialog has no context or
        // listener to work with, so it closes.
        if (context == null) {
            dismiss();
            return null;
        }
        View v = inflater.inflate(R.layout.main_training, container, false);
        background = (LinearLayout)v.findViewById(R.id.layout_training_dialog_background);

        // The pickers are rebuilt on every onCreateView with the current values. TimeDialog's
        // minutes and seconds are written to roundMinutes and roundSeconds.
        roundTimePicker = new TimeDialog(context, roundMinutes, roundSeconds, this.getString(R.string.app_name), new TimeDialog.TimeSetListener() {
            @Override
            public void onTimeSet(int minutes, int seconds) {
                roundMinutes = minutes;
                roundSeconds = seconds;
                roundValue.setText(formatter.formatMinutesSeconds(minutes, seconds));
            }
        });



        // Built with the current intervalDuration; its callback keeps the field and the label in
        // step, so Set sends what the label shows.
        intervalPicker = new IntervalPickerDialog(context, intervalDuration, ActivityAutocoachMain.getStepSize(), ActivityAutocoachMain.getRestDuration(), this.getString(R.string.app_name),
                new IntervalPickerDialog.IntervalSetListener() {
                    @Override
                    public void onIntervalSet(int length) {
                        intervalDuration = length;
                        // Concatenating with an empty string shows the number in plain decimal;
                        // for example, 4 is shown as 4.
                        intervalValue.setText("" + intervalDuration);
                    }
                });

        // The cards only open pickers; the values change only through the pickers' callbacks.
        intervalCard = (CardView)v.findViewById(R.id.card_intervals);
        roundCard = (CardView)v.findViewById(R.id.card_round);

        intervalCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showIntervalPicker();
            }
        });
        roundCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRoundPicker();
            }
        });

        titleView = (TextView)v.findViewById(R.id.dialog_title);
        iconView = (ImageView)v.findViewById(R.id.dialog_icon);
        intervalLabel = v.findViewById(R.id.training_interval_text);
        roundLabel = v.findViewById(R.id.training_round_text);

        intervalValue  = v.findViewById(R.id.interval_value);
        roundValue  = v.findViewById(R.id.round_value);
        buttonsLayout = (LinearLayout)v.findViewById(R.id.buttons_layout);

        setButton = (AppCompatButton)v.findViewById(R.id.training_set);
        cancelButton = (AppCompatButton)v.findViewById(R.id.training_cancel);
        removeButton = (AppCompatButton)v.findViewById(R.id.training_remove);

        setButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // roundMinutes and roundSeconds fill onSet's minutes and seconds parameters.
                listener.onSet(itemId, intervalDuration, roundMinutes, roundSeconds);
                dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel calls no listener method, so picked values never reach the caller,
                // although they remain in this instance's fields.
                dismiss();
            }
        });
        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the id is reported; the edited interval and round time are not passed.
                listener.onRemove(itemId);
                dismiss();
            }
        });

        // The initial labels show the fields as they stand now, including any preset from
        // setValues.
        intervalValue.setText(""+intervalDuration);
        roundValue.setText(formatter.formatMinutesSeconds(roundMinutes, roundSeconds));
        // The button is removed from the view tree rather than hidden, so it no longer takes space
        // in buttonsLayout.
        if (showRemove == false) {
            buttonsLayout.removeView(removeButton);
        }


        // applyTheme comes last because it reads every view found above.
        applyTheme();

        return v;
    }


}
