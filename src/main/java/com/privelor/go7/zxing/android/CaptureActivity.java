/*
 * Runs a two-step flow: a tap launches either the camera or a content picker for a result.
 * onActivityResult turns what comes back into a Bitmap and decodes it. It then either finishes
 * with the text or stays open and shows a toast. decode is static and holds no activity state, so
 * it works on any bitmap handed to it.
 */
package com.privelor.go7.zxing.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.privelor.go7.R;

import java.io.InputStream;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * QR code scanner of the device manager: the picture comes from the camera app (ACTION_IMAGE_CAPTURE)
 * or from a picked image, and is decoded with zxing. The text found goes back to the caller as
 * "codedContent" (the device's "name,mac").
 */
public class CaptureActivity extends Activity implements View.OnClickListener {

    /**
     * Request codes that tell onActivityResult which source to read the picture from; they only
     * need to differ from each other.
     */
    static final int REQUEST_CAMERA = 1;
    static final int REQUEST_PICK = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        findViewById(R.id.tv_capture_camera).setOnClickListener(this);
        findViewById(R.id.tv_capture_pick).setOnClickListener(this);
        findViewById(R.id.iv_capture_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_capture_camera) {
            // No output file is given, so the camera returns only a small bitmap, which can limit
            // how small a code it can read.
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
        } else if (id == R.id.tv_capture_pick) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType("image/*");
            startActivityForResult(pick, REQUEST_PICK);
        } else if (id == R.id.iv_capture_back) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera run or pick, or a result with no intent, leaves the screen open
        // without any message.
        if (resultCode != RESULT_OK || data == null) return;
        Bitmap picture = null;
        if (requestCode == REQUEST_CAMERA && data.getExtras() != null) {
            // without EXTRA_OUTPUT the camera app hands back the picture itself under "data"
            picture = (Bitmap) data.getExtras().get("data");
        } else if (requestCode == REQUEST_PICK && data.getData() != null) {
            // The picked image is decoded at full size from its content URI; any failure to open
            // or decode it yields null and ends in the no-code toast.
            picture = load(data.getData());
        }
        // A null picture and an undecodable one share one outcome, the toast below, with the
        // activity left open for another try.
        String text = picture == null ? null : decode(picture);
        if (text == null) {
            Toast.makeText(this, R.string.capture_no_code, Toast.LENGTH_SHORT).show();
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra("codedContent", text));
        finish();
    }

    private Bitmap load(Uri uri) {
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            return in == null ? null : BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }

    /** The QR code's text, or null when the picture holds none. */
    static String decode(Bitmap bitmap) {
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        // One ARGB int per pixel; a 640x480 picture needs 307,200 entries, about 1.2 MB.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // HybridBinarizer sets black and white thresholds per local block, which copes with uneven
        // lighting better than one global cutoff.
        BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        // Byte-mode text is read as UTF-8 when the code itself declares no encoding, so non-ASCII
        // names survive.
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        // NotFoundException means no code was located; other ReaderExceptions, such as checksum or
        // format errors, also map to null, so callers see a single no-code result.
        try {
            return new QRCodeReader().decode(binary, hints).getText();
        } catch (NotFoundException e) {
            return null;
        } catch (ReaderException e) {
            return null;
        }
    }
}
