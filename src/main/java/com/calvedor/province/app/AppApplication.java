/*
 * Sets up the app-wide logging and image loading when the process starts, and holds the two
 * display option sets the adapters pass to ImageLoader. onCreate adds the Android log adapter,
 * then initImageLoader builds the loader's configuration with a disk cache and default options and
 * initialises the shared ImageLoader.
 */
package com.calvedor.province.app;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;

/**
 * Runs before any screen, so every ImageLoader.getInstance() call in the adapters finds the loader
 * already initialised.
 */
public class AppApplication extends Application {

    /**
     * Carousel pictures: a grey box until loaded, or when the address is empty or fails.
     */
    private static final DisplayImageOptions galleryOption = new DisplayImageOptions.Builder()
            .showImageOnLoading(new ColorDrawable(Color.LTGRAY))
            .showImageForEmptyUri(new ColorDrawable(Color.LTGRAY))
            .showImageOnFail(new ColorDrawable(Color.LTGRAY))
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    /**
     * Leader portraits: a light blue-grey box until loaded, or when the address is empty or fails.
     */
    private static final DisplayImageOptions leaderOption = new DisplayImageOptions.Builder()
            .showImageOnLoading(new ColorDrawable(0xFFB0BEC5))
            .showImageForEmptyUri(new ColorDrawable(0xFFB0BEC5))
            .showImageOnFail(new ColorDrawable(0xFFB0BEC5))
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    /**
     * Application.onCreate runs once per process, before any activity is created.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Without an adapter, Logger calls would write nothing; this one sends them to logcat.
        Logger.addLogAdapter(new AndroidLogAdapter());
        initImageLoader(this);
    }

    /**
     * Images are kept on disk in topnews/Cache, the folder Settings measures and clears.
     */
    private void initImageLoader(Context context) {
        // Used when displayImage is called without options: cache in memory and on disk, with no
        // placeholders.
        DisplayImageOptions defaultOption = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        // UnlimitedDiskCache sets no size limit, so files stay until the folder is cleared.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .diskCache(new UnlimitedDiskCache(StorageUtils.getOwnCacheDirectory(context, "topnews/Cache")))
                .defaultDisplayImageOptions(defaultOption)
                .build();
        // Must run before any displayImage call; here it does, since Application.onCreate precedes
        // all screens.
        ImageLoader.getInstance().init(config);
    }

    /**
     * Both option sets decode at RGB_565, two bytes a pixel instead of four and without alpha, and
     * scale exactly to the target view's size.
     */
    public static DisplayImageOptions getGalleryOption() {
        return galleryOption;
    }

    public static DisplayImageOptions getLeaderOption() {
        return leaderOption;
    }
}
