/*
 * Binds a list of quotes into RecyclerView rows showing the text and the like and view counts,
 * using the typed QuoteHolder so no cast is needed. onCreateViewHolder and onBindViewHolder only
 * forward to the public inflateHolder and bindQuote, which do the inflation and the binding. Taps
 * on a row's text or share area go through UiHelper to listener, which opens QuoteDetailsText with
 * the whole list or sends the quote through a share chooser. A like tap calls likeQuote, which
 * asks the server through DiaryResultTask to toggle the like. On success, likeQuote changes the
 * quote's flag and count in the shared list, saves it through AppStartup and rebinds the row.
 */
package com.sytazo.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytazo.anzorizketab.QuoteDetailsText;
import com.sytazo.anzorizketab.R;
import com.sytazo.network.DiaryResultTask;
import com.sytazo.interfaces.ItemClickListener;
import com.sytazo.interfaces.LikeResultListener;
import com.sytazo.items.Quote;
import com.sytazo.utils.AppStartup;
import com.sytazo.utils.UiHelper;

import java.util.ArrayList;

public class QuoteListAdapter extends RecyclerView.Adapter<QuoteListAdapter.QuoteHolder> {

    /**
     * Kept by reference, so the Quote objects changed by likeQuote are the caller's own.
     */
    private ArrayList<Quote> quotes;
    public Context context;
    private UiHelper helper;
    private AppStartup database;

    public QuoteListAdapter(Context context, ArrayList<Quote> quotes) {
        this.quotes = quotes;
        this.context = context;
        // listener is assigned by its field initializer before this body runs, so helper never
        // gets a null listener.
        helper = new UiHelper(context, listener);
        database = new AppStartup(context);
    }

