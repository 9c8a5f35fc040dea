/*
 * Shows image quotes with their like, download and view counts, and opens the detail screen when
 * an image is tapped. Taps go to UiHelper.handleItemClick with the row's current position, and
 * UiHelper is built with this adapter's listener, which starts QuoteDetailsImage with that
 * position and the whole quote list. Each bind shows a progress bar over the image until Picasso
 * reports success or failure for it.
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

import java.util.ArrayList;

public class ImageQuotesAdapter extends RecyclerView.Adapter {


    private UiHelper helper;
    private ArrayList<Quote> quotes;
    public Context context;
    /**
     * Sends the tapped position as "pos" and the full list as "arr" so the detail screen can move
     * through every quote; the list goes in as a Serializable extra, so each Quote must be
     * serializable.
     */
    private ItemClickListener listener = new ItemClickListener() {
        @Override
        public void onItemClick(int pos, String action) {
            Intent detailIntent = new Intent(context, QuoteDetailsImage.class);
            detailIntent.putExtra("pos", pos);
            detailIntent.putExtra("arr", quotes);
            context.startActivity(detailIntent);
        }
    };

    public ImageQuotesAdapter(Context ctx, ArrayList<Quote> quotes) {
        this.quotes = quotes;
        this.context = ctx;
        // The listener field initializer has already run by this point, so the helper receives a
        // set listener.
        helper =new UiHelper(ctx,listener);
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
        View v;
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_quotes_image, parent, false);

            return new ImageQuoteHolder(v);

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {


          ImageQuoteHolder quotesImageHolder = (ImageQuoteHolder) holder;

            // Counts are strings parsed to double before formatting; a null or non-numeric count
            // throws out of the bind.
            quotesImageHolder.likesText.setText(helper.formatCount(Double.parseDouble(quotes.get(position).getLikes())));
            quotesImageHolder.downloadsText.setText(helper.formatCount(Double.parseDouble(quotes.get(position).getDownloads())));
            quotesImageHolder.viewsText.setText(helper.formatCount(Double.parseDouble(quotes.get(position).getViews())));

            quotesImageHolder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time, not fixed at bind, so it is still right
                    // after rows shift.
                    helper.handleItemClick(holder.getAdapterPosition(), "");
                }
            });

            // Shown again on every bind because a recycled holder may have hidden it for an
            // earlier image.
            quotesImageHolder.imageProgress.setVisibility(View.VISIBLE);
            Picasso.get().load(helper.getImageUrl
                    (quotes.get(position).getImage(), context.getString(R.string.latest)))
                    .fit().centerCrop().placeholder(R.drawable.placeholder)
                    .into(quotesImageHolder.image, new Callback() {
                        @Override
                        public void onSuccess() {
                            // Either outcome hides the bar, so a failed load does not leave it
                            // spinning over the placeholder.
                            quotesImageHolder.imageProgress.setVisibility(View.GONE);

                        }

                        @Override
                        public void onError(Exception e) {
                            // A failed load ends with the placeholder visible and no spinner.
                            quotesImageHolder.imageProgress.setVisibility(View.GONE);

                        }
                    });

    }



    class ImageQuoteHolder extends RecyclerView.ViewHolder {


        RoundedImageView image;
        TextView likesText, viewsText, downloadsText;
        ProgressBar imageProgress;

        ImageQuoteHolder(final View itemView) {
            super(itemView);

            image = (RoundedImageView) itemView.findViewById(R.id.iv_by_cat);
            likesText = (TextView) itemView.findViewById(R.id.tv_img_likes);
            viewsText = (TextView) itemView.findViewById(R.id.tv_img_views);
            downloadsText = (TextView) itemView.findViewById(R.id.tv_img_downloads);
            imageProgress = (ProgressBar) itemView.findViewById(R.id.pb_image_by_cat);

        }
    }

}
