package com.belbevo.plicker.domains.tables;

import com.belbevo.plicker.domains.ImageGalleryGridDomain;

import java.util.ArrayList;

/**
 * Image gallery responses.
 */
public class ImageGalleryGroup {

    /**
     * The images of one gallery, e.g. an alumnus's (Gson).
     */
    public static class ImageGalleryGroupData {

        private ArrayList<ImageGalleryGridDomain> images;

        public ArrayList<ImageGalleryGridDomain> getImages() {
            return images;
        }
    }
}
