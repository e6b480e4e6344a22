/*
 * Fetches a PNG by name through an asynchronous Retrofit call and writes it under
 * PregnancyPrayer/Images on external storage. DownloadImage stores the name in fileSaveName and
 * enqueues the request. Its success callback hands the body to writeResponseBodyToDisk, which
 * reads that same field to build the file path, so the field must be set before the response
 * arrives. The outcome is only logged; nothing is returned to the caller.
 */
package com.lorlalix.pregnancyprayer2.SyncMethods;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.lorlalix.pregnancyprayer2.ImageSync.DownloadService;
import com.lorlalix.pregnancyprayer2.ImageSync.ServiceGenerator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ImageDownloadAPICalls {
    String fileSavePath = "/PregnancyPrayer/Images";
    /**
     * Holds the image name without the .png suffix, which is added both to the request and to the
     * saved file name.
     */
    String fileSaveName;
    Context mActivity;

    public ImageDownloadAPICalls(Context activity) {

        this.mActivity = activity;
    }

    public void DownloadImage(String ImageName) {
        fileSaveName = ImageName;

        // For ImageName "logo" the request path becomes Images/DownloadFile?filename=logo.png and
        // the file is saved as logo.png.
        Call<ResponseBody> call = ServiceGenerator.createService(DownloadService.class).downloadFileWithDynamicUrlSync("Images/DownloadFile?filename="+ImageName+".png");

        //async API call
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call,final Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    Log.d("Download", "server contacted and has file");
                    boolean FileDownloadsuccess = writeResponseBodyToDisk(response.body());

                    Log.d("Download", "file download was a success? " + FileDownloadsuccess);
                }
                else {
                    Log.d("Download", "server contact failed");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Network failures end up here, while HTTP error statuses go to the else branch of
                // onResponse.
                Log.e("Download", "error");
            }
        });
    }


    private boolean writeResponseBodyToDisk(ResponseBody body) {

        // Creates any missing folders so that the FileOutputStream below has a parent directory.
        File rootFolder = new File(Environment.getExternalStorageDirectory().getPath(),fileSavePath);
        if (!rootFolder.exists()) {
            rootFolder.mkdirs();
        }
        //determines where the downloaded image will be saved
        String strFullPath=Environment.getExternalStorageDirectory().getAbsolutePath()
                + fileSavePath + "/" + fileSaveName + ".png";

        try {
            File futureStudioIconFile = new File(strFullPath);

            InputStream inputStream = null;
            OutputStream outputStream = null;

            try {
                byte[] fileReader = new byte[4096];

                // This value appears only in the progress log; OkHttp reports -1 when the length
                // is unknown.
                long fileSize = body.contentLength();
                long fileSizeDownloaded = 0;

                inputStream = body.byteStream();
                outputStream = new FileOutputStream(futureStudioIconFile);

                // copy the response body to the file in 4 KB chunks
                while (true) {
                    int read = inputStream.read(fileReader);

                    if (read == -1) {
                        break;
                    }

                    outputStream.write(fileReader, 0, read);

                    fileSizeDownloaded += read;

                    Log.d("Download", "file download: " + fileSizeDownloaded + " of " + fileSize);
                }

                outputStream.flush();

                // True is returned only after every chunk has been written and flushed; an
                // IOException while reading or writing returns false.
                return true;
            } catch (IOException e) {
                return false;
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }

                if (outputStream != null) {
                    outputStream.close();
                }
            }
        } catch (IOException e) {
            return false;
        }
    }
}
