/*
 * Single-choice dialog that lists option strings as table rows, each with a radio indicator, and
 * reports the tapped index. The constructor takes the options and a listener. onCreateView builds
 * one row per option in order, so a row's position matches its index in both options and
 * radioButtons. It then checks the radio at selectedIndex and applies the theme. A tap on a row
 * records the index, notifies the listener and closes the dialog.
 */
package com.ps.autocoach;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class SelectorDialog extends DialogFragment {
    public interface OptionSelectedListener {
        void onOptionSelected(int index);
    }

    TableLayout tableLayout;
    /**
     * Filled by createRow in row order, so an entry's index equals its option's position.
     */
    ArrayList<RadioButton> radioButtons;
    TextView titleView;
    LinearLayout backgroundLayout;
    ImageView iconView;
    /**
     * Defaults to 0, so the first option is checked unless setSelectedIndex is called before the
     * view is built.
     */
    int selectedIndex = 0;
    OptionSelectedListener listener;
    Context context;
    String title;
    ArrayList<String> options;

    public SelectorDialog()  {

    }



    public SelectorDialog(Context context, String title, ArrayList<String> options, OptionSelectedListener listener) {
        this.listener = listener;
        this.context = context;
        this.title = title;
        this.options = options;
    }



    /**
     * Puts the text on the left and a radio button on the right. radioButtons must already exist,
     * since the new radio is appended to it.
     */
    private TableRow createRow(String title, final int position) {

        ThemeColors theme = ThemeColors.getInstance(context);
        TableRow tableRow = new TableRow(context);

        TableRow.LayoutParams lp = new TableRow.LayoutParams();
        lp.gravity = Gravity.LEFT;
        TextView tv = new TextView(context);
        tv.setText(title);
        tv.setTextColor(theme.getTextColorPrimary());
        tv.setTypeface(null, Typeface.BOLD);
        // Converts 10 dp to pixels for the current screen; at density 2.0 this is 20.5 truncated
        // to 20 px.
        int paddingDp = dpToPx(10);

        tv.setPadding(paddingDp, paddingDp, paddingDp, paddingDp);
        tv.setLayoutParams(lp);


        // Fresh params give the radio right gravity without altering the text's params.
        lp = new TableRow.LayoutParams();
        lp.gravity = Gravity.RIGHT;

        AppCompatRadioButton rb = new AppCompatRadioButton(context);
        int[][] states = new int [][] {{}};
        ColorStateList cstl = new ColorStateList(states, new int[] {theme.getTextColorIndicated()});
        rb.setSupportButtonTintList(cstl);
        rb.setLayoutParams(tv.getLayoutParams());
        rb.setLayoutParams(lp);

        // The row handles clicks, not the radio button itself
        rb.setClickable(false);

        radioButtons.add(rb);

        tableRow.addView(tv);
        tableRow.addView(rb);

        tableRow.setFocusable(true);
        tableRow.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            final int index = position;
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                RadioButton cb = radioButtons.get(position);
                Toast.makeText(context, "focus", Toast.LENGTH_SHORT).show();
            }
        });

        // Makes the row's drawable state include its children's states, so pressed and focused
        // feedback covers the whole row.
        tableRow.setAddStatesFromChildren(true);
        // Records the index, calls the listener and then closes; if the view is built again, the
        // radios are checked from selectedIndex.
        tableRow.setOnClickListener(new View.OnClickListener() {
            final int index = position;
            @Override
            public void onClick(View v) {
                setSelectedIndex(index);
                listener.onOptionSelected(index);
                dismiss();
            }
        });


        return tableRow;
    }

    private void applyTheme() {
        ThemeColors theme = ThemeColors.getInstance(context);

        int[][] states = new int [][] {{}};
        ColorStateList cstl;

        cstl = new ColorStateList(states, new int[] {theme.getEndGradientAlt()});

        getDialog().getWindow().setBackgroundDrawable(
                new ColorDrawable(android.graphics.Color.TRANSPARENT));

        backgroundLayout.setBackgroundColor(theme.getLayoutBackground());

        if ( theme.getLauncherIcon() != 0 )
            iconView.setImageDrawable(ResourcesCompat.getDrawable(getResources(), theme.getLauncherIcon(), null));

        titleView.setTextColor(theme.getTextColorPrimary());
        titleView.setText(title);
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: 3 dp at density 1.5 is 4.5,
     * plus 0.5 gives 5.0, so 5 px.
     */
    public int dpToPx(float dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int px = (int) (dp * (displayMetrics.density) + 0.5f);
        return px;
    }

    /**
     * Only stores the index; the radio states follow it the next time onCreateView builds the
     * rows.
     */
    public void setSelectedIndex(int position) {
        selectedIndex = position;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Re-created by the system through the empty constructor, the dialog has no context or
        // listener to work with, so it closes.
        if (context == null) {
            dismiss();
            return null;
        }
        View root = inflater.inflate(R.layout.selector_dialog, container, false);

        backgroundLayout = (LinearLayout) root.findViewById(R.id.selector_background);
        tableLayout = (TableLayout) root.findViewById(R.id.selector_table);

        titleView = (TextView) root.findViewById(R.id.dialog_title);
        iconView = (ImageView)root.findViewById(R.id.dialog_icon);

        // Created anew on each view build, so it holds only this build's radios, in row order.
        radioButtons = new ArrayList<RadioButton>();
        // options must not be null; an empty list gives an empty table.
        for (int i = 0; i < options.size(); ++i) {
            TableRow tr = createRow(options.get(i), i);
            tableLayout.addView(tr);
        }

        RadioButton rb;
        // Runs after every row exists. An index outside the range leaves every radio unchecked.
        for (int i = 0; i < radioButtons.size(); ++i) {
            rb = radioButtons.get(i);

            if (i == selectedIndex) {
                rb.setChecked(true);
            } else {
                rb.setChecked(false);
            }
        }

        applyTheme();
        return root;
    }
}
