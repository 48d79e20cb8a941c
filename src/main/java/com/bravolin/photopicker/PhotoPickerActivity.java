/*
 * onCreate reads the builder's extras and restores the selection and camera file, then either
 * starts the camera at once or builds the grid. loadImages fills folders from MediaStore, and
 * showFolder copies one folder into shown, which GridAdapter draws after the camera cell. Taps
 * reach toggle either directly or through a preview, and toggle changes selected. The done button,
 * a single-photo tap and a camera shot all end in returnPhotos, which crops a lone photo before
 * setting the result. With OPEN_CAMERA no layout is set, so only the camera path runs.
 */
package com.bravolin.photopicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravolin.photopicker.adapter.PhotoDialogAdapter;
import com.bravolin.photopicker.utils.FileUtils;
import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The picker PhotoPicker starts: a grid of the device's images (MediaStore), by folder, with an
 * optional camera cell; or, with OPEN_CAMERA, straight to the camera. Results go back as
 * PhotoPicker describes.
 */
public class PhotoPickerActivity extends BaseActivity {
    /**
     * Request code of the camera intent this activity starts; it is separate from PhotoPicker's
     * codes, which belong to this activity's caller.
     */
    private static final int TAKE_PHOTO = 1;
    private int maxCount;
    private boolean showCamera, previewEnabled, openCamera, crop;
    private int cropX, cropY;
    /** Path of each image, by folder name; the first key is "all photos". */
    private final Map<String, List<String>> folders = new LinkedHashMap<>();
    /**
     * The paths of the folder on screen; the grid reads only this list.
     */
    private final List<String> shown = new ArrayList<>();
    /**
     * The chosen paths in the order they were chosen; saved across recreation and never larger
     * than maxCount.
     */
    private final ArrayList<String> selected = new ArrayList<>();
    /**
     * Where the camera writes the shot; saved with the state so the result can still be found if
     * the activity is recreated while the camera runs.
     */
    private File cameraFile;
    private GridView gv_photos;
    private TextView tv_folder, tv_done;
    private GridAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        // A missing extra gives 9; 0 or a negative count gives 1.
        maxCount = Math.max(1, in.getIntExtra(PhotoPicker.EXTRA_MAX_COUNT, 9));
        showCamera = in.getBooleanExtra(PhotoPicker.EXTRA_SHOW_CAMERA, true);
        previewEnabled = in.getBooleanExtra(PhotoPicker.EXTRA_PREVIEW_ENABLED, true);
        openCamera = in.getBooleanExtra(PhotoPicker.EXTRA_OPEN_CAMERA, false);
        crop = in.getBooleanExtra(PhotoPicker.EXTRA_CROP, false);
        cropX = in.getIntExtra(PhotoPicker.EXTRA_CROP_X, 1);
        cropY = in.getIntExtra(PhotoPicker.EXTRA_CROP_Y, 1);
        // The saved selection wins over the intent's, so taps made after launch survive a
        // rotation.
        if (savedInstanceState != null && savedInstanceState.getStringArrayList("selected") != null) {
            selected.addAll(savedInstanceState.getStringArrayList("selected"));
        } else if (in.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS) != null) {
            selected.addAll(in.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS));
        }
        if (savedInstanceState != null && savedInstanceState.getString("cameraFile") != null) {
            cameraFile = new File(savedInstanceState.getString("cameraFile"));
        }
        if (openCamera) {
            // On recreation the camera is already running and its result will still arrive, so it
            // is not started again.
            if (savedInstanceState == null) {
                takePhoto();
            }
            return;
        }
        setContentView(R.layout.activity_photo_picker);
        gv_photos = findViewById(R.id.gv_photos);
        tv_folder = findViewById(R.id.tv_folder);
        tv_done = findViewById(R.id.tv_done);
        adapter = new GridAdapter();
        gv_photos.setAdapter(adapter);
        tv_folder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseFolder();
            }
        });
        tv_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty selection does nothing; updateDone also disables the button then.
                if (!selected.isEmpty()) {
                    returnPhotos(new ArrayList<>(selected));
                }
            }
        });
        loadImages();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList("selected", selected);
        if (cameraFile != null) {
            outState.putString("cameraFile", cameraFile.getAbsolutePath());
        }
    }

    /** Reads every image of the device, newest first, and groups the paths by folder. */
    private void loadImages() {
        // Cleared first so loading again does not repeat paths.
        folders.clear();
        List<String> all = new ArrayList<>();
        // LinkedHashMap keeps insertion order, so "all photos" stays first in the folder dialog.
        folders.put(getString(R.string.picker_all_photos), all);
        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (c != null) {
            while (c.moveToNext()) {
                String path = c.getString(0);
                // Rows that FileUtils.fileIsExists rejects go into neither "all photos" nor their
                // folder.
                if (!FileUtils.fileIsExists(path)) {
                    continue;
                }
                // Images with no folder name are grouped under "".
                String bucket = c.getString(1) == null ? "" : c.getString(1);
                all.add(path);
                if (!folders.containsKey(bucket)) {
                    folders.put(bucket, new ArrayList<String>());
                }
                folders.get(bucket).add(path);
            }
            c.close();
        }
        showFolder(getString(R.string.picker_all_photos));
    }

    private void showFolder(String name) {
        shown.clear();
        // name must be a key of folders, as the dialog's names and the all-photos title are.
        shown.addAll(folders.get(name));
        tv_folder.setText(name);
        updateDone();
        adapter.notifyDataSetChanged();
    }

    private void chooseFolder() {
        // A snapshot in key order, so the dialog's which index maps back to the right name.
        final ArrayList<String> names = new ArrayList<>(folders.keySet());
        new AlertDialog.Builder(this)
                .setAdapter(new PhotoDialogAdapter(this, names), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showFolder(names.get(which));
                    }
                }).show();
    }

    private void updateDone() {
        // Example: two chosen of nine shows the done text followed by " (2/9)".
        tv_done.setText(getString(R.string.picker_done) + " (" + selected.size() + "/" + maxCount + ")");
        tv_done.setEnabled(!selected.isEmpty());
    }

    private void toggle(String path) {
        // remove gives true when the path was already chosen, so a second tap unchooses it.
        if (selected.remove(path)) {
            updateDone();
            adapter.notifyDataSetChanged();
            return;
        }
        // With a limit of one there is nothing to collect, so the tap returns the photo at once.
        if (maxCount == 1) {
            // one photo: the tap is the choice
            returnPhotos(new ArrayList<>(java.util.Collections.singletonList(path)));
            return;
        }
        // At the limit the path is not added and only the toast shows.
        if (selected.size() >= maxCount) {
            Toast.makeText(this, getString(R.string.picker_over_count, maxCount), Toast.LENGTH_SHORT).show();
            return;
        }
        selected.add(path);
        updateDone();
        adapter.notifyDataSetChanged();
    }

    private void preview(final String path) {
        final Dialog dialog = new Dialog(this);
        ImageView image = new ImageView(this);
        image.setAdjustViewBounds(true);
        Glide.with(this).load(new File(path)).into(image);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Tapping the preview dismisses it and then acts like a tap on the check mark.
                toggle(path);
            }
        });
        dialog.setContentView(image);
        dialog.show();
    }

    private void takePhoto() {
        File dir = getExternalFilesDir("Pictures");
        if (dir == null) {
            // Used when external files are not available.
            dir = new File(getCacheDir(), "Pictures");
        }
        dir.mkdirs();
        cameraFile = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        // getUriForFile throws unless a FileProvider with this authority covers the directory.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".photopicker.fileprovider", cameraFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // The camera app writes through the content URI, so it needs these grants.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivityForResult(intent, TAKE_PHOTO);
        } catch (android.content.ActivityNotFoundException e) {
            Toast.makeText(this, R.string.picker_no_camera, Toast.LENGTH_SHORT).show();
            // In camera-only mode there is no grid to fall back on, so the screen closes.
            if (openCamera) {
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the camera's own result is handled here.
        if (requestCode != TAKE_PHOTO) {
            return;
        }
        if (resultCode == RESULT_OK && cameraFile != null && FileUtils.fileIsExists(cameraFile.getAbsolutePath())) {
            // The shot is cropped here when crop is on.
            String path = cropped(cameraFile.getAbsolutePath());
            if (openCamera) {
                setResult(RESULT_OK, new Intent().putExtra(PhotoPicker.KEY_CAMERA_PATH, path));
                finish();
            } else {
                // In grid mode the shot joins the current selection, and everything returns at
                // once.
                ArrayList<String> photos = new ArrayList<>(selected);
                photos.add(path);
                returnPhotos(photos);
            }
        } else if (openCamera) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private void returnPhotos(ArrayList<String> photos) {
        // Only a lone photo is cropped; two or more return as they are.
        if (photos.size() == 1) {
            photos.set(0, cropped(photos.get(0)));
        }
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS, photos));
        finish();
    }

    /**
     * With crop on, the centre of the photo cut to cropX:cropY, written as a new JPEG in the
     * cache; the original path when crop is off or the photo can't be read.
     */
    private String cropped(String path) {
        // Crop off, or a ratio part of 0 or less, leaves the path as it is.
        if (!crop || cropX <= 0 || cropY <= 0) {
            return path;
        }
        Bitmap source = BitmapFactory.decodeFile(path);
        if (source == null) {
            return path;
        }
        int w = source.getWidth(), h = source.getHeight();
        // Tries the full width first, then fits the height; example: 4000x3000 at 1:1 gives ch
        // 4000, above 3000, so the cut is 3000x3000 from x 500, y 0; at 16:9 it is 4000x2250 from
        // y 375.
        int cw = w, ch = w * cropY / cropX;
        if (ch > h) {
            ch = h;
            cw = h * cropX / cropY;
        }
        Bitmap out = Bitmap.createBitmap(source, (w - cw) / 2, (h - ch) / 2, cw, ch);
        // A new file each time, named by the current time.
        File file = new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream stream = new FileOutputStream(file)) {
            out.compress(Bitmap.CompressFormat.JPEG, 90, stream);
            return file.getAbsolutePath();
        } catch (IOException e) {
            // If writing fails, the uncropped path is returned.
            return path;
        }
    }

    /** The grid: the camera cell first (when shown), then the folder's photos. */
    private class GridAdapter extends BaseAdapter {
        /**
         * The camera cell shifts every photo by one position.
         */
        private int offset() {
            return showCamera ? 1 : 0;
        }

        @Override
        public int getCount() {
            return shown.size() + offset();
        }

        @Override
        public Object getItem(int position) {
            // null marks the camera cell, which getView checks for.
            return position < offset() ? null : shown.get(position - offset());
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A reused view gets all its listeners and images set again below.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_photo_picker, parent, false);
            }
            ImageView photo = convertView.findViewById(R.id.iv_photo);
            ImageView check = convertView.findViewById(R.id.iv_selected);
            final String path = (String) getItem(position);
            if (path == null) {
                photo.setImageResource(R.drawable.__picker_camera);
                check.setVisibility(View.GONE);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Blocked at the limit, since the shot would be added to a full selection.
                        if (selected.size() >= maxCount) {
                            Toast.makeText(PhotoPickerActivity.this, getString(R.string.picker_over_count, maxCount), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        takePhoto();
                    }
                });
                return convertView;
            }
            Glide.with(PhotoPickerActivity.this).load(new File(path)).into(photo);
            // With a limit of one the check mark is hidden, because a tap already returns the
            // photo.
            check.setVisibility(maxCount > 1 ? View.VISIBLE : View.GONE);
            check.setSelected(selected.contains(path));
            check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle(path);
                }
            });
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With preview on, a tap on the cell opens the preview, while the check mark
                    // toggles directly.
                    if (previewEnabled) {
                        preview(path);
                    } else {
                        toggle(path);
                    }
                }
            });
            return convertView;
        }
    }
}
