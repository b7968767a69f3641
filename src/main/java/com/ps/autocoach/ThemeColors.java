/*
 * Keeps one shared set of colour, alpha and icon values for the app's screens and applies them to
 * windows, action bars and drawables. getInstance stores the given context, reloads the values for
 * the theme number returned by ActivityAutocoachMain.getLevel, and returns the single instance.
 * Every caller therefore reads the same public fields and getters. Themes 1, 2 and 3 each load
 * their own colour resources; any other number keeps the previous values, or the field defaults
 * before the first load. The styling helpers read these loaded values, so they are meant to be
 * used on an instance obtained from getInstance.
 */
package com.ps.autocoach;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Window;
import android.view.WindowManager;

public class ThemeColors {
    /**
     * Replaced on every getInstance call. loadTheme and tintedDrawable resolve resources through
     * whichever context came last.
     */
    private static Context appContext;
    /**
     * Created eagerly, but it holds the defaults below until getInstance runs loadTheme.
     */
    private static ThemeColors instance = new ThemeColors();
    /**
     * As an ARGB int, -1 is opaque white; these fields keep it until a theme assigns them.
     */
    public int arcBreakColor = -1;
    public int arcBreakAddColor = -1;
    public int workoutArcColor = -1;
    public int smallWorkoutArcColor = -1;
    public int defaultArcColor = -1;
    public int primaryIndicatorColor = -1;
    public int secondaryIndicatorColor = -1;

    /**
     * In ARGB, 0 is fully transparent, the value these fields hold before a theme loads.
     */
    public int layoutBackground = 0;
    public int textColorPrimary = 0;
    public int textColorSecondary = 0;
    public int textColorIndicated = 0;
    public int textColorDone = 0;
    public int textColorDigitalViewCurrent = 0;

    public int buttonColor = 0;
    public int cardBackground = 0;
    public int accentColor = 0;
    public int cardHeaderBackground = 0;
    public int statusBarColor = 0;
    public int appBarColor = 0;
    public int iconTint = 0;
    public int startGradient = 0;
    public int endGradient = 0;
    public int startGradientAlt = 0;
    public int endGradientAlt2 = 0;
    public int cardIBackground = 0;
    public int digitalViewStartGradient = 0;
    public int digitalViewEndGradient = 0;

    public int barColor = 0;
    public int barColorDone=0;
    public int barColorIndicated=0;
    public int textShadow=0;

    public int translucentTextColor = 0;
    public int textColorTint = 0;
    public int highlightColor = 0;
    public int unusedTint = 0;
    /**
     * Alpha values on a 0-255 scale. The defaults here differ from what each theme sets.
     */
    public int lowAlpha = 255;

    public int highAlpha = 200;
    public int disabledColor = 0;
    public int dimAlpha = 255;
    public int mediumAlpha = 255;
    public int noneValue = 0;
    public int endGradientAlt = 0;
    public int backupColor = 0;
    public int reserved = 0;
    public int launcherIcon = 0;
    /**
     * Each of the three themes sets this to false, and isThemeFlag only reports it.
     */
    private boolean themeFlag = false;

    /**
     * Private, so the instance created above is the only one and getInstance always returns it.
     */
    private ThemeColors() {
    }

