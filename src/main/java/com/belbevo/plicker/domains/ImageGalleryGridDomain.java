/*
 * Holds an image's URL and name as filled by Gson from matching JSON keys; nothing sets them
 * afterwards.
 */
package com.belbevo.plicker.domains;

/**
 * One gallery image (Gson).
 */
public class ImageGalleryGridDomain {

    private String imageUrl;
    private String imageName;

    public String getImageUrl() {
        return imageUrl;
    }

    public String getImageName() {
        return imageName;
    }
}
