/*
 * Lists image files saved on the device, each with open, share and delete actions. Open and share
 * taps go to UiHelper.handleItemClick with the tag "list" or "share", and UiHelper is built with
 * this adapter's listener, which starts MyCollectionDetail or calls UiHelper.shareImage for the
 * file at that position. Delete asks in a dialog first, then removes the file from disk, from
 * filePaths and from the view. filePaths is the caller's own list and is changed in place, so the
 * caller sees deletions too.
 */
package com.sytazo.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.sytazo.anzorizketab.MyCollectionDetail;
import com.sytazo.anzorizketab.R;
import com.sytazo.interfaces.ItemClickListener;
import com.sytazo.utils.UiHelper;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class MyCollectionAdapter extends RecyclerView.Adapter {


    public Context context;
    public UiHelper helper;
    private ArrayList<String> filePaths;
    ItemClickListener listener =new ItemClickListener() {
        @Override
        public void onItemClick(int pos, String tag) {
            // A row being removed has no position; its tap is ignored.
            if (pos == RecyclerView.NO_POSITION) return;
            Intent detailIntent = new Intent(context, MyCollectionDetail.class);
            // Any other tag does nothing, and the Intent built above is never started.
            switch (tag) {
                case "share":
                    helper.shareImage(filePaths.get(pos));

                    break;
                case "list":
                    detailIntent.putExtra("pos", pos);
                    // The whole path list goes along so the detail screen can move through every
                    // file from the tapped one.
                    detailIntent.putExtra("array", filePaths);
                    context.startActivity(detailIntent);
                    break;
            }

        }
    };

    public MyCollectionAdapter(Context ctx, ArrayList<String> filePaths) {
        this.filePaths = filePaths;
        this.context = ctx;
        helper = new UiHelper(ctx,listener);




    }

    /**
     * The position is taken when the dialog opens and used as is when Delete is pressed.
     */
    private void showDeleteDialog(final int position) {


        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
        builder.setMessage(context.getString(R.string.sure_delete));

        builder.setPositiveButton(context.getString(R.string.delete), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                deleteFile(position);
            }
        });
        // Cancel only closes the dialog.
        builder.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });

        builder.show();


    }

    private void deleteFile(int position) {



                // deleteQuietly returns instead of throwing when the file is missing or cannot be
                // removed, so the row is dropped from the list either way.
                org.apache.commons.io.FileUtils.deleteQuietly(new File(filePaths.get(position)));

                filePaths.remove(position);
                // Animates out just this row; the rows after it move up and their adapter
                // positions drop by one.
                notifyItemRemoved(position);


    }


    @Override
    public int getItemCount() {
        return filePaths.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((MyCollectionHolder) holder, position);

    }

    public MyCollectionHolder createHolder(ViewGroup parent, int viewType) {


        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_quote_my, parent, false);


        return new MyCollectionHolder(v);
    }

    public void bindHolder(MyCollectionHolder holder, int position) {
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helper.handleItemClick(holder.getAdapterPosition(),"list");
            }
        });
        Picasso.get().load("file://"+filePaths.get(position))
                .fit().centerCrop().placeholder(R.drawable.placeholder)
                .into(holder.image);

        holder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helper.handleItemClick(holder.getAdapterPosition(),"share");
            }
        });
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time so earlier deletes do not shift it onto the
                // wrong file.
                // A row being removed has none; its tap is ignored.
                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                showDeleteDialog(holder.getAdapterPosition());
            }
        });

    }


    class MyCollectionHolder extends RecyclerView.ViewHolder {

        ImageView deleteButton, shareButton;
        RoundedImageView image;

        MyCollectionHolder(final View itemView) {
            super(itemView);

            deleteButton = (ImageView) itemView.findViewById(R.id.iv_my_delete);
            shareButton = (ImageView) itemView.findViewById(R.id.iv_my_share);
            image = (RoundedImageView) itemView.findViewById(R.id.iv_my);

        }
    }


}