    /**
     * Fills the colour fields from the resources of the current theme. The three branches assign
     * the same fields and differ in their resource prefix and a few literal colours. Values
     * derived from others are assigned after their sources, so keep that order when editing.
     */
    private void loadTheme() {
        // Theme numbers other than 1, 2 and 3 match no branch and leave the values unchanged.
        int curTheme = ActivityAutocoachMain.getLevel();
        if (curTheme == 1) {
            this.layoutBackground = ContextCompat.getColor(appContext, R.color.b_layoutbackground);
            this.textColorPrimary = ContextCompat.getColor(appContext, R.color.b_textcolor_primary);
            this.textColorSecondary = ContextCompat.getColor(appContext, R.color.b_textcolor_secondary);
            this.textColorIndicated = ContextCompat.getColor(appContext, R.color.b_textcolor_indicated);
            this.textColorDone = ContextCompat.getColor(appContext, R.color.b_textcolor_done);
            this.buttonColor = ContextCompat.getColor(appContext, R.color.b_buttoncolor);
            this.cardBackground = ContextCompat.getColor(appContext, R.color.b_cardbackground);
            this.cardIBackground = ContextCompat.getColor(appContext, R.color.b_card_i_background);
            // The primary text colour with its alpha replaced by 100 of 255, about 39 % opacity.
            this.translucentTextColor = blendAlpha(100, this.textColorPrimary);
            this.barColor = ContextCompat.getColor(appContext, R.color.b_barcolor);
            this.barColorDone = ContextCompat.getColor(appContext, R.color.b_barcolordone);
            this.barColorIndicated = ContextCompat.getColor(appContext, R.color.b_barcolorindicated);
            this.textShadow = ContextCompat.getColor(appContext, R.color.b_textshadow);
            this.statusBarColor = ContextCompat.getColor(appContext, R.color.b_statusbarcolor);
            this.appBarColor = ContextCompat.getColor(appContext, R.color.b_appbarcolor);
            // Icon and text tint follow the primary text colour rather than having resources of
            // their own.
            this.iconTint = this.textColorPrimary;
            this.textColorTint = this.textColorPrimary;
            this.startGradient = ContextCompat.getColor(appContext, R.color.b_start_gradient);
            this.endGradient = ContextCompat.getColor(appContext, R.color.b_end_gradient);
            this.digitalViewStartGradient = ContextCompat.getColor(appContext, R.color.b_digital_view_start_gradient);
            this.digitalViewEndGradient = ContextCompat.getColor(appContext, R.color.b_digital_view_end_gradient);
            this.textColorDigitalViewCurrent = ContextCompat.getColor(appContext, R.color.b_textColorDigitalViewCurrent);
            // The alternate gradients reuse the main gradient resources, and endGradientAlt then
            // copies endGradientAlt2.
            this.startGradientAlt = ContextCompat.getColor(appContext, R.color.b_start_gradient);
            this.endGradientAlt2 = ContextCompat.getColor(appContext, R.color.b_end_gradient);
            this.endGradientAlt = this.endGradientAlt2;
            this.cardHeaderBackground = ContextCompat.getColor(appContext, R.color.b_card_header_background);
            // Both indicator colours mirror the bar's indicated colour, so that colour must be
            // loaded first.
            this.primaryIndicatorColor = this.barColorIndicated;
            this.secondaryIndicatorColor = this.barColorIndicated;
            // Themes 1 and 2 take their highlight from a literal ARGB string, and all three use
            // the same literal for disabledColor.
            this.highlightColor = Color.parseColor("#ff4787ad");
            this.lowAlpha = 200;
            this.highAlpha = 255;
            this.disabledColor = Color.parseColor("#FFBBBBBB");
            this.dimAlpha = 100;
            // noneValue becomes -1 in every theme, against a default of 0.
            this.noneValue = -1;
            this.mediumAlpha = 200;
            // The four arc colours share one RGB value and differ only in alpha: 255, 80, 100 and
            // 50.
            this.arcBreakColor = Color.argb(255, 0, 0, 255);
            this.arcBreakAddColor = Color.argb(80, 0, 0, 255);
            this.workoutArcColor = Color.argb(100, 0, 0, 255);
            this.smallWorkoutArcColor = Color.argb(50, 0, 0, 255);
            // Every theme sets the same launcher icon.
            this.launcherIcon = R.mipmap.ic_launcher;
            this.themeFlag = false;
        }

        if (curTheme == 2) {
            this.layoutBackground = ContextCompat.getColor(appContext, R.color.g_layoutbackground);
            this.textColorPrimary = ContextCompat.getColor(appContext, R.color.g_textcolor_primary);
            this.textColorSecondary = ContextCompat.getColor(appContext, R.color.g_textcolor_secondary);
            this.textColorIndicated = ContextCompat.getColor(appContext, R.color.g_textcolor_indicated);
            this.textColorDone = ContextCompat.getColor(appContext, R.color.g_textcolor_done);
            this.buttonColor = ContextCompat.getColor(appContext, R.color.g_buttoncolor);
            this.cardBackground = ContextCompat.getColor(appContext, R.color.g_cardbackground);
            this.cardIBackground = ContextCompat.getColor(appContext, R.color.g_card_i_background);
            this.translucentTextColor = blendAlpha(100, this.textColorPrimary);
            this.barColor = ContextCompat.getColor(appContext, R.color.g_barcolor);
            this.barColorDone = ContextCompat.getColor(appContext, R.color.g_barcolordone);
            this.barColorIndicated = ContextCompat.getColor(appContext, R.color.g_barcolorindicated);
            this.textShadow = ContextCompat.getColor(appContext, R.color.g_textshadow);
            this.statusBarColor = ContextCompat.getColor(appContext, R.color.g_statusbarcolor);
            this.appBarColor = ContextCompat.getColor(appContext, R.color.g_appbarcolor);
            this.iconTint = this.textColorPrimary;
            this.textColorTint = this.textColorPrimary;
            this.startGradient = ContextCompat.getColor(appContext, R.color.g_start_gradient);
            this.endGradient = ContextCompat.getColor(appContext, R.color.g_end_gradient);
            this.digitalViewStartGradient = ContextCompat.getColor(appContext, R.color.g_digital_view_start_gradient);
            this.digitalViewEndGradient = ContextCompat.getColor(appContext, R.color.g_digital_view_end_gradient);
            this.textColorDigitalViewCurrent = ContextCompat.getColor(appContext, R.color.g_textColorDigitalViewCurrent);
            this.startGradientAlt = ContextCompat.getColor(appContext, R.color.g_start_gradient);
            this.endGradientAlt2 = ContextCompat.getColor(appContext, R.color.g_end_gradient);
            this.endGradientAlt = this.endGradientAlt2;
            this.cardHeaderBackground = ContextCompat.getColor(appContext, R.color.g_card_header_background);
            this.primaryIndicatorColor = this.barColorIndicated;
            this.secondaryIndicatorColor = this.barColorIndicated;
            this.highlightColor = Color.parseColor("#ff47ad87");
            this.lowAlpha = 200;
            this.highAlpha = 255;
            this.disabledColor = Color.parseColor("#FFBBBBBB");
            this.dimAlpha = 100;
            this.noneValue = -1;
            this.mediumAlpha = 200;
            // Same scheme as theme 1, with its own RGB and more opaque workout arcs: alpha 150 and
            // 100 instead of 100 and 50.
            this.arcBreakColor = Color.argb(255, 0, 255, 0);
            this.arcBreakAddColor = Color.argb(80, 0, 255, 0);
            this.workoutArcColor = Color.argb(150, 0, 255, 0);
            this.smallWorkoutArcColor = Color.argb(100, 0, 255, 0);
            this.launcherIcon = R.mipmap.ic_launcher;
            this.themeFlag = false;
        }

        if (curTheme == 3) {
            this.layoutBackground = ContextCompat.getColor(appContext, R.color.t_layoutbackground);
            this.textColorPrimary = ContextCompat.getColor(appContext, R.color.t_textcolor_primary);
            this.textColorSecondary = ContextCompat.getColor(appContext, R.color.t_textcolor_secondary);
            this.textColorIndicated = ContextCompat.getColor(appContext, R.color.t_textcolor_indicated);
            this.textColorDone = ContextCompat.getColor(appContext, R.color.t_textcolor_done);
            this.buttonColor = ContextCompat.getColor(appContext, R.color.t_buttoncolor);
            this.cardBackground = ContextCompat.getColor(appContext, R.color.t_cardbackground);
            this.cardIBackground = ContextCompat.getColor(appContext, R.color.t_card_i_background);
            this.translucentTextColor = blendAlpha(100, this.textColorPrimary);
            this.barColor = ContextCompat.getColor(appContext, R.color.t_barcolor);
            this.barColorDone = ContextCompat.getColor(appContext, R.color.t_barcolordone);
            this.barColorIndicated = ContextCompat.getColor(appContext, R.color.t_barcolorindicated);
            this.textShadow = ContextCompat.getColor(appContext, R.color.t_textshadow);
            this.statusBarColor = ContextCompat.getColor(appContext, R.color.t_statusbarcolor);
            this.appBarColor = ContextCompat.getColor(appContext, R.color.t_appbarcolor);
            this.iconTint = this.textColorPrimary;
            ContextCompat.getColor(appContext, R.color.t_appbarcolor);
            this.textColorTint = this.textColorPrimary;
            this.startGradient = ContextCompat.getColor(appContext, R.color.t_start_gradient);
            this.endGradient = ContextCompat.getColor(appContext, R.color.t_end_gradient);
            this.digitalViewStartGradient = ContextCompat.getColor(appContext, R.color.t_digital_view_start_gradient);
            this.digitalViewEndGradient = ContextCompat.getColor(appContext, R.color.t_digital_view_end_gradient);
            this.textColorDigitalViewCurrent = ContextCompat.getColor(appContext, R.color.t_textColorDigitalViewCurrent);
            this.startGradientAlt = ContextCompat.getColor(appContext, R.color.t_start_gradient);
            this.endGradientAlt2 = ContextCompat.getColor(appContext, R.color.t_end_gradient);
            this.endGradientAlt = this.endGradientAlt2;
            this.cardHeaderBackground = ContextCompat.getColor(appContext, R.color.t_card_header_background);
            this.primaryIndicatorColor = this.barColorIndicated;
            this.secondaryIndicatorColor = this.barColorIndicated;
            // Theme 3 uses the layout background as its highlight instead of a literal colour.
            this.highlightColor = this.layoutBackground;
            this.lowAlpha = 200;
            this.highAlpha = 255;
            this.disabledColor = Color.parseColor("#FFBBBBBB");
            this.dimAlpha = 100;
            this.noneValue = -1;
            this.mediumAlpha = 200;
            // Here the arc colours come from resources, so their alpha is whatever those resources
            // define.
            this.arcBreakColor = ContextCompat.getColor(appContext, R.color.t_arc_break);
            this.arcBreakAddColor = ContextCompat.getColor(appContext, R.color.t_arc_break_add);
            this.workoutArcColor = ContextCompat.getColor(appContext, R.color.t_arc_workout);
            this.smallWorkoutArcColor = ContextCompat.getColor(appContext, R.color.t_arc_small_workout);
            this.launcherIcon = R.mipmap.ic_launcher;
            this.themeFlag = false;
        }

    }

