package com.telreza.econnect.view.barcode;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads the SIM's barcode from a picture taken by the device's camera app. The code's text is the
 * MSISDN and the serial separated by a comma; they are returned with RESULT_OK as the "msisdn"
 * and "serial" extras. A cancelled camera or a picture with no readable code gives
 * RESULT_CANCELED.
 */
public class BarcodeCaptureActivity extends AppCompatActivity {

    private static final int RC_IMAGE_CAPTURE = 9002;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only on the first creation: a screen recreated while the camera app is open gets the
        // picture through onActivityResult without asking again.
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), RC_IMAGE_CAPTURE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode != RC_IMAGE_CAPTURE) {
            return;
        }

        // Without EXTRA_OUTPUT the camera app returns a small thumbnail in the "data" extra.
        Bitmap bitmap = null;
        if (resultCode == RESULT_OK && data != null && data.getExtras() != null) {
            bitmap = (Bitmap) data.getExtras().get("data");
        }

        String text = (bitmap != null) ? decode(bitmap) : null;
        String[] values = (text != null) ? text.split(",", 2) : null;

        if (values == null || values.length != 2) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        Intent result = new Intent();
        result.putExtra("msisdn", values[0].trim());
        result.putExtra("serial", values[1].trim());
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * The text of the code found in the picture, or null when there is none.
     */
    private String decode(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        Map<DecodeHintType, Object> hints = new HashMap<>();
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);

        try {
            return new MultiFormatReader().decode(image, hints).getText();
        } catch (NotFoundException e) {
            return null;
        }
    }
}
