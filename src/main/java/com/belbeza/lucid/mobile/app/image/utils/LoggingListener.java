/*
 * Logs the outcome of a Glide image request. A failure is logged as an error together with its
 * exception, and a success as a debug line; both name the request's model. Each callback returns
 * false, so Glide still handles the target as it normally would.
 */
package com.belbeza.lucid.mobile.app.image.utils;

import com.belbeza.lucid.mobile.core.utils.L;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * Logs the outcome of a Glide request and lets Glide go on as usual.
 */
public class LoggingListener<T, R> implements RequestListener<T, R> {

    private final String logTag;

    public LoggingListener(String logTag) {
        this.logTag = logTag;
    }

    @Override
    public boolean onException(Exception e, T model, Target<R> target, boolean isFirstResource) {
        // The model is joined into the message by string concatenation, so a null model is logged
        // as "null".
        L.e(logTag, "image load failed: " + model, e);
        return false;
    }

    @Override
    public boolean onResourceReady(R resource, T model, Target<R> target,
                                   boolean isFromMemoryCache, boolean isFirstResource) {
        L.d(logTag, "image loaded: " + model);
        return false;
    }
}
