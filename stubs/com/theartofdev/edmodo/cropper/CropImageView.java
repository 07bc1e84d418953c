// Stand-in for Android Image Cropper's com.theartofdev.edmodo.cropper.CropImageView (not served):
// only the option types the app passes to CropImage.ActivityBuilder.
package com.theartofdev.edmodo.cropper;

public final class CropImageView {

    private CropImageView() {
    }

    public enum Guidelines {
        ON
    }

    public enum CropShape {
        RECTANGLE
    }

    public enum RequestSizeOptions {
        SAMPLING
    }
}
