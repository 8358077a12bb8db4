package com.evlavia.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Started by SystemUtils.TakePhoto with the extras "type" and "filePath": type "camera" takes a
 * picture with the camera, any other type picks one from the album. The picture is written to
 * filePath, and the activity finishes, also when the user cancels.
 */
public class WebViewActivity extends Activity {
    static String Tag = "Unity LUA WebViewActivity";
    private static final int REQUEST_PHOTO = 2001;

    private String filePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        filePath = getIntent().getStringExtra("filePath");
        Intent intent;
        if ("camera".equals(getIntent().getStringExtra("type"))) {
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        } else {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        startActivityForResult(intent, REQUEST_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PHOTO && resultCode == RESULT_OK && data != null) {
            try (OutputStream out = new FileOutputStream(filePath)) {
                if (data.getData() != null) {
                    // 相册: copy the picked picture as it is
                    try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            out.write(buffer, 0, n);
                        }
                    }
                } else {
                    // 相机: without an output uri the camera hands back the picture as "data"
                    Bitmap photo = (Bitmap) data.getExtras().get("data");
                    photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
                }
                Log.i(Tag, "photo saved to " + filePath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        finish();
    }
}
