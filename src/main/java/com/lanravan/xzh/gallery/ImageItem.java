/*
 * Serializable record for one image, holding an id, a thumbnail path, a full image path and a
 * selection flag, with accessors only for the image path.
 */
package com.lanravan.xzh.gallery;

import java.io.Serializable;

public class ImageItem implements Serializable {
    public String imageId;
    public String thumbnailPath;
    public String imagePath;
    public boolean isSelected = false;

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }
}
