/*
 * Dialog that displays a block of HTML under a themed header, with a single button that closes it.
 * The full constructor stores the context and the HTML. onCreateView inflates the layout, looks up
 * the views, applies the theme and then loads the HTML into the WebView.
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
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class WebViewDialog extends DialogFragment {


    WebView webView;
    LinearLayout layout;
    TextView titleText;
    ImageView icon;
    private AppCompatButton cancelButton;




    String title = "";
    String html = "";
    int textColor = Color.WHITE;
    Context context;


    public WebViewDialog()  {

    }

    public WebViewDialog(Context context, String title, String html) {
        this.context = context;
        this.title = title;
        this.html = html;
    }

    /**
     * Loads the string as data with no base URL, so relative links and resources in it have
     * nothing to resolve against.
     */
    private void loadHtml() {
        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }

    /**
     * Runs after every view is found. The header text comes from the app name string resource, and
     * a launcher icon of 0 keeps the layout's own icon.
     */
    private void applyTheme() {
        ThemeColors theme = ThemeColors.getInstance(context);
        getDialog().getWindow().setBackgroundDrawable(
                new ColorDrawable(android.graphics.Color.TRANSPARENT));

        layout.setBackgroundColor(theme.getLayoutBackground());
        webView.setBackgroundColor(theme.getLayoutBackground());

        int[][] states = new int [][] {{}};
        ColorStateList cstl;

        // A single empty state set tints the button the same in every state.
        cstl = new ColorStateList(states, new int[] {theme.getEndGradientAlt()});

        cancelButton.setSupportBackgroundTintList(cstl);

        if ( theme.getLauncherIcon() != 0 )
            icon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), theme.getLauncherIcon(), null));

        titleText.setTextColor(theme.getTextColorPrimary());
        titleText.setText(getString(R.string.app_name));

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Re-created by the system through the empty constructor, the dialog has no context, title
        // or HTML, so it closes.
        if (context == null) {
            dismiss();
            return null;
        }

        View root = inflater.inflate(R.layout.webview_dialog, container, false);

        // The close button keeps this white text; applyTheme does not recolour it.
        textColor = Color.WHITE;
        webView = (WebView)root.findViewById(R.id.main_text);

        cancelButton = (AppCompatButton)root.findViewById(R.id.cancel);
        cancelButton.setTextColor(textColor);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        layout = (LinearLayout)root.findViewById(R.id.webdialog_layout);

        titleText = root.findViewById(R.id.dialog_title);
        icon = root.findViewById(R.id.dialog_icon);

        // The theme is applied first, so the WebView already carries the theme background when the
        // content loads.
        applyTheme();
        loadHtml();
        return root;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
    }
}
