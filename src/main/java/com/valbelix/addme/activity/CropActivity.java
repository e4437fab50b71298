/*
 * Reads the input URI, aspect ratio and maximum size from the UCrop extras. The photo is decoded
 * with a power-of-two sample size, cut to the largest centred region with the requested ratio,
 * then scaled down to fit the maximum size. The result is held in mCropped while it is shown; save
 * writes it to mOutputUri and returns that URI in the result intent. If decoding fails, the screen
 * shows a toast and closes before the image view is filled.
 */
package com.valbelix.addme.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.kevin.crop.UCrop;
import com.valbelix.addfriends.R;
import com.valbelix.addme.util.UIUtil;
import com.valbelix.addme.view.TitleView;
import com.valbelix.lib.utils.CommonUtil;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Target of the UCrop builder: shows the source photo centre-cropped to the requested aspect
 * ratio and scaled down to the maximum size; "Done" writes it as a JPEG to the output URI and
 * returns RESULT_OK. Back returns RESULT_CANCELED.
 */
public class CropActivity extends BaseActivity {

    private Uri mOutputUri;
    /**
     * save relies on this being non-null, which holds because onCreate finishes whenever crop
     * returns null.
     */
    private Bitmap mCropped;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        TitleView titleView = (TitleView) findViewById(R.id.crop_title);
        titleView.setTitle("Crop");
        Button leftButton = UIUtil.getBackButton(this);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        titleView.setLeftView(leftButton);
        TextView rightButton = UIUtil.getTextButton(this, "Done", R.color.dandelion);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
            }
        });
        titleView.setRightView(rightButton);

        Intent intent = getIntent();
        mOutputUri = intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // Missing ratio or size extras default to 0, which crop treats as no limit.
        mCropped = crop(intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI),
                intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0),
                intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0),
                intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_X, 0),
                intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_Y, 0));
        if (mCropped == null) {
            CommonUtil.showToast(this, "Cannot open this photo.");
            finish();
            return;
        }
        ((ImageView) findViewById(R.id.crop_image)).setImageBitmap(mCropped);
    }

    /**
     * Returns null when the source cannot be decoded. A ratio or size of 0 means no limit.
     */
    private Bitmap crop(Uri source, float ratioX, float ratioY, int maxX, int maxY) {
        if (source == null) {
            return null;
        }
        InputStream in = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass fills only outWidth and outHeight without allocating pixels; the
            // decode consumes the stream, so it is closed and reopened for the real decode.
            options.inJustDecodeBounds = true;
            in = getContentResolver().openInputStream(source);
            BitmapFactory.decodeStream(in, null, options);
            CommonUtil.closeSilently(in);
            // Halve while the halved image still covers the maximum size.
            int sample = 1;
            // Example: a 4000x3000 photo with a 1000x1000 maximum doubles once (2000x1500 still
            // covers it), stops at sample 2 because 750 < 1000, and decodes at 2000x1500.
            while (maxX > 0 && maxY > 0 && options.outWidth / (sample * 2) >= maxX
                    && options.outHeight / (sample * 2) >= maxY) {
                sample *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            in = getContentResolver().openInputStream(source);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            if (bitmap == null) {
                return null;
            }

            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            if (ratioX > 0 && ratioY > 0) {
                // Comparing cross products avoids dividing by the ratio. Example: 2000x1500 with
                // ratio 1:1 has 2000 > 1500, so width becomes 1500.
                if (width * ratioY > height * ratioX) {
                    width = Math.round(height * ratioX / ratioY);
                } else {
                    height = Math.round(width * ratioY / ratioX);
                }
            }
            // The offsets split the leftover width and height evenly, so the crop is centred:
            // 1500x1500 out of 2000x1500 starts at x 250, y 0.
            bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2,
                    (bitmap.getHeight() - height) / 2, width, height);

            float scale = 1f;
            // Continuing the example: 1500 > 1000 gives scale 1000/1500, height 1500 × scale is
            // 1000, not over the limit, so the result is 1000x1000.
            if (maxX > 0 && width > maxX) {
                scale = (float) maxX / width;
            }
            // A replacement scale is smaller than the width-based one, so after this step both the
            // width and the height limits hold.
            if (maxY > 0 && height * scale > maxY) {
                scale = (float) maxY / height;
            }
            if (scale < 1f) {
                // Math.max keeps each side at least one pixel for extreme ratios.
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (width * scale)),
                        Math.max(1, (int) (height * scale)), true);
            }
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Closes the stream of the full decode on every path, including the null returns.
            CommonUtil.closeSilently(in);
        }
    }

    private void save() {
        OutputStream out = null;
        try {
            out = getContentResolver().openOutputStream(mOutputUri);
            // JPEG at quality 90; the stream is closed in finally before setResult, so the file is
            // complete when the result is delivered.
            mCropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtil.showToast(this, "Cannot save the photo.");
            // On failure the screen stays open, so the user can tap Done again or go back.
            return;
        } finally {
            CommonUtil.closeSilently(out);
        }
        Intent data = new Intent();
        // The URI is set both as the intent data and as the UCrop output extra, so callers reading
        // either one find it.
        data.setData(mOutputUri);
        data.putExtra(UCrop.EXTRA_OUTPUT_URI, mOutputUri);
        setResult(RESULT_OK, data);
        finish();
    }
}
