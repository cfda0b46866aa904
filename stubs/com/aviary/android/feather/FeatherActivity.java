/*
 * Plain stand-in for the Aviary photo editor's FeatherActivity (an editor SDK no registry serves):
 * it applies no effect, only writes the input picture (the intent's data) as a JPEG at the "output"
 * Uri with "output-quality" and returns RESULT_OK; a picture it can't read gives RESULT_CANCELED.
 */
package com.aviary.android.feather;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.FileOutputStream;

public class FeatherActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri output = getIntent().getParcelableExtra("output");
        Bitmap picture = BitmapFactory.decodeFile(getIntent().getData().getPath());
        setResult(RESULT_CANCELED);
        if (picture != null && output != null) {
            try (FileOutputStream out = new FileOutputStream(output.getPath())) {
                if (picture.compress(Bitmap.CompressFormat.JPEG, getIntent().getIntExtra("output-quality", 90), out))
                    setResult(RESULT_OK);
            } catch (Exception e) {
                setResult(RESULT_CANCELED);
            }
        }
        finish();
    }
}
