/*
 * Decodes the given picture once, downsampled, and shows it. The OK button runs onClip, which
 * crops, scales, writes the PNG and finishes with the result. Cancel, or any failure, finishes
 * without setting a result, which the caller receives as RESULT_CANCELED.
 */
package com.kk.bridetra.ui.activitys;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.kk.bridetra.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Crops the picture given as the intent's data Uri to the square in its middle, scaled to the
 * avatar size, and returns RESULT_OK with the Uri of the cropped PNG file as the result's data.
 */
public class ClipHeaderImageActivity extends Activity {

    private static final int AVATAR_SIZE = 300;
    /** Pictures are decoded at most about this many pixels on a side. */
    private static final int MAX_DECODE_SIZE = 1024;

    /**
     * Non-null whenever onClip can run, because onCreate returns before wiring the buttons if
     * decoding failed.
     */
    private Bitmap picture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_activity_clip_header);
        picture = decode(getIntent().getData());
        if (picture == null) {
            finish();
            return;
        }
        ((ImageView) findViewById(R.id.iv_clip_image)).setImageBitmap(picture);
        findViewById(R.id.tv_clip_cancel).setOnClickListener(v -> finish());
        findViewById(R.id.tv_clip_ok).setOnClickListener(this::onClip);
    }

    private void onClip(View view) {
        // Example: a 1000x750 picture gives side 750 and a crop starting at x 125, y 0, which is
        // then scaled to 300x300.
        int side = Math.min(picture.getWidth(), picture.getHeight());
        Bitmap square = Bitmap.createBitmap(picture, (picture.getWidth() - side) / 2,
                (picture.getHeight() - side) / 2, side, side);
        Bitmap avatar = Bitmap.createScaledBitmap(square, AVATAR_SIZE, AVATAR_SIZE, true);
        // The timestamp gives each crop its own file name; the internal cache is used when there
        // is no external cache directory.
        File file = new File(getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir(),
                "header_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            avatar.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            finish();
            return;
        }
        setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        finish();
    }

    private Bitmap decode(Uri uri) {
        if (uri == null) {
            return null;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // The first pass reads only the size and uses up its stream, so the second pass opens
            // the Uri again.
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            options.inSampleSize = 1;
            // Doubles the sample size until the longer side fits: 4000x3000 goes 4000, 2000, 1000
            // and ends at 4, for about 1000x750. If the bounds pass failed, outWidth is -1 and the
            // loop ends at 1.
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_DECODE_SIZE) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (IOException | SecurityException e) {
            return null;
        }
    }
}
