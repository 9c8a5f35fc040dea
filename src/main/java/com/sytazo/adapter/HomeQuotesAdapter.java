/*
 * Shows quotes as image cards with like, view and download counts for the home screen.
 * createHolder inflates the card, and bindHolder formats the three counts through UiHelper and
 * loads the image with Picasso from a URL that UiHelper builds from the quote's image and the home
 * string. These rows set no click handling.
 */
package com.sytazo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.sytazo.anzorizketab.R;
import com.sytazo.items.Quote;
import com.sytazo.utils.UiHelper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class HomeQuotesAdapter extends RecyclerView.Adapter {


    private ArrayList<Quote> quotes;
    public Context context;
    private UiHelper helper;

    public HomeQuotesAdapter(Context ctx, ArrayList<Quote> quotes) {
        this.quotes = quotes;
        this.context = ctx;
        helper = new UiHelper(context);
    }


    @Override
    public int getItemCount() {
        return quotes.size();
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
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        bindHolder((HomeQuoteHolder) holder, position);

    }

    public HomeQuoteHolder createHolder(ViewGroup parent, int viewType) {


        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_qutoes_home, parent, false);


        return new HomeQuoteHolder(v);
    }

    public void bindHolder(HomeQuoteHolder holder, int position) {


        // Counts arrive as strings and are parsed to double before formatCount, so a null or
        // non-numeric count throws out of the bind.
        holder.likesText.setText(helper.formatCount(Double.parseDouble(quotes.get(holder.getAdapterPosition()).getLikes())));
        holder.viewsText.setText(helper.formatCount(Double.parseDouble(quotes.get(holder.getAdapterPosition()).getViews())));
          holder.downloadsText.setText(helper.formatCount(Double.parseDouble(quotes.get(holder.getAdapterPosition()).getDownloads())));

        // The URL is built from the quote's image name and the home string; Picasso fits and
        // centre-crops it, showing the placeholder until it loads.
        Picasso.get().load(helper.getImageUrl
                (quotes.get(position).getImage(), context.getString(R.string.home)))
                .fit().centerCrop().placeholder(R.drawable.placeholder)
                .into(holder.image);



    }

    class HomeQuoteHolder extends RecyclerView.ViewHolder {


        RoundedImageView image;
        TextView likesText, viewsText, downloadsText;

        HomeQuoteHolder(final View itemView) {
            super(itemView);

            image = (RoundedImageView) itemView.findViewById(R.id.iv_quotes_home);
            likesText = (TextView) itemView.findViewById(R.id.tv_home_like);
            viewsText = (TextView) itemView.findViewById(R.id.tv_home_views);
            downloadsText=(TextView)itemView.findViewById(R.id.tv_home_download);

        }
    }

}
