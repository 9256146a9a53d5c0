// Stand-in for the com.yalantis:ucrop image-crop library (served, but not loadable here: it needs the old
// support library): the crop screen UCrop.start opens.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads the source image (content or file Uri), writes its centre square in the chosen format to the
 * output Uri (a file Uri, as the app gives) and finishes at once with RESULT_OK and the output Uri.
 * An unreadable source or unwritable output finishes with 96, the crop-error code the caller drops.
 */
public class UCropActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri output = intent.getParcelableExtra(UCrop.EXTRA_OUTPUT);
        try {
            Bitmap image;
            try (InputStream in = getContentResolver().openInputStream(intent.getParcelableExtra(UCrop.EXTRA_SOURCE))) {
                image = BitmapFactory.decodeStream(in);
            }
            int side = Math.min(image.getWidth(), image.getHeight());
            Bitmap square = Bitmap.createBitmap(image, (image.getWidth() - side) / 2, (image.getHeight() - side) / 2, side, side);
            try (OutputStream out = new FileOutputStream(output.getPath())) {
                square.compress(Bitmap.CompressFormat.valueOf(intent.getStringExtra(UCrop.EXTRA_FORMAT)), 90, out);
            }
            setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT, output));
        } catch (Exception e) {
            setResult(96);
        }
        finish();
    }
}
