/*
 * Robolectric application that first runs the app's normal startup. It then reinitializes Fresco
 * with native code disabled and with a GIF decoder that keeps only the first frame, and finally
 * registers Picasso's content provider by hand.
 */
package com.bradavik;

import android.graphics.BitmapFactory;

import com.bradavik.animeamino.AnimeAminoApp;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imageformat.DefaultImageFormats;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.decoder.ImageDecoder;
import com.facebook.imagepipeline.decoder.ImageDecoderConfig;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;
import com.facebook.imagepipeline.image.ImmutableQualityInfo;
import com.facebook.soloader.SoLoader;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;

/**
 * The app as Robolectric hosts it: Fresco without its native code, GIFs decoded to their first
 * frame, and Picasso's provider started (Robolectric starts no providers).
 */
public class TestApp extends AnimeAminoApp {

    @Override
    public void onCreate() {
        // Set before super.onCreate so that SoLoader is already in test mode when the base app's
        // startup runs.
        SoLoader.setInTestMode();
        super.onCreate();
        // Decodes the encoded bytes with BitmapFactory, which reads only the first GIF frame. The
        // bitmap is recycled when the image is released and is marked full quality with no
        // rotation.
        ImageDecoder firstFrame = (encoded, length, quality, options) -> new CloseableStaticBitmap(
                BitmapFactory.decodeStream(encoded.getInputStream()),
                bitmap -> bitmap.recycle(), ImmutableQualityInfo.FULL_QUALITY, 0);
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
                .setImageDecoderConfig(ImageDecoderConfig.newBuilder()
                        .overrideDecoder(DefaultImageFormats.GIF, firstFrame).build())
                .experiment().setNativeCodeDisabled(true).build());
        Robolectric.setupContentProvider(PicassoProvider.class);
    }
}
