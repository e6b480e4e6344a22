/*
 * UploadImage ignores both arguments and always returns "1"; setImageAsUploaded does nothing.
 */
package com.lorlalix.pregnancyprayer2.SyncMethods;

public class ImageUploadAPICalls {

    public String UploadImage(String pathName, String imageName) {
        String SERVICE_AVAILABLE = "1";
        return SERVICE_AVAILABLE;
    }
    public void setImageAsUploaded() {
    }
}
