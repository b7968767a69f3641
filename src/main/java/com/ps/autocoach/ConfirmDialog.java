/*
 * Shows a themed confirmation dialog with a title, a message and three buttons, and reports the
 * user's choice to a ConfirmListener. The protected constructor stores the title, message, context
 * and listener. onCreateView inflates confirm_dialog, binds the buttons and then finds the title,
 * icon and background views before calling applyTheme, which uses all of them. Save calls
 * onConfirm and Discard calls onDiscard, while Cancel calls no listener method; each button closes
 * the dialog. ThemeColors supplies the colors and the icon.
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
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.AppCompatButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ConfirmDialog extends DialogFragment {

    public interface  ConfirmListener {
        void onConfirm();
        void onDiscard();
    }

    AppCompatButton saveButton;
    AppCompatButton cancelButton;
    AppCompatButton discardButton;
    TextView titleView;
    TextView infoText;
    ImageView iconView;
    LinearLayout background;
    String message = "";
    String title = "";

    /**
     * Set together with context, and only by the protected constructor; the context check in
     * onCreateView keeps the click handlers from being wired on an instance made through the empty
     * constructor.
     */
    ConfirmListener listener;
    Context context;

    public ConfirmDialog() {
        // A DialogFragment needs an empty constructor
    }

    protected ConfirmDialog(String title, String message, Context context, boolean flag, ConfirmListener listener) {
        this.context = context;
        this.listener = listener;
        this.message = message;
        this.title = title;
    }

    private void applyTheme() {
        ThemeColors theme = ThemeColors.getInstance(context);
        // The window background goes transparent so only the layout's own background color, set
        // below, shows around the content.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // A single empty state set matches every view state, so the buttons keep the same theme
        // tint whether pressed, focused or disabled.
        ColorStateList buttonColor = new ColorStateList(
                new int[][]{new int[]{}}, new int[]{theme.getEndGradientAlt()});
        background.setBackgroundColor(theme.getLayoutBackground());
        // Message and button text are fixed opaque white, while the title takes the theme's
        // primary text color.
        infoText.setTextColor(0xFFFFFFFF);
        saveButton.setTextColor(0xFFFFFFFF);
        cancelButton.setTextColor(0xFFFFFFFF);
        discardButton.setTextColor(0xFFFFFFFF);
        saveButton.setSupportBackgroundTintList(buttonColor);
        cancelButton.setSupportBackgroundTintList(buttonColor);
        discardButton.setSupportBackgroundTintList(buttonColor);
        // A resource id of 0 means the theme gives no icon, and the icon from the layout stays.
        if (theme.getLauncherIcon() != 0) {
            iconView.setImageDrawable(ResourcesCompat.getDrawable(getResources(), theme.getLauncherIcon(), null));
        }
        titleView.setTextColor(theme.getTextColorPrimary());
        titleView.setText(title);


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

        View v = inflater.inflate(R.layout.confirm_dialog, container, false);
        saveButton = (AppCompatButton)v.findViewById(R.id.save);
        cancelButton = (AppCompatButton)v.findViewById(R.id.cancel);
        discardButton = (AppCompatButton)v.findViewById(R.id.discard);
        infoText = (TextView)v.findViewById(R.id.text_info);
        infoText.setText(message);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only Save and Discard reach the listener; Cancel below closes without any
                // callback.
                listener.onConfirm();
                dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        discardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onDiscard();
                dismiss();
            }
        });

        // These lookups must come before applyTheme, which uses titleView, iconView and
        // background.
        titleView = (TextView)v.findViewById(R.id.dialog_title);
        iconView = (ImageView)v.findViewById(R.id.dialog_icon);
        background = (LinearLayout)v.findViewById(R.id.layout_training_dialog_background);


        applyTheme();
        return v;
    }

    /**
     * Only delegates to DialogFragment.show, which adds this fragment under the given tag.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
    }
}
