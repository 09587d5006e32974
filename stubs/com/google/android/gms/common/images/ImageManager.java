/*
 * Stand-in for the old Play Games services' ImageManager: loadImage decodes the image at the
 * given address (content:, file: or android.resource: Uri) and hands it to the listener on the
 * main thread, as a BitmapDrawable, or null when it cannot be read or decoded.
 */
package com.google.android.gms.common.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;

public final class ImageManager {
	private final Context context;
	private final Handler main = new Handler(Looper.getMainLooper());

	private ImageManager(Context context) {
		this.context = context;
	}

	public static ImageManager create(Context context) {
		return new ImageManager(context);
	}

	public void loadImage(final OnImageLoadedListener listener, final Uri uri) {
		main.post(() -> listener.onImageLoaded(uri, decode(uri)));
	}

	private Drawable decode(Uri uri) {
		try (InputStream in = context.getContentResolver().openInputStream(uri)) {
			Bitmap bitmap = in == null ? null : BitmapFactory.decodeStream(in);
			return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
		} catch (IOException | SecurityException e) {
			return null;
		}
	}

	public interface OnImageLoadedListener {
		void onImageLoaded(Uri uri, Drawable drawable);
	}
}
