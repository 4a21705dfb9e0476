// Stand-in for the VK SDK's VKUploadImage: an image to upload, encoded as JPEG at the parameters' quality.
package com.vk.sdk.api.photo;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class VKUploadImage {

    private final Bitmap image;
    private final VKImageParameters parameters;

    public VKUploadImage(Bitmap image, VKImageParameters parameters) {
        this.image = image;
        this.parameters = parameters;
    }

    /**
     * The JPEG bytes that would be uploaded.
     */
    public byte[] getJpegData() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, Math.round(parameters.quality * 100), out);
        return out.toByteArray();
    }

    @Override
    public String toString() {
        return "{VKUploadImage " + image.getWidth() + "x" + image.getHeight() + " jpeg quality " + parameters.quality + "}";
    }
}
