/*
 * Loads images into ImageView widgets through Glide in plain, circle-cropped and GIF forms, and
 * shrinks image files with Compressor. Each overload forwards to one of three full methods, where
 * a resource id of 0 means no placeholder or no error image, and the full methods pick one of four
 * request chains by which ids are non-zero. Plain and circle loads share centre crop, high
 * priority, full disk caching and no animation, built fresh by the two private option factories;
 * GIF loads set only automatic disk caching. The singleton holds no state.
 */
package com.bravolin.base.library.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.IOException;

public class ImageUtils {

    private static class ImageLoaderHolder {
        static ImageUtils INSTANCE = new ImageUtils();
    }

    public static ImageUtils getInstance() {
        return ImageLoaderHolder.INSTANCE;
    }

    private ImageUtils() {
    }

    public void setImage(Context context, Object imgUrl, ImageView imageView) {
        setImage(context, imgUrl, imageView, 0, 0);
    }

    public void setImage(Context context, Object imgUrl, ImageView imageView, int defaultImage) {
        setImage(context, imgUrl, imageView, defaultImage, 0);
    }

    public void setImageWithError(Context context, Object imgUrl, ImageView imageView, int errorImage) {
        setImage(context, imgUrl, imageView, 0, errorImage);
    }

    public void setImage(Context context, Object imgUrl, ImageView imageView, int defaultImage, int errorImage) {
        // With a non-zero placeholder and an errorImage of 0, the third branch runs and adds only
        // the placeholder, so 0 is never handed to Glide as a resource id.
        if (defaultImage == 0 && errorImage == 0) {
            Glide.with(context).load(imgUrl).apply(getRequestOptions()).into(imageView);
        } else if (defaultImage == 0) {
            Glide.with(context).load(imgUrl).apply(getRequestOptions().error(errorImage)).into(imageView);
        } else if (errorImage == 0) {
            Glide.with(context).load(imgUrl).apply(getRequestOptions().placeholder(defaultImage)).into(imageView);
        } else {
            Glide.with(context).load(imgUrl).apply(getRequestOptions().placeholder(defaultImage).error(errorImage)).into(imageView);
        }
    }

    public void setImageCircle(Context context, Object imgUrl, ImageView imageView) {
        setImageWithCircle(context, imgUrl, imageView, 0, 0);
    }

    public void setImageCircle(Context context, Object imgUrl, ImageView imageView, int defaultImage) {
        setImageWithCircle(context, imgUrl, imageView, defaultImage, 0);
    }

    public void setImageWithErrorCircle(Context context, Object imgUrl, ImageView imageView, int errorImage) {
        setImageWithCircle(context, imgUrl, imageView, 0, errorImage);
    }

    /**
     * Makes the same four-way choice as setImage, but the options add CircleCrop after the centre
     * crop, so the image is cut to a circle.
     */
    public void setImageWithCircle(Context context, Object imgUrl, ImageView imageView, int defaultImage, int errorImage) {
        if (defaultImage == 0 && errorImage == 0) {
            Glide.with(context).load(imgUrl).apply(getRequestOptionsCircle()).into(imageView);
        } else if (defaultImage == 0) {
            Glide.with(context).load(imgUrl).apply(getRequestOptionsCircle().error(errorImage)).into(imageView);
        } else if (errorImage == 0) {
            Glide.with(context).load(imgUrl).apply(getRequestOptionsCircle().placeholder(defaultImage)).into(imageView);
        } else {
            Glide.with(context).load(imgUrl).apply(getRequestOptionsCircle().placeholder(defaultImage).error(errorImage)).into(imageView);
        }
    }

    public void setGifImage(Context context, Object imgUrl, ImageView imageView) {
        setGifImage(context, imgUrl, imageView, 0);
    }

    public void setGifImageWithError(Context context, Object imgUrl, ImageView imageView, int errorImage) {
        setGifImage(context, imgUrl, imageView, errorImage);
    }

    public void setGifImage(Context context, Object imgUrl, ImageView imageView, int errorImage) {
        if (errorImage == 0) {
            // asGif makes Glide decode the source as an animated GIF; no crop or placeholder is
            // applied, and errorImage is added only when it is non-zero.
            Glide.with(context).asGif().load(imgUrl).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)).into(imageView);
        } else {
            Glide.with(context).asGif().load(imgUrl).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).error(errorImage)).into(imageView);
        }
    }

    private static RequestOptions getRequestOptions() {
        // A new RequestOptions is built on every call, so the placeholder or error image one
        // caller adds never carries over to another load.
        RequestOptions options = new RequestOptions();
        return options.centerCrop()
                .priority(Priority.HIGH)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                //关闭glide加载图片的动画
                .dontAnimate();
    }

    private static RequestOptions getRequestOptionsCircle() {
        RequestOptions options = new RequestOptions();
        return options.centerCrop()
                .priority(Priority.HIGH)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .transform(new CircleCrop())
                .dontAnimate();
    }

    /**
     * Scales the file at path down to fit within width by heigth and returns the new file's
     * absolute path; an IOException is printed and returns null instead of being thrown.
     */
    public String revitionImageSize(Context applicationContext, String path, int width, int heigth) throws IOException {
        String PATH = null;
        File file = null;
        try {
            file = new Compressor(applicationContext).setMaxWidth(width).setMaxHeight(heigth).compressToFile(new File(path));
            PATH = file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return PATH;
    }

}
