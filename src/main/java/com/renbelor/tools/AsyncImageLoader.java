/*
 * Loads bitmaps by URL on a fixed pool of ten threads, keeps them in a soft-reference map keyed by
 * URL, and hands each result to an ImageCallback through a Handler. loadDrawable is the core: it
 * returns a cached bitmap at once, or returns null and starts a download. The portrait, content
 * and emotion helpers build on it and update views either right away or in the callback. One
 * shared instance is used, and each getImageLoader call empties its cache.
 */
package com.renbelor.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.widget.ImageView;

import com.renbelor.R;
import com.renbelor.model.Emotion;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncImageLoader {
    /** Read on the main thread and filled by the pool threads, so every access is synchronized. */
    private Map<String, SoftReference<Bitmap>> imageCache;
    private static AsyncImageLoader imageLoader;
    private Bitmap mBitmap;

    public interface ImageCallback {
        public void imageLoaded(Bitmap imageBitmap, String imageUrl);
    }

    private AsyncImageLoader() {
        imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
    }
    
    /**
     * The first call also creates the Handler, which binds to the calling thread, so that call
     * must come from a thread with a Looper, normally the main one.
     */
    public static AsyncImageLoader getImageLoader(){
        if (imageLoader == null) {
            imageLoader=new AsyncImageLoader();
        }
        imageLoader.clearMem();
        return imageLoader;
    }
    
    /**
     * On a cache miss the bundled portrait is shown as the background while the download runs, and
     * the callback later sets the downloaded bitmap as the image, drawn over it.
     */
    public void loadPortrait(final Context _context,final ImageView mPortraitIv,String strImagUrl){
            Bitmap mPortraitBp = loadDrawable(strImagUrl,new ImageCallback() {
                @Override
                public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
                    if(imageBitmap!=null)
                        mPortraitIv.setImageBitmap(imageBitmap);
                }
            });
            if (mPortraitBp != null) {
                mPortraitIv.setImageBitmap(mPortraitBp);
            } else {
                Drawable d=new BitmapDrawable(BitmapFactory.decodeStream(_context.getResources().openRawResource(R.drawable.portrait_others)));
                mPortraitIv.setBackgroundDrawable(d);
            }
    }
    
    /**
     * The middle-size image is requested only after the thumbnail is shown, either at once from
     * the cache or in the callback, so the click listener is always added after the thumbnail.
     */
    public void loadContentImage(int position,String thumburl,final String thumbMiddleUrl,final ImageView mContentIv){
        final Bitmap contentBp = loadDrawable(thumburl,new ImageCallback() {
            @Override
            public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
                mContentIv.setImageBitmap(imageBitmap);
                loadMiddleImage(thumbMiddleUrl, mContentIv);
            }
        });
        if (contentBp != null) {
            mContentIv.setImageBitmap(contentBp);
            loadMiddleImage(thumbMiddleUrl, mContentIv);
        }
    }
    
    /**
     * Only attaches the click-to-enlarge listener; what the image view shows is left unchanged.
     * A middle-size image that could not be loaded attaches nothing.
     */
    public void loadMiddleImage(String middleUrl,final ImageView mContentIv){
        Bitmap contentMiddleImage = loadDrawable(middleUrl,new ImageCallback() {
            @Override
            public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
                if(imageBitmap!=null)
                    mContentIv.setOnClickListener(CommonUtils.getImageDigListener(imageBitmap, mContentIv.getContext()));
            }
        });
        if(contentMiddleImage!=null)
            mContentIv.setOnClickListener(CommonUtils.getImageDigListener(contentMiddleImage, mContentIv.getContext()));
    }
    
    private void clearMem() {
        imageCache.clear();
    }

    /**
     * At most ten downloads run at once, and further ones wait in the pool's queue.
     */
    private ExecutorService executorService = Executors.newFixedThreadPool(10);
    private final Handler handler = new Handler();

    public Bitmap loadDrawable(final String imageUrl,
            final ImageCallback imageCallback) {
        // A cache entry can hold no bitmap when its soft reference was cleared or the download
        // returned null; both cases fall through and download again.
        if (imageCache.containsKey(imageUrl)) {
            SoftReference<Bitmap> softReference = imageCache.get(imageUrl);
            Bitmap bitmap=softReference.get();
            if (bitmap != null) {
                return bitmap;
            }
        }
        // Pending URLs are not tracked, so two misses for the same URL start two downloads.
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitMap = ImageUtil.getUrlBitMap(imageUrl);
                imageCache.put(imageUrl, new SoftReference<Bitmap>(bitMap));
                // The callback is posted so that code touching views runs on the Handler's thread
                // rather than on a pool thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        imageCallback.imageLoaded(bitMap, imageUrl);
                    }
                });
            }
        });
        return null;
    }

    
    public void loadEmotion(final Emotion e,String strImagUrl) {
        loadDrawable(strImagUrl, new AsyncImageLoader.ImageCallback(){
            public void imageLoaded(Bitmap imageBitmap, String imageUrl){
                if(imageBitmap!=null){
                    e.setPicture(imageBitmap);
                    mBitmap=imageBitmap;
                }
            }
        });
    }
    
   
}
