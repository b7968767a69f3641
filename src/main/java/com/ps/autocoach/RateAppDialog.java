/*
 * Asks the user to rate the app and offers three choices, each of which closes the dialog. The
 * public constructor stores a context and a url and reads the app name, which fills both the title
 * and the middle of the prompt text. onCreateView inflates rate_apps, binds every view, sets the
 * texts and click handlers, and then calls applyTheme to color, shadow and tint them. Rate opens
 * the url and No thanks stores dontshowagain as true in the main_preferences file. Remind me later
 * leaves that preference untouched.
 */
package com.ps.autocoach;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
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

public class RateAppDialog extends DialogFragment{

    AppCompatButton rateButton;
    AppCompatButton remindButton;
    AppCompatButton noThanksButton;
    TextView rateText;
    TextView titleView;
    ImageView iconView;
    CharSequence appName = "";
    String url = "";
    LinearLayout background;

    String placeholder = "";
    Context context;

    public RateAppDialog() {
        // A DialogFragment needs an empty constructor
    }

    public RateAppDialog(Context context, String url) {
        this.context = context;
        this.url = url;
        // The name is resolved once at construction; an instance made with the empty constructor
        // keeps appName as an empty string.
        this.appName = this.context.getString(R.string.app_name);

    }

    /**
     * Every button handler closes the dialog through this one method.
     */
    private void dismissDialog() {
        dismiss();
    }

    public void applyTheme() {
        ThemeColors theme = ThemeColors.getInstance(context);
        titleView.setText(appName);
        // With the theme flag off, the three buttons and the prompt get a zero-radius shadow,
        // which draws nothing; the title's shadow is set only in the flag-on branch.
        if (theme.isThemeFlag() == false)
        {
            rateButton.setShadowLayer(0,0,0,0xFF000000);
            remindButton.setShadowLayer(0,0,0,0xFF000000);
            noThanksButton.setShadowLayer(0,0,0,0xFF000000);
            rateText.setShadowLayer(0,0,0,0xFF000000);
        }
        else
        {
            // Radius 2, no horizontal offset and 2 pixels downward, in the theme's shadow color,
            // applied to all five text views.
            rateButton.setShadowLayer(2,0,2,theme.getTextShadow());
            remindButton.setShadowLayer(2,0,2,theme.getTextShadow());
            noThanksButton.setShadowLayer(2,0,2,theme.getTextShadow());
            rateText.setShadowLayer(2,0,2,theme.getTextShadow());
            titleView.setShadowLayer(2,0,2,theme.getTextShadow());
        }
        if (theme.getLauncherIcon() != 0) {
            iconView.setImageDrawable(ResourcesCompat.getDrawable(getResources(), theme.getLauncherIcon(), null));
        }

        background.setBackgroundColor(theme.getLayoutBackground());
        rateButton.setTextColor(theme.getTextColorPrimary());
        remindButton.setTextColor(theme.getTextColorPrimary());
        noThanksButton.setTextColor(theme.getTextColorPrimary());
        rateText.setTextColor(theme.getTextColorPrimary());
        titleView.setTextColor(theme.getTextColorPrimary());
        // The tint comes from getButtonColor rather than the getEndGradientAlt used by the other
        // dialogs, and the single empty state set applies it in every state.
        ColorStateList buttonColor = new ColorStateList(
                new int[][]{new int[]{}}, new int[]{theme.getButtonColor()});

        rateButton.setSupportBackgroundTintList(buttonColor);
        remindButton.setSupportBackgroundTintList(buttonColor);
        noThanksButton.setSupportBackgroundTintList(buttonColor);
        // This is called from onCreateView, when DialogFragment has already built the dialog whose
        // window is changed here.
        this.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Not retained: a kept instance would hold the destroyed activity's context. The framework
        // re-creates it through the empty constructor, and it closes.
        setRetainInstance(false);
        return super.onCreateDialog(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Re-created by the system through the empty constructor, the dialog has no context or url,
        // so it closes.
        if (context == null) {
            dismiss();
            return null;
        }
        View v = inflater.inflate(R.layout.rate_apps, container, false);
        // Declared final so the anonymous click handlers below can capture it; MODE_PRIVATE keeps
        // the file to this app.
        final SharedPreferences sharedPreferences = context.getSharedPreferences(
                "main_preferences", Context.MODE_PRIVATE);
        background = (LinearLayout)v.findViewById(R.id.ratedialog_backgound);
        rateText = (TextView)v.findViewById(R.id.rate_text);
        rateButton = (AppCompatButton)v.findViewById(R.id.rate_apps);
        remindButton = (AppCompatButton)v.findViewById(R.id.remind_me_later);
        noThanksButton = (AppCompatButton)v.findViewById(R.id.no_thanks);
        titleView = (TextView)v.findViewById(R.id.dialog_title);
        iconView = (ImageView)v.findViewById(R.id.dialog_icon);

        // The prompt is the app name placed between two string resources.
        rateText.setText(context.getString(R.string.rate_text_0) + appName + context.getString(R.string.rate_text_1));
        rateButton.setText(context.getString(R.string.rate_program));
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_VIEW with the parsed url lets the system choose an activity that can show
                // it.
                Intent i = new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(url));
                context.startActivity(i);
                // commit writes the flag synchronously, after the viewer has been started and
                // before the dialog closes.
                final SharedPreferences.Editor editor = sharedPreferences.edit();
                if (editor != null) {
                    editor.putBoolean("dontshowagain", true);
                    editor.commit();
                }
                dismissDialog();
            }
        });
        remindButton.setText(context.getString(R.string.remind_me_later));
        remindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes without writing a preference, so dontshowagain keeps whatever value it
                // already had.
                dismissDialog();
            }
        });
        noThanksButton.setText(context.getString(R.string.no_thanks));
        noThanksButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same preference write as the Rate button, without opening the url.
                final SharedPreferences.Editor editor = sharedPreferences.edit();
                if (editor != null) {
                    editor.putBoolean("dontshowagain", true);
                    editor.commit();
                }
                dismissDialog();
            }
        });

        applyTheme();
        return v;
    }

    /**
     * Only delegates to DialogFragment.show.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
    }


}
