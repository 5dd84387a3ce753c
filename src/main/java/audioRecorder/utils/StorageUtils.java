package audioRecorder.utils;

import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * External storage checks and the names of new recordings.
 */
public class StorageUtils {

    private static final String AUDIO_EXTENSION = ".mp4";

    /** True when external storage is mounted for reading and writing. */
    public static boolean checkExternalStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * The full path of a new recording in directory, named after the current time to the
     * millisecond (e.g. AUD_20240131_154501_123.mp4). With createDirectory the directory is made
     * when missing.
     */
    public static String getFileName(boolean createDirectory, String directory) {
        File dir = new File(directory);
        if (createDirectory) {
            // The result of mkdirs is not checked; it is also false when the directory already
            // exists.
            dir.mkdirs();
        }
        // Locale.US keeps the digits ASCII on any device locale. Two calls within the same
        // millisecond give the same name.
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        return new File(dir, "AUD_" + stamp + AUDIO_EXTENSION).getAbsolutePath();
    }
}
