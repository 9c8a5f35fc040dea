package com.sytazo.items;

import java.io.Serializable;

/**
 * A category: id, name, its image and the small thumbnail shown as its icon. Serializable, so a
 * list of them can be put in a fragment's arguments.
 */
public class CategoryItem implements Serializable {

    /**
     * When CategoryListTask builds these, spaces in image and imageThumb are already encoded as
     * %20.
     */
    private String id, name, image, imageThumb;

    public CategoryItem(String id, String name, String image, String imageThumb) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.imageThumb = imageThumb;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    /**
     * This returns the thumbnail, not the full image.
     */
    public String getIconUrl() {
        return imageThumb;
    }
}
