/*
 * Decodes the picture, cuts the largest centred square out of it and saves that square as PNG,
 * then reports the outcome as the activity result. A failure to decode or to write ends with
 * RESULT_CANCELED and no data. On success the output path comes back under
 * MediaStore.EXTRA_OUTPUT, whose value is the same "output" key used for the input.
 */
package com.lorlalix.pregnancyprayer2.CropFunctions;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Crops the picture at "image-path" to its centred square and writes it as PNG to "output".
 * Has no screen: it returns its result and finishes in onCreate.
 */
public class CropImage extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String imagePath = getIntent().getStringExtra("image-path");
        String outputPath = getIntent().getStringExtra("output");

        Bitmap source = BitmapFactory.decodeFile(imagePath);
        if (source == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        // Example: a 400×300 picture gives side 300, x 50 and y 0, trimming 50 pixels from the
        // left and right.
        int side = Math.min(source.getWidth(), source.getHeight());
        int x = (source.getWidth() - side) / 2;
        int y = (source.getHeight() - side) / 2;
        Bitmap cropped = Bitmap.createBitmap(source, x, y, side, side);

        try {
            File outputFile = new File(outputPath);
            outputFile.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(outputFile);
            // PNG is lossless, so the quality value 100 is ignored.
            cropped.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (Exception ex) {
            // A null output path also ends here, since new File(null) throws NullPointerException.
            ex.printStackTrace();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        Intent data = new Intent();
        data.putExtra(MediaStore.EXTRA_OUTPUT, outputPath);
        setResult(RESULT_OK, data);
        finish();
    }
}
