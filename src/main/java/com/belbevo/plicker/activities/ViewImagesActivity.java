/*
 * Passes images to ViewImagesActivity as a list of models, each holding one image's URL and name.
 */
package com.belbevo.plicker.activities;

import java.io.Serializable;

/**
 * Opened by the dashboard with extra "IMAGES_TO_SHOW" (an ArrayList of ImageViewPagerModel).
 */
public class ViewImagesActivity extends BaseActivity {

    /**
     * Serializable so that an ArrayList of these can travel in an intent extra; both fields are
     * Strings.
     */
    public static class ImageViewPagerModel implements Serializable {
        private String imageUrl;
        private String imageName;

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public String getImageName() {
            return imageName;
        }

        public void setImageName(String imageName) {
            this.imageName = imageName;
        }
    }
}
