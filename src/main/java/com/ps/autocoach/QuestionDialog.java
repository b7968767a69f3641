/*
 * Dialog that shows a title, one or two HTML passages and a tappable interval card, then reports
 * the interval and the quantity through a listener. The full constructor supplies every value.
 * onCreateView inflates the layout, builds a nested IntervalPickerDialog whose callback updates
 * the shown interval, loads the HTML and applies the theme. Tapping the card opens that picker,
 * and OK sends the current interval together with the quantity passed in at construction.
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
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class QuestionDialog extends DialogFragment {
    public interface QuantitySetListener {
        void onQuantitySet(int interval, int quantity);
    }

    WebView mainWebView, additionalWebView;
    LinearLayout layout;
    TextView messageText;
    ImageView icon;
    String title = "";
    String mainText = "";
    String additionalText = "";
    int count = 0;
    int textColor = Color.WHITE;
    /**
     * Starts from the constructor's value and changes only when the nested picker reports a new
     * one.
     */
    int interval = 0;
    int quantity = 0;
    Context context;

    QuantitySetListener listener;
    TextView intervalLabel;
    TextView intervalValue;
    CardView intervalsCard;

    /**
     * Created once per onCreateView and reused for every tap on the interval card.
     */
    IntervalPickerDialog intervalDialog;

    AppCompatButton okButton;


    public QuestionDialog()  {

    }

    public QuestionDialog(Context context, String title, String mainText, String additionalText, int quantity, int interval, QuantitySetListener listener) {
        this.context = context;
        this.title = title;
        this.mainText = mainText;
        this.additionalText = additionalText;
        this.interval = interval;
        this.listener = listener;
        this.quantity = quantity;
    }

    /**
     * The current interval is pushed into the picker first, so it opens on the value last chosen
     * rather than the one it was built with.
     */
    private void showIntervalPicker() {
        intervalDialog.setInterval(interval);
        intervalDialog.show(getActivity().getSupportFragmentManager(), "Interval picker");

    }



    /**
     * The HTML is loaded as data with no base URL. An empty additionalText hides the second
     * WebView instead of leaving a blank area. additionalText must not be null, since length() is
     * called on it.
     */
    private void loadWebContent() {
        mainWebView.loadDataWithBaseURL(null, mainText, "text/html", "UTF-8", null);
        if ( additionalText.length() > 0) {
            additionalWebView.loadDataWithBaseURL(null, additionalText, "text/html", "UTF-8", null);
        } else {
            additionalWebView.setVisibility(View.GONE);
        }
    }

    /**
     * Runs last in onCreateView because it uses layout, messageText and icon, which are looked up
     * after the buttons. A launcher icon of 0 leaves the layout's own icon in place.
     */
    private void applyTheme() {
        ThemeColors theme = ThemeColors.getInstance(context);
        getDialog().getWindow().setBackgroundDrawable(
                new ColorDrawable(android.graphics.Color.TRANSPARENT));

        int[][] states = new int [][] {{}};
        ColorStateList cstl;
        // A single empty state set applies this tint in every button state.
        cstl = new ColorStateList(states, new int[] {theme.getEndGradientAlt()});

        layout.setBackgroundColor(theme.getLayoutBackground());
        mainWebView.setBackgroundColor(theme.getLayoutBackground());
        additionalWebView.setBackgroundColor(theme.getLayoutBackground());

        okButton.setSupportBackgroundTintList(cstl);


        if ( theme.getLauncherIcon() != 0 )
            icon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), theme.getLauncherIcon(), null));

        messageText.setTextColor(theme.getTextColorPrimary());
        messageText.setText(title);


        intervalLabel.setTextColor(theme.getTextColorPrimary());
        intervalValue.setTextColor(theme.getTextColorPrimary());


        intervalsCard.setCardBackgroundColor(theme.getCardBackground());

    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Re-created by the system through the empty constructor, the dialog has no context or
        // listener to work with, so it closes.
        if (context == null) {
            dismiss();
            return null;
        }

        View root = inflater.inflate(R.layout.test_ask_about_quantity_dialog, container, false);


        // Only the OK button uses this colour; applyTheme does not recolour it.
        textColor = Color.WHITE;

        mainWebView = (WebView)root.findViewById(R.id.main_text);
        additionalWebView = (WebView)root.findViewById(R.id.main_text_additional);
        okButton = root.findViewById(R.id.ok);

        intervalLabel = (TextView) root.findViewById(R.id.training_interval_text);
        intervalValue = (TextView) root.findViewById(R.id.interval_value);
        // Concatenating with an empty string passes text, because TextView.setText(int) would
        // treat the number as a resource id.
        intervalValue.setText("" + interval);

        intervalDialog = new IntervalPickerDialog(context, interval, ActivityAutocoachMain.getStepSize(),
                ActivityAutocoachMain.getRestDuration(), getString(R.string.app_name),
                new IntervalPickerDialog.IntervalSetListener() {
                    @Override
                    public void onIntervalSet(int value) {
                        interval = value;
                        intervalValue.setText("" + interval);
                    }
                });



        intervalsCard = root.findViewById(R.id.card_intervals);
        intervalsCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showIntervalPicker();
            }
        });


        okButton.setTextColor(textColor);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // quantity is passed through unchanged from the constructor; nothing in this
                // dialog edits it.
                listener.onQuantitySet(interval, quantity);
                dismiss();
            }
        });


        layout = (LinearLayout) root.findViewById(R.id.webdialog_layout);

        messageText = (TextView) root.findViewById(R.id.dialog_title);
        icon = (ImageView) root.findViewById(R.id.dialog_icon);

        loadWebContent();
        applyTheme();
        return root;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
    }
}
