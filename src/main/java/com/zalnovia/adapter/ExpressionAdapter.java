/*
 * Shows one emoticon image per grid cell and resolves each item string to a drawable by name. The
 * adapter holds names only; the picture comes from the app's resources at draw time.
 */
package com.zalnovia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.altavio.R;
import com.zalnovia.utils.SmileUtils;

import java.util.List;
import java.util.Map;

/** Grid of emoticon images; items are image names ("delete_expression" for the delete key). */
public class ExpressionAdapter extends ArrayAdapter<String> {

    /** text key → image name. */
    public static Map<String, String> expressionsImageNames = SmileUtils.KEYS;

    public ExpressionAdapter(Context context, int textViewResourceId, List<String> objects) {
        super(context, textViewResourceId, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.row_expression, null);
        }
        ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_expression);
        String filename = getItem(position);
        // getIdentifier finds the drawable by name in this app's package and returns 0 when no
        // drawable has that name, so each item must match a drawable name exactly.
        int resId = getContext().getResources().getIdentifier(filename, "drawable", getContext().getPackageName());
        imageView.setImageResource(resId);
        return convertView;
    }
}
