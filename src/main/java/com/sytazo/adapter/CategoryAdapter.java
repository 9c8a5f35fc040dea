/*
 * Shows categories as rows with an icon, a name and a background tinted from the category image,
 * and lets a name search narrow the list. The RecyclerView calls onCreateViewHolder and
 * onBindViewHolder, which hand off to createHolder and bindCategory. categories is the list the
 * rows show, while originalCategories keeps the constructor's list, so each search scans the full
 * set and an empty query brings it back. Each bind also starts an ImageLoadTask, which fetches the
 * bitmap on a worker thread and then paints the row background from a palette.
 */
package com.sytazo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.sytazo.anzorizketab.R;
import com.sytazo.items.CategoryItem;
import com.sytazo.utils.UiHelper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CategoryAdapter extends RecyclerView.Adapter {


    /**
     * Both start as the same list object; publishResults later points categories at the filtered
     * result, while originalCategories stays on the constructor's list.
     */
    private ArrayList<CategoryItem> categories, originalCategories;
    private SearchFilter filter;
    private UiHelper imageHelper;
    public Context context;


    public CategoryAdapter(Context ctx, ArrayList<CategoryItem> categories) {
        this.categories = categories;
        this.context = ctx;
        this.originalCategories = categories;
        this.imageHelper = new UiHelper(ctx);

    }


    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are row positions, so an item's id changes whenever a search changes the list.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCategory((CategoryHolder) holder, position);
    }

    public CategoryHolder createHolder(ViewGroup parent, int viewType) {


        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_category, parent, false);

        return new CategoryHolder(v);
    }

    public void bindCategory(CategoryHolder holder, int position) {


        try {


            // Picasso fits and centre-crops the icon into the rounded view and shows the
            // placeholder until it arrives.
            Picasso.get().load(categories.get(position).getIconUrl())
                    .fit().centerCrop().placeholder(R.drawable.placeholder).into((holder.image));

            holder.name.setText(categories.get(position).getName());


            // Each bind starts a new background task for the row's background; only the task
            // started last for a row paints it, so a recycled row keeps no earlier item's tint.
            new ImageLoadTask(holder.background).execute(new String[]{imageHelper.getImageUrl(categories.get(position).getImage(), context.getString(R.string.categories)
            )});
        } catch (Exception e) {
            // Any failure while binding is printed, and the rest of this bind is skipped.
            e.printStackTrace();
        }

    }


    class CategoryHolder extends RecyclerView.ViewHolder {

        TextView name;
        RoundedImageView image;
        View background;

        CategoryHolder(final View itemView) {
            super(itemView);

            name = (TextView) itemView.findViewById(R.id.textView);
            image = (RoundedImageView) itemView.findViewById(R.id.imageView_cat);
            background = itemView.findViewById(R.id.view_cat);

        }
    }


    /**
     * Builds the filter on first use and returns that same instance afterwards.
     */
    public Filter getFilter() {
        if (filter == null)
            filter = new SearchFilter();

        return filter;
    }

    /**
     * Reads from the list being shown, so after a search the position refers to the filtered rows.
     */
    public String getCategoryKey(int position) {
        return categories.get(position).getId();
    }

    /**
     * Filters the categories by name, ignoring case.
     */
    private class SearchFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Query and names are both lower-cased, so the query "Lo" matches names such as
            // "Hello" and "Love".
            String filterString = constraint.toString().toLowerCase();

            FilterResults results = new FilterResults();
            if (filterString.length() > 0) {
                ArrayList<CategoryItem> categoriesNew = new ArrayList<>();
                for (int i = 0, l = originalCategories.size(); i < l; i++) {
                    CategoryItem category = originalCategories.get(i);
                    if (category.getName().toLowerCase().contains(filterString))
                        categoriesNew.add(originalCategories.get(i));
                }
                results.count = categoriesNew.size();
                results.values = categoriesNew;
            } else {
                // An empty query skips the scan and returns the original list itself, not a copy.
                synchronized (this) {
                    results.values = originalCategories;
                    results.count = originalCategories.size();
                }
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Swaps in the result list and redraws every row.
            categories = (ArrayList<CategoryItem>) results.values;
            notifyDataSetChanged();
        }

    }

    /**
     * Loads the category image and tints the background with its palette colour at half opacity.
     */
    public class ImageLoadTask extends AsyncTask {
        /**
         * Written in the background step and read in the post step, so loadBitmap must finish
         * before applyBackground runs.
         */
        Bitmap bitmap;
        View view;

        ImageLoadTask(View v) {
            this.view = v;
            // Tagging the view with the newest task lets an older task see that it has been
            // replaced.
            v.setTag(this);
        }

        protected String loadBitmap(String... urls) {

            // Only the first URL is used.
            bitmap = imageHelper.getBitmap(urls[0]);
            // The bitmap is handed on through the field, not through this return value.
            return null;
        }

        protected void applyBackground(String result) {
            try {

                Palette.from(bitmap).generate(new Palette.PaletteAsyncListener() {
                    @Override
                    public void onGenerated(Palette palette) {
                        // Falls back to 0 when the palette has no dominant colour.
                        int backgroundColor = palette.getDominantColor(0);
                        if (view.getTag() != ImageLoadTask.this) return;

                        // Keeps the RGB bits and sets alpha to 0x80, about half opacity: a
                        // dominant 0xFF3366CC becomes 0x803366CC, passed as both arguments.
                        view.setBackground(imageHelper.getBackgroundDrawable(
                                0x80000000 | (backgroundColor & 0x00ffffff), 0x80000000 | (backgroundColor & 0x00ffffff)
                        ));
                    }
                });
                super.onPostExecute(result);
            } catch (Exception e) {
                // Any failure is printed, and the background is left unchanged.
                e.printStackTrace();
            }

        }


        @Override
        protected Object doInBackground(Object[] params) {
            // Runs on a worker thread.
            return loadBitmap((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            // Runs on the main thread with doInBackground's result, which loadBitmap makes null.
            applyBackground((String) result);
        }
    }

}
