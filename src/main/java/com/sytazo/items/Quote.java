package com.sytazo.items;

import java.io.Serializable;

/**
 * One quote as the server sends it. Image quotes carry the two image URLs and an empty text, text
 * quotes the other way round. Serializable, so lists of quotes can travel in intents.
 */
public class Quote implements Serializable {

    private String id, catId, categoryName, imageBig, imageSmall, quote, likes, views, downloads;
    /**
     * This is a boxed Boolean. AppStartup.updateQuote unboxes it, so a null flag throws there.
     */
    private Boolean alreadyLike;

    public Quote(String id, String catId, String categoryName, String imageBig, String imageSmall, String quote, String likes, Boolean alreadyLike, String views, String downloads) {
        this.id = id;
        this.catId = catId;
        this.categoryName = categoryName;
        // AppStartup treats a quote as text exactly when imageBig is null or empty.
        this.imageBig = imageBig;
        this.imageSmall = imageSmall;
        this.quote = quote;
        // Counts stay as the strings the server sent, so parse them before doing arithmetic.
        this.likes = likes;
        this.alreadyLike = alreadyLike;
        this.views = views;
        this.downloads = downloads;
    }

    public String getId() {
        return id;
    }

    public String getCatId() {
        return catId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    /**
     * The big image URL; "" for a text quote.
     */
    public String getImage() {
        return imageBig;
    }

    public String getImageSmall() {
        return imageSmall;
    }

    /**
     * The quote text; "" for an image quote.
     */
    public String getText() {
        return quote;
    }

    public String getLikes() {
        return likes;
    }

    /**
     * These setters change only this object. Call AppStartup.updateQuote to keep the stored copy
     * in step.
     */
    public void setLikes(String likes) {
        this.likes = likes;
    }

    public Boolean getLiked() {
        return alreadyLike;
    }

    public void setLiked(Boolean liked) {
        this.alreadyLike = liked;
    }

    public String getViews() {
        return views;
    }

    public String getDownloads() {
        return downloads;
    }
}
