/*
 * Glide request manager that hands out CustomRequestBuilder instances and stores options as
 * CustomRequestOptions. as() is the one place builders are created. In Glide, the superclass asX,
 * load and download methods all build through as(), so the casts in the overrides hold.
 * setRequestOptions wraps any plain RequestOptions in the custom type before storing it, so later
 * option chaining stays on that type. The remaining overrides only narrow return types so callers
 * can chain without casting.
 */
package glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.net.URL;

public class CustomRequestManager extends RequestManager {
    @Override
    protected void setRequestOptions(@NonNull RequestOptions toSet) {
        // Options already of the custom type are stored as they are. Any other options are copied
        // into a fresh CustomRequestOptions through apply, so whatever reaches the superclass here
        // has the custom type.
        if (toSet instanceof CustomRequestOptions) {
            super.setRequestOptions(toSet);
        } else {
            super.setRequestOptions(new CustomRequestOptions().apply(toSet));
        }
    }

    public CustomRequestManager(@NonNull Glide glide, @NonNull Lifecycle lifecycle, @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
        super(glide, lifecycle, treeNode, context);

    }

    @Override
    @NonNull
    public CustomRequestManager addDefaultRequestListener(RequestListener<Object> requestListener) {
        // The superclass returns this, so the cast narrows the type without changing the object.
        return (CustomRequestManager)super.addDefaultRequestListener(requestListener);
    }

    @Override
    @NonNull
    public synchronized CustomRequestManager applyDefaultRequestOptions(@NonNull RequestOptions requestOptions) {
        return (CustomRequestManager)super.applyDefaultRequestOptions(requestOptions);
    }

    @Override
    @CheckResult
    @NonNull
    public <ResourceType> CustomRequestBuilder<ResourceType> as(@NonNull Class<ResourceType> resourceClass) {
        // Every typed builder from this manager starts here, with the manager's glide and context
        // fields passed through.
        return new CustomRequestBuilder<>(this.glide, this, resourceClass, this.context);
    }

    @Override
    @CheckResult
    @NonNull
    public CustomRequestBuilder<Bitmap> asBitmap() {
        // The superclass builds this through as(Bitmap.class) and then applies bitmap options, so
        // the object is the builder created above.
        return (CustomRequestBuilder)super.asBitmap();
    }

    @Override
    @CheckResult
    @NonNull
    public CustomRequestBuilder<Drawable> asDrawable() {
        return (CustomRequestBuilder)super.asDrawable();
    }

    @Override
    @CheckResult
    @NonNull
    public CustomRequestBuilder<File> asFile() {
        return (CustomRequestBuilder)super.asFile();
    }

    @Override
    @CheckResult
    @NonNull
    public CustomRequestBuilder<GifDrawable> asGif() {
        return (CustomRequestBuilder)super.asGif();
    }

    @Override
    @CheckResult
    @NonNull
    public CustomRequestBuilder<File> download(@Nullable Object model) {
        // The download variants build File builders through the same as() path, which is why the
        // cast is valid.
        return (CustomRequestBuilder)super.download(model);
    }

    @Override
    @CheckResult
    @NonNull
    public CustomRequestBuilder<File> downloadOnly() {
        return (CustomRequestBuilder)super.downloadOnly();
    }

    @Override
    @CheckResult
    @NonNull
    public CustomRequestBuilder<Drawable> load(@Nullable Bitmap bitmap) {
        return (CustomRequestBuilder)super.load(bitmap);
    }

    @Override
    @CheckResult
    @NonNull
    public CustomRequestBuilder<Drawable> load(@Nullable Drawable drawable) {
        return (CustomRequestBuilder)super.load(drawable);
    }

    @Override
    @CheckResult
    @NonNull
    public CustomRequestBuilder<Drawable> load(@Nullable Uri uri) {
        return (CustomRequestBuilder)super.load(uri);
    }

    @Override
    @CheckResult
    @NonNull
    public CustomRequestBuilder<Drawable> load(@Nullable File file) {
        return (CustomRequestBuilder)super.load(file);
    }

    @Override
    @CheckResult
    @NonNull
    public CustomRequestBuilder<Drawable> load(@Nullable @DrawableRes @RawRes Integer resourceId) {
        return (CustomRequestBuilder)super.load(resourceId);
    }

    @Override
    @CheckResult
    @NonNull
    public CustomRequestBuilder<Drawable> load(@Nullable Object model) {
        // The load overloads all start from asDrawable in the superclass, which is why each
        // returns a Drawable builder.
        return (CustomRequestBuilder)super.load(model);
    }

    @Override
    @CheckResult
    @NonNull
    public CustomRequestBuilder<Drawable> load(@Nullable String string) {
        return (CustomRequestBuilder)super.load(string);
    }

    @Override
    @CheckResult
    @Deprecated
    public CustomRequestBuilder<Drawable> load(@Nullable URL url) {
        return (CustomRequestBuilder)super.load(url);
    }

    @Override
    @CheckResult
    @NonNull
    public CustomRequestBuilder<Drawable> load(@Nullable byte[] model) {
        return (CustomRequestBuilder)super.load(model);
    }

    @Override
    @NonNull
    public synchronized CustomRequestManager setDefaultRequestOptions(@NonNull RequestOptions requestOptions) {
        // Kept synchronized like the superclass, so replacing the default options does not
        // interleave with other option changes.
        return (CustomRequestManager)super.setDefaultRequestOptions(requestOptions);
    }
}
