/*
 * Lists font files from the app's assets, each shown by its file name without extension and drawn
 * in that font. The list holds file names under the assets fonts folder; createHolder inflates a
 * row, and bindFont sets the text and loads the typeface for it.
 */
package com.sytazo.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sytazo.anzorizketab.R;

import java.util.ArrayList;

public class FontAdapter extends RecyclerView.Adapter {


    private ArrayList<String> fonts;
    public Context context;

    public FontAdapter(Context ctx, ArrayList<String> fonts) {
        this.fonts = fonts;
        this.context = ctx;
    }

    @Override
    public int getItemCount() {
        return fonts.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindFont((FontHolder) holder, position);
    }

    public FontHolder createHolder(ViewGroup parent, int viewType) {


        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_bottom_font, parent, false);


        return new FontHolder(v);
    }

    public void bindFont(FontHolder holder, int position) {



            // Removes the extension text wherever it appears, so "Roboto.ttf" shows as "Roboto".
            holder.fontName.setText(fonts.get(position).replace(".otf","").replace(".ttf",""));

            // A new Typeface is read from assets/fonts on every bind, with nothing cached between
            // binds.
            Typeface tf = Typeface.createFromAsset(context.getAssets(),"fonts/"+fonts.get(position));
            holder.fontName.setTypeface(tf);





    }


    class FontHolder extends RecyclerView.ViewHolder {

        TextView fontName;

        FontHolder(final View itemView) {
            super(itemView);

            fontName = (TextView) itemView.findViewById(R.id.tv_bottom_font);

        }
    }


}
