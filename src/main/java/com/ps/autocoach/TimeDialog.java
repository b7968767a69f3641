/*
 * Dialog with minute and second pickers, each from 0 to 59, that reports the chosen time through a
 * listener. The full constructor stores the context, the starting time and the listener.
 * onCreateView inflates the layout, wires Set and Cancel, configures both pickers with the stored
 * time and then applies the theme. setTime works before or after the view exists, and Set reports
 * what the pickers show at that moment.
 */
package com.ps.autocoach;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.AppCompatButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.simonvt.numberpicker.NumberPicker;

public class TimeDialog extends DialogFragment {

    public interface TimeSetListener {
        void onTimeSet(int minutes, int seconds);
    }

    /**
     * They stay null until onCreateView, which is how setTime tells whether the view exists.
     */
    NumberPicker minutePicker = null;
    NumberPicker secondsPicker = null;
    LinearLayout layout;
    TextView minuteText;
    TextView secondsText;
    AppCompatButton setButton;
    AppCompatButton cancelButton;
    /**
     * The labels start white in onCreateView; applyTheme then replaces this with the theme's
     * primary text colour.
     */
    int textColor = Color.WHITE;
    int minutes = 0;
    int seconds = 0;
    String title = "";
    int extraMinutes = 0;
    int extraSeconds = 0;
    private int reserved  =0;
    TimeSetListener listener;
    Context context;


    public TimeDialog()  {

    }

    public TimeDialog(Context context, int minutes, int seconds, String title, TimeSetListener listener) {
        this.context = context;
        this.listener = listener;
        this.minutes = minutes;
        this.seconds = seconds;
        this.title = title;
    }



    /**
     * Needs layout, both buttons and both labels looked up first, so onCreateView calls it last. A
     * single empty state set gives both buttons one tint in every state.
     */
    public void applyTheme() {
        ThemeColors theme = ThemeColors.getInstance(context);
        getDialog().getWindow().setBackgroundDrawable(
                new ColorDrawable(android.graphics.Color.TRANSPARENT));

        int[][] states = new int [][] {{}};
        ColorStateList cstl;

        cstl = new ColorStateList(states, new int[] {theme.getEndGradientAlt()});

        layout.setBackgroundColor(theme.getLayoutBackground());

        textColor = theme.getTextColorPrimary();
        setButton.setTextColor(textColor);
        cancelButton.setTextColor(textColor);
        minuteText.setTextColor(textColor);
        secondsText.setTextColor(textColor);

        setButton.setSupportBackgroundTintList(cstl);
        cancelButton.setSupportBackgroundTintList(cstl);

    }

    /**
     * Before the view exists, only the fields change and onCreateView applies them; after that,
     * both pickers move at once.
     */
    public void setTime(int minutes, int seconds) {
        this.minutes = minutes;
        this.seconds = seconds;
        if ( minutePicker != null) {
            minutePicker.setValue(this.minutes);
        }
        if ( secondsPicker != null) {
            secondsPicker.setValue(this.seconds);
        }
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

        View root = inflater.inflate(R.layout.set_time, container, false);

        minuteText = (TextView) root.findViewById(R.id.warmup_minute_text);
        secondsText = (TextView)root.findViewById(R.id.warmup_seconds_text);
        minuteText.setTextColor(textColor);
        secondsText.setTextColor(textColor);

        layout = (LinearLayout) root.findViewById(R.id.layout_warm_up_dialog_background);

        setButton = (AppCompatButton)root.findViewById(R.id.warmup_set);
        setButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the pickers rather than the minutes and seconds fields, so the reported
                // time is whatever the user scrolled to.
                listener.onTimeSet(minutePicker.getValue(), secondsPicker.getValue());
                dismiss();
            }
        });

        cancelButton = (AppCompatButton) root.findViewById(R.id.warmup_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        minutePicker = (NumberPicker)root.findViewById(R.id.warmup_minute);
        secondsPicker = (NumberPicker)root.findViewById(R.id.warmup_seconds);
        // The ranges are set before the values, so the starting time is placed within 0 to 59
        // rather than within the pickers' defaults.
        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(59);
        secondsPicker.setMinValue(0);
        secondsPicker.setMaxValue(59);
        minutePicker.setFocusable(true);
        minutePicker.setFocusableInTouchMode(true);
        secondsPicker.setFocusable(true);
        secondsPicker.setFocusableInTouchMode(true);
        minutePicker.setValue(minutes);
        secondsPicker.setValue(seconds);
        // Black at alpha 50 of 255 gives a faint dark band behind each picker.
        minutePicker.setBackgroundColor(Color.argb(50,0,0,0));
        secondsPicker.setBackgroundColor(Color.argb(50, 0,0,0));

        applyTheme();

        return root;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
    }
}
