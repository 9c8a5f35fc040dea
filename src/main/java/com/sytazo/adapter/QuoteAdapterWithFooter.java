/*
 * Shows quotes as RecyclerView rows, with one extra row after the last quote that holds a circular
 * progress spinner. Positions 0 to size-1 are quote rows and position size is the footer;
 * getItemViewType picks between them and onCreateViewHolder inflates the matching layout. Making
 * the footer holder stores its spinner in the progressBar field. hideProgress hides that spinner,
 * and so does onBindViewHolder when the list is empty. Text and share taps go through UiHelper to
 * listener, which opens QuoteDetailsText or a share chooser. A like tap calls likeQuote, which
 * toggles the like through DiaryResultTask and, on success, updates the quote, saves it and
 * redraws its row.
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

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class QuoteAdapterWithFooter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Quote rows are type 1 and the footer is type 0; onCreateViewHolder treats any type other
     * than 1 as the footer.
     */
    private final int itemViewType = 1;
    private final int footerViewType = 0;
    /**
     * The caller's list, kept by reference; the footer is not stored in it but added by the row
     * count.
     */
    private ArrayList<Quote> quotes;
    public Context context;
    private UiHelper helper;
    private AppStartup database;

    public QuoteAdapterWithFooter(Context context, ArrayList<Quote> quotes) {
        this.quotes = quotes;
        this.context = context;
        database = new AppStartup(context);
        // listener comes from a field initializer, which runs before this body, so helper receives
        // a non-null listener.
        helper = new UiHelper(context, listener);
    }

    // Toggles the like on the server, then updates the local copy and the row
    private void likeQuote(String deviceId, String quoteId, final int pos) {
        // With no connection only an error toast is shown and no request is sent.
        if (helper.isNetworkAvailable()) {
            String likeFlag;
            // The flag requests the opposite of the current state: "1" to like, "0" to unlike.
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
                    // Nothing changes unless success is "1"; a failed result shows no message.
                    if (success.equals("1")) {
                        String likes;
                        // For example, likes "7" with returnFlag "1" becomes "8" and liked true;
                        // with another flag it becomes "6" and liked false. A count that is not an
                        // int throws.
                        if (returnFlag.equals("1")) {
                            likes = String.valueOf(Integer.parseInt((quotes.get(pos).getLikes())) + 1);
                            quotes.get(pos).setLiked(true);
                        } else {
                            likes = String.valueOf(Integer.parseInt((quotes.get(pos).getLikes())) - 1);
                            quotes.get(pos).setLiked(false);
                        }
                        quotes.get(pos).setLikes(likes);
                        // The stored copy is updated through AppStartup, and notifyItemChanged
                        // then rebinds just this quote row; the footer is untouched.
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
        // One row more than there are quotes, for the footer. For example, 5 quotes give 6 rows
        // with the footer at position 5, and an empty list gives a single footer row.
        return quotes.size() + 1;
    }

    private boolean isFooter(int position) {
        // Only the position just past the last quote is the footer.
        return position == quotes.size() ? true : false;
    }

    @Override
    public int getItemViewType(int position) {
        if (isFooter(position)) {
            return footerViewType;
        }
        return itemViewType;
    }

    @Override
    public long getItemId(int position) {
        // The id equals the position, so the footer's id is quotes.size().
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == itemViewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_quotes_text, parent, false);
            return new QuoteTextHolder(v);
        } else {
            // Creating this holder also sets progressBar as a side effect of the ProgressHolder
            // constructor.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_progressbar, parent, false);
            return new ProgressHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int pos) {
        // Footer holders skip all quote binding, since quotes has no element at the footer's
        // position.
        if (viewHolder instanceof QuoteTextHolder) {
            final QuoteTextHolder holder = (QuoteTextHolder) viewHolder;
            holder.viewsIcon.setColorFilter(ContextCompat.getColor(context, R.color.black));
            // The counts are stored as strings and parsed as doubles for formatCount; a
            // non-numeric value throws.
            holder.likeCountText.setText(helper.formatCount(Double.parseDouble(quotes.get(pos).getLikes())));
            holder.viewsCountText.setText(helper.formatCount(Double.parseDouble(quotes.get(pos).getViews())));
            holder.quoteText.setText(quotes.get(pos).getText());

            if (quotes.get(viewHolder.getAdapterPosition()).getLiked()) {
                holder.likeIcon.setImageResource(R.mipmap.ic_like_grey_hover);
            } else {
                holder.likeIcon.setImageResource(R.mipmap.ic_like_grey);
            }
            holder.textContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the tap happens; the tags match the cases in
                    // listener.
                    helper.handleItemClick(viewHolder.getAdapterPosition(), "list");
                }
            });

            holder.shareLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    helper.handleItemClick(viewHolder.getAdapterPosition(), "share");
                }
            });

            holder.likeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The id and position are both read at click time from the holder's current
                    // adapter position.
                    // A row being removed or refreshed has no position; its tap is ignored.
                    if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    likeQuote(helper.getDeviceId(), quotes.get(viewHolder.getAdapterPosition()).getId(), viewHolder.getAdapterPosition());
                }
            });
        } else if (getItemCount() == 1) {
            // The footer is bound with a count of 1 only when there are no quotes, so an empty
            // list shows no spinner. With quotes present, binding leaves the spinner's visibility
            // as it was.
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Holds the child views of a quote row, looked up once per holder.
     */
    class QuoteTextHolder extends RecyclerView.ViewHolder {
        LinearLayout textContainer;
        LinearLayout shareLayout;
        LinearLayout likeLayout;
        ImageView likeIcon;
        ImageView viewsIcon;
        TextView quoteText;
        TextView likeCountText;
        TextView viewsCountText;

        QuoteTextHolder(View itemView) {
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

    /** The spinner of this adapter's footer row, once that row is made. */
    private CircularProgressBar progressBar;

    /**
     * Has no fields of its own; its constructor writes the outer progressBar, so that field points
     * at the spinner of the most recently created footer holder.
     */
    private class ProgressHolder extends RecyclerView.ViewHolder {
        private ProgressHolder(View v) {
            super(v);
            progressBar = (CircularProgressBar) v.findViewById(R.id.pb);

        }
    }

    /**
     * The footer row stays in the list and keeps its space; only the spinner stops showing.
     */
    public void hideProgress() {
        // Acts on this adapter's footer bar. Before its footer holder has been created, the
        // reference is null and this throws.
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Handles the "list" and "share" taps passed on through helper; other tags do nothing.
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
                    // address built from the package name.
                    intent.putExtra(Intent.EXTRA_TEXT, quotes.get(position).getText() + "\n\n" + context.getResources().getString(R.string.app_name) + " - " + "https://play.google.com/store/apps/details?id=" + context.getPackageName());
                    context.startActivity(Intent.createChooser(intent, context.getResources().getString(R.string.share_via)));
                    break;
                case "list":
                    // The whole quote list goes as a Serializable extra with the tapped index. The
                    // footer never reaches here, because only quote rows get click handlers.
                    intent = new Intent(context, QuoteDetailsText.class);
                    intent.putExtra("pos", position);
                    intent.putExtra("arr", quotes);
                    context.startActivity(intent);
                    break;
            }
        }

    };
}
