/*
 * Shows a themed two-button confirmation dialog whose title, message and both button captions come
 * from the caller, and reports a Save press to a ConfirmTextListener. The protected constructor
 * stores the texts, context and listener. onCreateView inflates confirm_dialog2b, sets the
 * captions and the message, and wires the buttons. It then finds the title, icon and background
 * views before applyTheme uses them. Save calls onConfirm and closes, while Cancel only closes.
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

public class ConfirmTextDialog extends DialogFragment {

    public interface  ConfirmTextListener {
        void onConfirm();
    }

    AppCompatButton saveButton;
    AppCompatButton cancelButton;

    TextView titleView;
    TextView infoText;
    ImageView iconView;
    LinearLayout background;
    String message = "";
    String title = "";
    /**
     * Caller-chosen button captions, applied in onCreateView; when left as empty strings, the
     * buttons show no text.
     */
    String saveLabel = "";
    String cancelLabel = "";


    ConfirmTextListener listener;
    Context context;

    public ConfirmTextDialog() {
        // A DialogFragment needs an empty constructor
    }

    protected ConfirmTextDialog(String title, String message, String saveLabel, String cancelLabel, Context context, boolean flag, ConfirmTextListener listener) {
        this.context = context;
        this.listener = listener;
        this.message = message;
        this.title = title;
        this.saveLabel = saveLabel;
        this.cancelLabel = cancelLabel;
    }

    private void applyTheme() {
        ThemeColors theme = ThemeColors.getInstance(context);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // One empty state set covers every state, so both buttons carry the same tint whatever
        // their state.
        ColorStateList buttonColor = new ColorStateList(
                new int[][]{new int[]{}}, new int[]{theme.getEndGradientAlt()});
        background.setBackgroundColor(theme.getLayoutBackground());
        // Unlike ConfirmDialog's fixed white, the message and both buttons here take the theme's
        // primary text color.
        infoText.setTextColor(theme.getTextColorPrimary());
        saveButton.setTextColor(theme.getTextColorPrimary());
        cancelButton.setTextColor(theme.getTextColorPrimary());
        saveButton.setSupportBackgroundTintList(buttonColor);
        cancelButton.setSupportBackgroundTintList(buttonColor);
        // A resource id of 0 means the theme gives no icon, so the layout's icon is kept.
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

        View v = inflater.inflate(R.layout.confirm_dialog2b, container, false);
        saveButton = (AppCompatButton)v.findViewById(R.id.save);
        cancelButton = (AppCompatButton)v.findViewById(R.id.cancel);
        // Captions are set from the constructor arguments each time the view is created, replacing
        // whatever text the layout gives the buttons.
        saveButton.setText(saveLabel);
        cancelButton.setText(cancelLabel);
        infoText = (TextView)v.findViewById(R.id.text_info);
        infoText.setText(message);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only Save reaches the listener; Cancel closes without a callback, so a caller
                // cannot tell it apart from other ways of closing.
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


        // These must be found before applyTheme, which colors and fills titleView, iconView and
        // background.
        titleView = (TextView)v.findViewById(R.id.dialog_title);
        iconView = (ImageView)v.findViewById(R.id.dialog_icon);
        background = (LinearLayout)v.findViewById(R.id.layout_training_dialog_background);


        applyTheme();
        return v;
    }

    /**
     * Only delegates to DialogFragment.show, which adds the fragment under the tag.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
    }
}
