/*
 * List adapter that draws each workout set as a card showing its reps and its break in seconds. It
 * highlights one selected row and forwards row taps, by position, to a listener. Rows come from
 * the items list held here, which setItems can replace.
 */
package com.ps.autocoach;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class WorkoutAdapter2 extends ArrayAdapter<Workout.WorkoutSet> {
    public interface RowClickListener {
        public void onRowClick(int position);
    }

    ArrayList<Workout.WorkoutSet> items;
    Context context;
    RowClickListener listener;
    TimeFormatter timeFormatter =  new TimeFormatter();
    /**
     * -1 matches no position, so no row is highlighted.
     */
    int selectedPosition = -1;

    WorkoutAdapter2(Context context, int id, ArrayList<Workout.WorkoutSet> items, int selectedPosition, RowClickListener listener) {
        super(context, id, items);
        this.context = context;
        this.items = items;
        this.selectedPosition = selectedPosition;
        this.listener = listener;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    /**
     * getView and getCount read rows from this list.
     */
    public void setItems(ArrayList<Workout.WorkoutSet> items) {
        // Does not notify; call notifyDataSetChanged afterwards so the list view redraws with the
        // new rows.
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }


    @Override
    public long getItemId(int position) {
        // ArrayAdapter returns the position as the id, so ids run one ahead: row 0 gets id 1.
        return super.getItemId(position + 1);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;

        if (v == null) {
            LayoutInflater vi;
            vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.editworkout_row, null);
        }

        TwoBackgroundRow cardView = v.findViewById(R.id.card_view);
        cardView.setContext(context);
        cardView.setCardBackgroundColor(ThemeColors.getInstance(context).getCardBackground());



        // Set on every bind, to true or false, so a recycled card never keeps an old highlight.
        cardView.setSelection(position == selectedPosition);

        Workout.WorkoutSet interval = items.get(position);


        TextView quantityText = v.findViewById(R.id.quantityrow_value);
        TextView restText = v.findViewById(R.id.restrow_value);

        quantityText.setText("" + interval.reps);
        // For example, breaks of 30 shows as "30s".
        restText.setText("" + interval.breaks + "s");

        // Re-attached on each bind, so a recycled view reports its current position rather than
        // the one it was first built for.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRowClick(position);
            }
        });

        return v;
    }

    @Override
    public void notifyDataSetChanged() {

        super.notifyDataSetChanged();
    }
}
