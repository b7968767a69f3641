/*
 * Dialog with one number picker that lets the user choose an interval and reports it through a
 * listener. The owner passes the context, a start value and the listener to the full constructor.
 * onCreateView then inflates the layout, wires the buttons, bounds the picker by
 * ActivityAutocoachMain's step size and rest duration, and themes the views. setInterval may be
 * called before or after the view exists, and the Set button hands back the picker's current value
 * before closing.
 */
package com.ps.autocoach;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.AppCompatButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.simonvt.numberpicker.NumberPicker;

public class IntervalPickerDialog extends DialogFragment {

    public interface IntervalSetListener {
        void onIntervalSet(int value);
    }

    /**
     * Null until onCreateView runs; setInterval checks it to tell whether the view exists yet.
     */
    NumberPicker picker = null;
    int interval = 1;
    String label = "";
    TextView pickerText;
    LinearLayout layout;
    AppCompatButton setButton;
    AppCompatButton cancelButton;
    IntervalSetListener listener;
    Context context;


    public IntervalPickerDialog()  {

    }

    /**
     * min and max are not stored here; the picker's bounds are read from ActivityAutocoachMain
     * when the view is built.
     */
    public IntervalPickerDialog(Context context, int interval, int min, int max, String label, IntervalSetListener listener) {
        this.context = context;
        this.listener = listener;
        this.interval = interval;
        this.label = label;
    }



    /**
     * Needs setButton, cancelButton, pickerText and layout to be looked up first, so it runs at
     * the end of onCreateView. With the theme flag off, a zero-radius shadow removes the text
     * shadows. With it on, a shadow of radius 2 offset 2 px down uses the theme's shadow colour.
     */
    private void applyTheme() {
        ThemeColors theme = ThemeColors.getInstance(context);

        if (!theme.isThemeFlag()) {
            setButton.setShadowLayer(0,0,0, Color.BLACK);
            cancelButton.setShadowLayer(0,0,0, Color.BLACK);
            pickerText.setShadowLayer(0,0,0, Color.BLACK);
        } else {
            setButton.setShadowLayer(2,0,2, theme.getTextShadow());
            cancelButton.setShadowLayer(2,0,2, theme.getTextShadow());
            pickerText.setShadowLayer(2,0,2, theme.getTextShadow());
        }


        // The transparent window background means only the themed layout colour shows behind the
        // content.
        getDialog().getWindow().setBackgroundDrawable(
                new ColorDrawable(android.graphics.Color.TRANSPARENT));

        layout.setBackgroundColor(theme.getLayoutBackground());

        // A single empty state set matches every state, so both buttons get one tint whether
        // pressed, focused or disabled.
        int[][] states = new int [][] {{}};
        ColorStateList cstl;

        cstl = new ColorStateList(states, new int[] {theme.getButtonColor()});

        setButton.setSupportBackgroundTintList(cstl);
        cancelButton.setSupportBackgroundTintList(cstl);
        setButton.setTextColor(theme.getTextColorPrimary());
        cancelButton.setTextColor(theme.getTextColorPrimary());
        pickerText.setTextColor(theme.getTextColorPrimary());


    }

    /**
     * Before the view exists, only the field changes and onCreateView applies it to the picker;
     * after that, the picker moves at once.
     */
    public void setInterval(int interval) {
        this.interval = interval;
        if ( picker != null) {
            picker.setValue(this.interval);
        }
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Not retained: a kept instance would hold the destroyed activity's context and listener.
        // The framework re-creates it through the empty constructor, and it closes.
        setRetainInstance(false);
        return super.onCreateDialog(savedInstanceState);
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

        View root = inflater.inflate(R.layout.interval_dialog, container, false);


        layout = (LinearLayout) root.findViewById(R.id.interval_layout_dialog_background);
        pickerText = (TextView) root.findViewById(R.id.interval_picker_text);

        setButton = root.findViewById(R.id.interval_set);
        setButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The chosen value is stored before the listener is notified, so a view built
                // again later starts from it.
                interval = picker.getValue();
                listener.onIntervalSet(interval);
                dismiss();
            }
        });

        cancelButton = root.findViewById(R.id.interval_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        picker = (NumberPicker) root.findViewById(R.id.interval_picker);
        picker.setBackgroundColor(Color.argb(50, 0, 0, 0));
        picker.setFocusable(true);
        picker.setFocusableInTouchMode(true);
        // The bounds are set before the value, so the start value is placed within this range
        // rather than within the picker's defaults.
        picker.setMinValue(ActivityAutocoachMain.getStepSize());
        picker.setMaxValue(ActivityAutocoachMain.getRestDuration());
        picker.setValue(interval);
        applyTheme();

        return root;
    }

}
