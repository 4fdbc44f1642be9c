/*
 * Serializable record for a named group of images, holding a count, an image list and a selection
 * flag.
 */
package com.lanravan.xzh.gallery;

import java.io.Serializable;
import java.util.List;

public class ImageBucket implements Serializable {
    public int count = 0;
    public String bucketName;
    public List<ImageItem> imageList;
    public boolean isSelected = false;
}