    private static void initPreferences() {
        PreferenceManager.getDefaultSharedPreferences(appContext);
    }

    /**
     * Keeps oldColor's RGB and substitutes the given 0-255 alpha; alpha 100 on opaque 0xFFFF0000
     * gives 0x64FF0000.
     */
    private static int blendAlpha(int alpha, int oldColor) {
        int newColor = Color.argb(alpha, Color.red(oldColor), Color.green(oldColor), Color.blue(oldColor));
        return newColor;
    }

    /**
     * Reloads on every call, which is how a theme change is picked up. The same object is returned
     * each time, so references kept from earlier calls see the new values too.
     */
    public static ThemeColors getInstance(Context context) {
        appContext = context;
        initPreferences();
        instance.loadTheme();
        return instance;
    }

    /**
     * The getters return the values from the last loadTheme, or the field defaults if getInstance
     * has not run.
     */
    public int getHighAlpha() {
        return highAlpha;
    }

    public int getDisabledColor() {
        return disabledColor;
    }

    public int getDimAlpha() {
        return dimAlpha;
    }

    public int getArcBreakAddColor() {
        return arcBreakAddColor;
    }

    public int getWorkoutArcColor() {
        return workoutArcColor;
    }

    public int getSmallWorkoutArcColor() {
        return smallWorkoutArcColor;
    }

