/*
 * Shows a row of colour swatches, one per integer in the list, by tinting the same image view with
 * each colour. createHolder inflates a swatch and bindColor tints it; the list is kept as given,
 * not copied.
 */
package com.sytazo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sytazo.anzorizketab.R;

import java.util.ArrayList;

public class ColorAdapter extends RecyclerView.Adapter {

    private int selection =0;
    private ArrayList<Integer> colors;
    public Context context;

    public ColorAdapter(Context ctx, ArrayList<Integer> colors) {
        this.colors = colors;
        this.context = ctx;
    }

    @Override
    public int getItemCount() {
        return colors.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are simply the row positions.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindColor((ColorHolder) holder, position);
    }

    public ColorHolder createHolder(ViewGroup parent, int viewType) {


        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_color_text, parent, false);


        return new ColorHolder(v);
    }

    public void bindColor(ColorHolder holder, int position) {


        try {

            // The list holds ARGB colour ints, and setColorFilter tints the image with the one at
            // this position.
            holder.colorView.setColorFilter(colors.get(position));

        } catch (Exception e) {
            // A failed bind is printed, and a recycled swatch keeps the tint it had before.
            e.printStackTrace();
        }

    }



    class ColorHolder extends RecyclerView.ViewHolder {

        ImageView colorView;

        ColorHolder(final View itemView) {
            super(itemView);

            colorView = (ImageView) itemView.findViewById(R.id.iv_edit_text_color);

        }
    }

}