    // Toggles the like on the server, then updates the local copy and the row
    private void likeQuote(String deviceId, String quoteId, final int pos) {
        // Without a connection the request is skipped and an error toast is shown instead.
        if (helper.isNetworkAvailable()) {
            String likeFlag;
            // The flag asks for the opposite of the current state: "1" when the quote is not
            // liked, "0" when it is.
            if (!quotes.get(pos).getLiked()) {
                likeFlag = "1";
            } else {
                likeFlag = "0";
            }
            DiaryResultTask likeTask = new DiaryResultTask(new LikeResultListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onEnd(String success, String returnFlag, String message) {
                    // Any success value other than "1" leaves the quote and the row unchanged,
                    // with no toast.
                    if (success.equals("1")) {
                        String likes;
                        // returnFlag gives the resulting state. For example, likes "30" and
                        // returnFlag "1" give "31" and liked true; any other flag gives "29" and
                        // liked false. A count that is not an int throws.
                        if (returnFlag.equals("1")) {
                            likes = String.valueOf(Integer.parseInt((quotes.get(pos).getLikes())) + 1);
                            quotes.get(pos).setLiked(true);
                        } else {
                            likes = String.valueOf(Integer.parseInt((quotes.get(pos).getLikes())) - 1);
                            quotes.get(pos).setLiked(false);
                        }
                        quotes.get(pos).setLikes(likes);
                        // The quote is saved through AppStartup before notifyItemChanged rebinds
                        // this one row with the new count and icon.
                        database.updateQuote(quotes.get(pos));
                        notifyItemChanged(pos);
                        helper.showToast(message);
                    }
                }
            }, helper.getApiRequest("get_text_like", 0, deviceId, quoteId, "", likeFlag, "", "", "", "", "", "", "", "", null));
            likeTask.execute();
        } else {
            helper.showToast(context.getString(R.string.err_internet_not_conn));
        }
    }

    @Override
    public int getItemCount() {
        return quotes.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it marks a slot, not a specific quote.
        return position;
    }

    @Override
    public QuoteHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // All inflation is done in inflateHolder.
        return inflateHolder(parent, viewType);
    }

    /**
     * There is a single layout, so viewType is not used.
     */
    public QuoteHolder inflateHolder(ViewGroup parent, int viewType) {
        // Each call inflates a fresh row layout; the RecyclerView decides when new holders are
        // needed.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_quotes_text, parent, false);
        return new QuoteHolder(v);
    }

    @Override
    public void onBindViewHolder(final QuoteHolder holder, int pos) {
        // All binding is done in bindQuote.
        bindQuote(holder, pos);
    }

    public void bindQuote(final QuoteHolder holder, final int pos) {
        holder.viewsIcon.setColorFilter(ContextCompat.getColor(context, R.color.black));
        // The counts are strings parsed as doubles for formatCount; a value that is not numeric
        // throws here.
        holder.likeCountText.setText(helper.formatCount(Double.parseDouble(quotes.get(pos).getLikes())));
        holder.viewsCountText.setText(helper.formatCount(Double.parseDouble(quotes.get(pos).getViews())));
        holder.quoteText.setText(quotes.get(pos).getText());

        // The liked state picks the hover icon; otherwise the plain icon is shown.
        if (quotes.get(holder.getAdapterPosition()).getLiked()) {
            holder.likeIcon.setImageResource(R.mipmap.ic_like_grey_hover);
        } else {
            holder.likeIcon.setImageResource(R.mipmap.ic_like_grey);
        }
        holder.textContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the tap happens, so it follows the row if items moved
                // after binding. The "list" and "share" tags match the cases in listener.
                helper.handleItemClick(holder.getAdapterPosition(), "list");
            }
        });

        holder.shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helper.handleItemClick(holder.getAdapterPosition(), "share");
            }
        });

        holder.likeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id and position both come from the holder's position at the moment of the
                // click.
                // A row being removed or refreshed has no position; its tap is ignored.
                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                likeQuote(helper.getDeviceId(), quotes.get(holder.getAdapterPosition()).getId(), holder.getAdapterPosition());
            }
        });
    }

    /**
     * Finds each child view of the row once, so bindQuote only sets values.
     */
    class QuoteHolder extends RecyclerView.ViewHolder {
        LinearLayout textContainer;
        LinearLayout shareLayout;
        LinearLayout likeLayout;
        ImageView likeIcon;
        ImageView viewsIcon;
        TextView quoteText;
        TextView likeCountText;
        TextView viewsCountText;

        QuoteHolder(View itemView) {
            super(itemView);
            textContainer = (LinearLayout) itemView.findViewById(R.id.ll_text);
            shareLayout = (LinearLayout) itemView.findViewById(R.id.ll_text_share);
            likeLayout = (LinearLayout) itemView.findViewById(R.id.ll_text_like);
            likeIcon = (ImageView) itemView.findViewById(R.id.iv_like_text);
            viewsIcon = (ImageView) itemView.findViewById(R.id.iv_views_text);
            quoteText = (TextView) itemView.findViewById(R.id.tv_quote);
            likeCountText = (TextView) itemView.findViewById(R.id.tv_like_text);
            viewsCountText = (TextView) itemView.findViewById(R.id.tv_views_text);
        }
    }

    /**
     * Handles the taps passed on through helper; a tag other than "share" or "list" does nothing.
     */
    ItemClickListener listener = new ItemClickListener() {
        @Override
        public void onItemClick(int position, String tag) {
            // A row being removed or refreshed has no position; its tap is ignored.
            if (position == RecyclerView.NO_POSITION) return;
            Intent intent;
            switch (tag) {
                case "share":
                    intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.share_via));
                    // The shared text is the quote, a blank line, the app name, and a store
                    // address built from this package name.
                    intent.putExtra(Intent.EXTRA_TEXT, quotes.get(position).getText() + "\n\n" + context.getResources().getString(R.string.app_name) + " - " + "https://play.google.com/store/apps/details?id=" + context.getPackageName());
                    context.startActivity(Intent.createChooser(intent, context.getResources().getString(R.string.share_via)));
                    break;
                case "list":
                    intent = new Intent(context, QuoteDetailsText.class);
                    // The details screen receives the tapped index and the whole list as a
                    // Serializable extra.
                    intent.putExtra("pos", position);
                    intent.putExtra("arr", quotes);
                    context.startActivity(intent);
                    break;
            }
        }

    };
}
