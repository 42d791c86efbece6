/*
 * Runs one round trip for an image. onCreate keeps the request's extras in fields and starts the
 * camera or the gallery for a result. onActivityResult turns the returned image into a square JPEG
 * file and hands its path to BosController. The activity calls finish after any result, including
 * a cancel, so the caller gets control back whatever happened.
 */
package com.velvato.game;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Started by GameActivity.TakePhoto. Type "camera" takes a photo, any other type picks an image;
 * the result is scaled to size x size, saved as path/roleID.jpg at the given JPEG quality and
 * uploaded under the key roleID.
 */
public class TakePhotoActivity extends Activity {
    private static final int REQUEST_IMAGE = 1;
    private String type;
    private String roleID;
    private String path;
    private int size;
    private int quality;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent extras = getIntent();
        type = extras.getStringExtra("type");
        roleID = extras.getStringExtra("roleID");
        path = extras.getStringExtra("path");
        // size and quality are 0 when the extras are absent; both are used as given, with no
        // clamping.
        size = extras.getIntExtra("size", 0);
        quality = extras.getIntExtra("quality", 0);

        Intent intent;
        if ("camera".equals(type)) {
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        } else {
            intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        }
        startActivityForResult(intent, REQUEST_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this request's OK result with data is processed; a cancel or missing data goes
        // straight to finish.
        if (requestCode == REQUEST_IMAGE && resultCode == RESULT_OK && data != null) {
            try {
                Bitmap bitmap;
                if ("camera".equals(type)) {
                    // No output file is given to the camera, so the result carries only a small
                    // thumbnail Bitmap in the "data" extra.
                    bitmap = (Bitmap) data.getExtras().get("data");
                } else {
                    InputStream is = getContentResolver().openInputStream(data.getData());
                    bitmap = BitmapFactory.decodeStream(is);
                    is.close();
                }
                // Scaling to size x size ignores the aspect ratio. Example: a 40x20 image with
                // size 16 becomes 16x16, stretched.
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, size, size, true);
                File file = new File(path, roleID + ".jpg");
                FileOutputStream fos = new FileOutputStream(file);
                // quality goes straight to compress as the JPEG quality, 0 to 100.
                scaled.compress(Bitmap.CompressFormat.JPEG, quality, fos);
                fos.close();
                // The upload starts only after the file is fully written and closed.
                BosController.Instance.UploadImage(roleID, file.getPath());
            } catch (IOException e) {
                // An IO failure is only logged: nothing is uploaded, and the activity still
                // finishes.
                Log.e(GameConfig.GAME_TAG, "TakePhoto:" + e.getMessage());
            }
        }
        finish();
    }
}
