/*
 * Swaps Glide's loader for GlideUrl models with one that rewrites each url through
 * APIServices.serverUrl and then delegates to Glide's own HttpGlideUrlLoader. Fetching and
 * decoding stay Glide's; only the address changes.
 */
package com.selmerix.tiptop.constant;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.load.model.stream.HttpGlideUrlLoader;
import com.bumptech.glide.module.GlideModule;

import java.io.InputStream;

/**
 * Glide's network loads follow the same server setting as the requests: each picture url goes
 * through {@link APIServices#serverUrl(String)} before it is fetched. Registered in the manifest.
 */
public class ServerGlideModule implements GlideModule {

    /**
     * Left empty, so Glide's default builder settings apply.
     */
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        // replace drops every loader already registered for GlideUrl to InputStream, so this
        // factory is the only one Glide asks for those models.
        registry.replace(GlideUrl.class, InputStream.class, new ModelLoaderFactory<GlideUrl, InputStream>() {
            @Override
            public ModelLoader<GlideUrl, InputStream> build(MultiModelLoaderFactory multiFactory) {
                // One stock HTTP loader per build call, reused by every load the returned loader
                // serves.
                final HttpGlideUrlLoader http = new HttpGlideUrlLoader();
                return new ModelLoader<GlideUrl, InputStream>() {
                    @Override
                    public LoadData<InputStream> buildLoadData(GlideUrl url, int width, int height, Options options) {
                        // The incoming url is turned back into a string, rewritten, and wrapped in
                        // a fresh GlideUrl before the stock loader builds the fetch.
                        return http.buildLoadData(new GlideUrl(APIServices.serverUrl(url.toStringUrl())), width, height, options);
                    }

                    @Override
                    public boolean handles(GlideUrl url) {
                        // true: every GlideUrl, whatever its host, gets rewritten.
                        return true;
                    }
                };
            }

            @Override
            public void teardown() {
            }
        });
    }
}
