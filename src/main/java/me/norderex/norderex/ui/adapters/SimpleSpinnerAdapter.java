/*
 * An ArrayAdapter for a spinner that shows plain titles, using one layout for the closed spinner
 * and another for the drop-down rows. It keeps its own copy of the titles for display and records
 * the position of the latest getView call as the current position.
 */
package me.norderex.norderex.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.norderex.norderex.R;

public class SimpleSpinnerAdapter extends ArrayAdapter {

    private List<String> mTitles = new ArrayList<>();
    private LayoutInflater mInflater;
    private int mCurrentPosition = 0;

    public SimpleSpinnerAdapter(Context context, int resource, List<String> topics) {
        super(context, resource, topics);

        // The copy is taken once, so later adds or removes through the ArrayAdapter methods do not
        // change the text shown.
        mTitles.addAll(topics);
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // A new view is inflated on every call instead of reusing convertView, and with a null
        // parent the layout root's own layout params are not applied.
        View view = mInflater.inflate(R.layout.spinner_dropdown_view, null);

        TextView spinnerText = (TextView) view.findViewById(R.id.spinner_text);
        spinnerText.setText(mTitles.get(position));

        return view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = mInflater.inflate(R.layout.spinner_view, null);

        TextView spinnerText = (TextView) view.findViewById(R.id.spinner_text);
        spinnerText.setText(mTitles.get(position));

        // getCurrentPosition returns this value, the position of the latest getView call.
        mCurrentPosition = position;

        return view;
    }

    public int getCurrentPosition() {
        return mCurrentPosition;
    }
}
