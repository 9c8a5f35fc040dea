/*
 * Shows a paged list of image quotes followed by one footer row holding a loading spinner.
 * getItemCount adds one to the quote count, and isFooter marks that extra last position, so
 * getItemViewType gives it TYPE_LOADING and onCreateViewHolder makes a ProgressHolder, which
 * stores the spinner in the adapter's progressBar field. Quote rows show the counts, open the
 * detail screen through UiHelper on tap, and show a per-row bar while the image loads. hideLoading
 * and the empty-list case in onBindViewHolder both hide that stored spinner.
 */
package com.sytazo.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.sytazo.anzorizketab.QuoteDetailsImage;
import com.sytazo.anzorizketab.R;
import com.sytazo.interfaces.ItemClickListener;
import com.sytazo.items.Quote;
import com.sytazo.utils.UiHelper;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class QuotesAdapter extends RecyclerView.Adapter {

    /**
     * The view types: quote rows use TYPE_ITEM and the single footer uses TYPE_LOADING.
     */
    private final int TYPE_ITEM = 1;
    private final int TYPE_LOADING = 0;
    private ArrayList<Quote> quotes;
    /** The spinner of this adapter's footer row, once that row is made. */
    private CircularProgressBar progressBar;
    private UiHelper helper;
    public Context context;
    private ItemClickListener listener = new ItemClickListener() {
        @Override
        public void onItemClick(int pos, String action) {
            Intent detailIntent = new Intent(context, QuoteDetailsImage.class);
            // Sends the tapped position as "pos" and the full list as "arr"; the list goes in as a
            // Serializable extra, so each Quote must be serializable.
            detailIntent.putExtra("pos", pos);
            detailIntent.putExtra("arr", quotes);
            context.startActivity(detailIntent);
        }
    };

    public QuotesAdapter(Context ctx, ArrayList<Quote> quotes) {
        this.quotes = quotes;
        this.context = ctx;
        // The listener field initializer has already run, so the helper receives a set listener.
        helper = new UiHelper(ctx, listener);
    }


    @Override
    public int getItemCount() {
        // One extra row for the footer: 5 quotes give 6 rows, positions 0 to 4 for quotes and 5
        // for the footer, and an empty list still has the footer at 0.
        return quotes.size() + 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        // The holder type, chosen by getItemViewType, separates quote rows from the footer, so
        // quotes.get(position) runs only for positions below quotes.size().
        if (holder instanceof QuotesImageHolder) {
            QuotesImageHolder quotesImageHolder = (QuotesImageHolder) holder;

            // Counts are strings parsed to double before formatting; a null or non-numeric count
            // throws out of the bind.
            quotesImageHolder.likesText.setText(helper.formatCount(Double.parseDouble(quotes.get(position).getLikes())));
            quotesImageHolder.downloadsText.setText(helper.formatCount(Double.parseDouble(quotes.get(position).getDownloads())));
            quotesImageHolder.viewsText.setText(helper.formatCount(Double.parseDouble(quotes.get(position).getViews())));

            quotesImageHolder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time, so it is still right after rows shift.
                    helper.handleItemClick(holder.getAdapterPosition(), "");
                }
            });

            // Shown again on each bind because a recycled holder may have hidden it for an earlier
            // image.
            quotesImageHolder.imageProgress.setVisibility(View.VISIBLE);
            Picasso.get().load(helper.getImageUrl
                    (quotes.get(position).getImage(), context.getString(R.string.latest)))
                    .fit().centerCrop().placeholder(R.drawable.placeholder)
                    .into(quotesImageHolder.image, new Callback() {
                        @Override
                        public void onSuccess() {
                            // Success and failure both hide the bar, so it never stays over the
                            // placeholder.
                            quotesImageHolder.imageProgress.setVisibility(View.GONE);

                        }

                        @Override
                        public void onError(Exception e) {
                            quotesImageHolder.imageProgress.setVisibility(View.GONE);

                        }
                    });
        } else {

            // Only the footer is left, so there is nothing to load
            if (getItemCount() == 1) {
                progressBar.setVisibility(View.GONE);

            }
        }

    }

    @Override
    public int getItemViewType(int position) {
        // With 3 quotes, positions 0 to 2 get TYPE_ITEM and position 3 gets TYPE_LOADING.
        return isFooter(position) ? TYPE_LOADING : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        if (viewType == TYPE_ITEM) {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_quotes_image, parent, false);

            return new QuotesImageHolder(v);

        } else {

            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_progressbar, parent, false);


            return new ProgressHolder(v);

        }

    }

    public void hideLoading() {
        // Hides this adapter's footer bar; before the footer row is made there is none, and this
        // throws.
        progressBar.setVisibility(View.GONE);

    }


    public boolean isFooter(int pos) {

        // The footer is the index just past the last quote.
        return pos == quotes.size();
    }

    class QuotesImageHolder extends RecyclerView.ViewHolder {


        RoundedImageView image;
        TextView likesText, viewsText, downloadsText;
        ProgressBar imageProgress;

        QuotesImageHolder(final View itemView) {
            super(itemView);


            image = (RoundedImageView) itemView.findViewById(R.id.iv_by_cat);
            likesText = (TextView) itemView.findViewById(R.id.tv_img_likes);
            viewsText = (TextView) itemView.findViewById(R.id.tv_img_views);
           downloadsText = (TextView) itemView.findViewById(R.id.tv_img_downloads);
            imageProgress = (ProgressBar) itemView.findViewById(R.id.pb_image_by_cat);

        }
    }


    private class ProgressHolder extends RecyclerView.ViewHolder {

        private ProgressHolder(View view) {
            super(view);
            // Each footer holder that is made replaces the adapter's field, so progressBar refers
            // to the newest one.
            progressBar = (CircularProgressBar) view.findViewById(R.id.pb);
        }
    }


}