    /**
     * Returns a mipmap resource id, not a colour.
     */
    public int getLauncherIcon() {
        return launcherIcon;
    }

    public int getPrimaryIndicatorColor() {
        return primaryIndicatorColor;
    }

    public Drawable tintedDrawable(int resId) {
        // DrawableCompat.wrap lets the tint apply through the support library on platforms before
        // API 21. The tint is iconTint from the loaded theme, and resources are resolved through
        // the context stored by getInstance.
        Drawable drawable = DrawableCompat.wrap(ResourcesCompat.getDrawable(appContext.getResources(), resId, null));
        DrawableCompat.setTint(drawable, getIconTint());
        return drawable;
    }

    public void applyStatusBarPreference(final PreferenceActivity activity) {
        // Status-bar colouring exists only from API 21, so older devices are left as they are. The
        // window must draw system bar backgrounds for setStatusBarColor to take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getStatusBarColor());
        }
    }

    /**
     * Colours the bar background with appBarColor, rebuilds the title as a span in the primary
     * text colour, and sets a tinted back arrow as the up indicator. Only the title present at
     * call time is coloured, so a title set later shows in the default colour.
     */
    public void styleActionBar(ActionBar bar, Context context) {
        bar.setBackgroundDrawable(new ColorDrawable(getAppBarColor()));
        Spannable text = new SpannableString(bar.getTitle());
        // The span runs from 0 to the full length with inclusive ends, so the whole title takes
        // the colour.
        text.setSpan(new ForegroundColorSpan(getTextColorPrimary()), 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        bar.setTitle(text);
        bar.setHomeAsUpIndicator(tintedDrawable(R.drawable.ic_action_navigation_arrow_back));
    }

    /**
     * Same steps as applyStatusBarPreference, for AppCompat activities.
     */
    public void applyStatusBar(final AppCompatActivity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getStatusBarColor());
        }
    }

    public void applyStatusBarAlpha(final AppCompatActivity activity, int alpha) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Uses the theme's status-bar colour with its alpha replaced; for example, 128 gives a
            // roughly half-transparent bar.
            window.setStatusBarColor(blendAlpha(alpha, getStatusBarColor()));
        }
    }

    public int getSecondaryIndicatorColor() {
        return secondaryIndicatorColor;
    }

    public int getEndGradientAlt() {
        return endGradientAlt;
    }

    public int getMediumAlpha() {
        return mediumAlpha;
    }

    public int getStartGradient() {
        return startGradient;
    }

    public int getDigitalViewStartGradient() {
        return digitalViewStartGradient;
    }

    public int getDigitalViewEndGradient() {
        return digitalViewEndGradient;
    }

    public int getStatusBarColor() {
        return statusBarColor;
    }

    public int getAppBarColor() {
        return appBarColor;
    }

    public int getCardIBackground() {
        return cardIBackground;
    }

    public boolean isThemeFlag() {
        return themeFlag;
    }

    public int getLayoutBackground() {
        return layoutBackground;
    }

    public int getTextColorPrimary() {
        return textColorPrimary;
    }

    public int getTextColorSecondary() {
        return textColorSecondary;
    }

    public int getTextColorDigitalViewCurrent() {
        return textColorDigitalViewCurrent;
    }

    public int getButtonColor() {
        return buttonColor;
    }

    public int getCardBackground() {
        return cardBackground;
    }

    public int getBarColor() {
        return barColor;
    }

    public int getTextShadow() {
        return textShadow;
    }

    public int getIconTint() {
        return iconTint;
    }

    public int getTextColorIndicated() {
        return textColorIndicated;
    }

    public int getTextColorDone() {
        return textColorDone;
    }

    public int getBarColorDone() {
        return barColorDone;
    }

    public int getBarColorIndicated() {
        return barColorIndicated;
    }

    public int getHighlightColor() {
        return highlightColor;
    }

    /**
     * lowAlpha is 200 in every theme but 255 before any theme loads. highAlpha runs the other way:
     * 255 in the themes against a default of 200.
     */
    public int getLowAlpha() {
        return lowAlpha;
    }
}
