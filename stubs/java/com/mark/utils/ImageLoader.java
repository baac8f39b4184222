/*
 * Stand-in for the image picker's ImageLoader (com.mark.utils), which no registry serves. Decodes image
 * files on a pool of threadCount threads, sampled down to about the view's width, keeps them in a memory
 * cache and sets them on the main thread unless the view has since asked for another path.
 * Type.LIFO serves the newest request first, FIFO the oldest.
 */
package com.mark.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.LinkedList;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {

	public enum Type {
		FIFO, LIFO
	}

	private static ImageLoader instance;
	private final ExecutorService pool;
	private final Type type;
	private final LinkedList<Runnable> tasks = new LinkedList<Runnable>();
	private final Map<ImageView, String> wanted = new WeakHashMap<ImageView, String>();
	private final Handler main = new Handler(Looper.getMainLooper());
	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	private ImageLoader(int threadCount, Type type) {
		pool = Executors.newFixedThreadPool(threadCount);
		this.type = type;
	}

	public static synchronized ImageLoader getInstance(int threadCount, Type type) {
		if (instance == null)
			instance = new ImageLoader(threadCount, type);
		return instance;
	}

	/** Call on the main thread. */
	public void loadImage(final String path, final ImageView view) {
		wanted.put(view, path);
		Bitmap cached = cache.get(path);
		if (cached != null) {
			view.setImageBitmap(cached);
			return;
		}
		final int size = view.getWidth() > 0 ? view.getWidth()
				: view.getResources().getDisplayMetrics().widthPixels / 3;
		synchronized (tasks) {
			tasks.add(new Runnable() {
				@Override
				public void run() {
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(path, opts);
					opts.inSampleSize = Math.max(1, Math.max(opts.outWidth, opts.outHeight) / size);
					opts.inJustDecodeBounds = false;
					final Bitmap bm = BitmapFactory.decodeFile(path, opts);
					if (bm == null)
						return;
					cache.put(path, bm);
					main.post(new Runnable() {
						@Override
						public void run() {
							if (path.equals(wanted.get(view)))
								view.setImageBitmap(bm);
						}
					});
				}
			});
		}
		pool.execute(new Runnable() {
			@Override
			public void run() {
				Runnable task;
				synchronized (tasks) {
					task = type == Type.LIFO ? tasks.removeLast() : tasks.removeFirst();
				}
				task.run();
			}
		});
	}
}
