package helperClass;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

/**
 * The app's files on external storage (the VesselInspection folder and its Images, Audio,
 * HistoryImages and Import folders) and the bitmap helpers that read and write its images.
 */
public class FileUploadDownload {
	public static final String IMAGES_FOLDER = "/VesselInspection/Images";

	Context context;

	public FileUploadDownload(Context context) {
		this.context = context;
	}

	/** The file at relativePath (e.g. "/VesselInspection/Images") under external storage. */
	public File getFile(Context context, String relativePath) {
		// context is not used; every path is rooted at the shared external storage directory.
		return new File(Environment.getExternalStorageDirectory(), relativePath);
	}

	/** The absolute path of relativePath under external storage. */
	public String getPath(Context context, String relativePath) {
		return getFile(context, relativePath).getAbsolutePath();
	}

	/** Decodes an image file at its own size; null when it cannot be read or decoded. */
	public Bitmap decodeBitmapFromPath(String path) {
		byte[] data = readFile(path);
		return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	/**
	 * Decodes path sampled down towards width x height and scales the result to exactly that size.
	 */
	public Bitmap decodeScaledBitmapFromPath(String path, int width, int height) {
		Bitmap bitmap = decodeSampledBitmap(path, width, height);
		if (bitmap == null) {
			return null;
		}
		// Stretched to exactly width x height, whatever the image's proportions.
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/**
	 * Resizes the image at path to fit within width x height (keeping its proportions; a smaller
	 * image is kept at its size), saves it as JPEG of the given quality in the Images folder under
	 * the same file name and returns the saved file's path. When the image cannot be read or
	 * written, the original path is returned.
	 */
	public String decodeBitmapFromPathResize(String path, int width, int height, int quality) {
		Bitmap bitmap = decodeSampledBitmap(path, width, height);
		if (bitmap == null) {
			return path;
		}
		// Never above 1, so images are only shrunk. E.g. 1000 x 750 into 800 x 800 gives min(0.8,
		// 1.07) = 0.8, so the result is 800 x 600.
		float scale = Math.min(1f, Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight()));
		if (scale < 1f) {
			// Math.max keeps each side at least one pixel for very thin images.
			bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
					Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
		}
		File dir = getFile(context, IMAGES_FOLDER);
		dir.mkdirs();
		// Keeps the source's file name, so a source already in the Images folder is overwritten.
		File target = new File(dir, new File(path).getName());
		if (!saveBitmap(bitmap, target, Bitmap.CompressFormat.JPEG, quality)) {
			return path;
		}
		return target.getAbsolutePath();
	}

	/**
	 * Writes bitmap as JPEG into the Images folder under fileName, replacing any file of that name,
	 * and returns the file's path (null when it could not be written).
	 */
	public String decodeExternalBitmapFile(Bitmap bitmap, String fileName) {
		File dir = getFile(context, IMAGES_FOLDER);
		dir.mkdirs();
		File target = new File(dir, fileName);
		return saveBitmap(bitmap, target, Bitmap.CompressFormat.JPEG, 100) ? target.getAbsolutePath() : null;
	}

	private Bitmap decodeSampledBitmap(String path, int width, int height) {
		byte[] data = readFile(path);
		if (data == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This pass reads only the dimensions and allocates no pixels. If they cannot be read,
		// outWidth is -1 and sample stays 1.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		// E.g. 4000 x 3000 asked for 1000 x 750: samples 2 and 4 still cover it, while 8 would
		// give 500 wide. So sample is 4 and decoding yields 1000 x 750.
		int sample = 1;
		// Halve while both halves still cover the requested size.
		while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		// A fresh Options, so inJustDecodeBounds is false and the pixels are decoded.
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	/** The file's bytes, or null when there is no such file or it cannot be read. */
	private static byte[] readFile(String path) {
		if (path == null) {
			return null;
		}
		try {
			return Files.readAllBytes(new File(path).toPath());
		} catch (IOException e) {
			return null;
		}
	}

	private boolean saveBitmap(Bitmap bitmap, File target, Bitmap.CompressFormat format, int quality) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(target);
			return bitmap.compress(format, quality, out);
		} catch (IOException e) {
			return false;
		} finally {
			if (out != null) {
				try {
					// A failure to close is ignored; the result of compress stands.
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
