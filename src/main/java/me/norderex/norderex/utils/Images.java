/*
 * Manages image files under STORAGE_PATH plus /images, and loads images through the Universal
 * Image Loader singleton. loadImage starts a load whose LoadingTask saves the bitmap under the
 * given filename, then reports the outcome by filename to every registered ImageUtilsListener.
 * initPath must run before any method that builds a path, because getPath reads STORAGE_PATH
 * directly. The static helpers read, write, rename and delete these files, return temp files in
 * external storage, and draw a Drawable into a Bitmap.
 */
package me.norderex.norderex.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class Images {

	private static final String IMG_PATH = "/images";
	public static String STORAGE_PATH = null;
	public static final String TEMP_FILENAME = "fb61566d5f4a3157049139047f46e247.jpg";

	private static Images mInstance = null;

	public static Images getInstance() {
		if (mInstance == null) {
			mInstance = new Images();
		}
		return mInstance;
	}

	/**
	 * Every add, remove and notification loop locks this list, so it cannot change while another
	 * thread walks it.
	 */
	private final List<ImageUtilsListener> mListeners = new ArrayList<>();
	private ImageLoader mImageLoader = ImageLoader.getInstance();

	public void addListener(ImageUtilsListener listener) {
        synchronized (mListeners) {
            mListeners.add(listener);
        }
    }

	public void removeListener(ImageUtilsListener listener) {
        synchronized (mListeners) {
            mListeners.remove(listener);
        }
    }

	/**
	 * One instance exists per load. It carries the target filename and whether the camera temp
	 * file must be deleted when the load ends in any way.
	 */
	private class LoadingTask extends SimpleImageLoadingListener {

		private String filename;
		private boolean isCameraImage;

		public LoadingTask(String filename, boolean isCameraImage) {
			this.filename = filename;
			this.isCameraImage = isCameraImage;
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
			// Deletes the temp file, saves, and then recycles the bitmap. Listeners are told only
			// after the write, and completion is reported whatever saveImage returns.
			clear();
			Images.saveImage(bitmap, filename);
			bitmap.recycle();
			synchronized (mListeners) {
                for (ImageUtilsListener listener : mListeners) {
                    listener.onImageDownloadingComplete(filename);
                }
            }
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			clear();
			synchronized (mListeners) {
                for (ImageUtilsListener listener : mListeners) {
                    listener.onImageDownloadingFailed(filename);
                }
            }
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			clear();
			synchronized (mListeners) {
                for (ImageUtilsListener listener : mListeners) {
                    listener.onImageDownloadingCancelled(filename);
                }
            }
		}

		/**
		 * Deletes getTempFile(filename), which is the .jpg in external storage named after the
		 * target. It is not necessarily the File passed to loadImage.
		 */
		private void clear() {
			if (isCameraImage) {
				Images.getTempFile(filename).delete();
			}
		}

	}

	public static void initPath(String path) {
		Images.STORAGE_PATH = path;
	}

	public void loadImage(Uri uri, String filename) {
		LoadingTask imageDownloadingListener = new LoadingTask(filename, false);
		mImageLoader.loadImage(uri.toString(), imageDownloadingListener);
	}

	/**
	 * considerExifParams lets the loader apply the photo's EXIF orientation. The task is marked as
	 * a camera image, so its temp file is deleted afterwards.
	 */
	public void loadImage(File file, String filename) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.considerExifParams(true)
				.build();
		LoadingTask imageDownloadingListener = new LoadingTask(filename, true);
		mImageLoader.loadImage(Uri.fromFile(file).toString(), options, imageDownloadingListener);
	}

	/**
	 * Creates the images folder if needed, then writes JPEG data at quality 70 to
	 * getImgPath(filename). Returns false for a null bitmap or when the write throws.
	 */
	public static boolean saveImage(Bitmap bitmap, String filename) {
		File imgPath = new File(getPath());
		if (!imgPath.exists()) {
			imgPath.mkdirs();
		}
		boolean success = false;
		if (bitmap != null) {
			try {
				FileOutputStream fos = new FileOutputStream(getImgPath(filename));
				bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fos);
				fos.close();
				success = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return success;
	}

    public static Bitmap getImage(String filename) {
        File image = new File(getImgPath(filename));
        if (image.exists()) {
            return BitmapFactory.decodeFile(getImgPath(filename));
        } else {
            return null;
        }
    }

	/**
	 * Renames only when the old file exists and the new name is free, so an existing file is never
	 * overwritten. The outcome is not reported.
	 */
	public static void rename(String oldFilename, String newFilename) {
		File oldImage = getImageFile(oldFilename);
		if (oldImage.exists()) {
			File newImage = getImageFile(newFilename);
			if (!newImage.exists()) {
				oldImage.renameTo(newImage);
			}
		}
	}

    public static File getImageFile(String filename) {
        return new File(getImgPath(filename));
    }

    private static String getImgPath(String filename) {
		return getPath() + "/" + filename + ".png";
	}

    private static String getPath() {
		return STORAGE_PATH + IMG_PATH;
	}

    /**
     * A missing file still counts as present unless getTotalSpace returns 0, which File does when
     * the path names no partition.
     */
    public static boolean isFileExists(String filename) {
        File file = getImageFile(filename);
        if (file.exists()) {
            return true;
        } else if (file.getTotalSpace() == 0) {
            return false;
        } else {
            return true;
        }
    }

	public static File getTempFile(String filename) {
		return new File(Environment.getExternalStorageDirectory(), filename + ".jpg");
	}

	public static File getTempFile() {
		return new File(Environment.getExternalStorageDirectory(), TEMP_FILENAME);
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		} else if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		} else {
			// Sizes are raised to at least 1 because Bitmap.createBitmap rejects zero or negative
			// sizes. For example, a drawable with intrinsic size -1 draws into a 1x1 bitmap.
			int intrinsicWidth = drawable.getIntrinsicWidth();
			if (intrinsicWidth <= 0) {
				intrinsicWidth = 1;
			}
			int intrinsicHeight = drawable.getIntrinsicHeight();
			if (intrinsicHeight <= 0) {
				intrinsicHeight = 1;
			}
			Bitmap bitmap = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight,
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			drawable.draw(canvas);
			return bitmap;
		}
	}

    public static boolean removeFile(String filename) {
        return getImageFile(filename).delete();
    }

    /**
     * The result of each delete is ignored, so missing files are skipped without notice.
     */
    public static void removeFiles(List<String> filenames) {
        for (String filename : filenames) {
            Images.removeFile(filename);
        }
    }

	/**
	 * Each callback receives the filename given to loadImage, not the source URI.
	 */
	public interface ImageUtilsListener {
		public void onImageDownloadingComplete(String filename);
		public void onImageDownloadingFailed(String filename);
		public void onImageDownloadingCancelled(String filename);
	}

}
