/*
 * Creates image files in the shared public Pictures directory and hands them out as content URIs
 * through the support-library FileProvider this class extends. createPicturesTempFile makes each
 * new file and gives it a time-stamped name. getUriForImageFile makes an empty .jpg for a caller
 * to fill, and moveFileToPictures relocates an existing file into that directory.
 * getImageFileForUri maps a URI's last path segment back to a file there.
 */
package com.zenmebex.android.data.providers;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileProvider extends android.support.v4.content.FileProvider {

    public static Uri getUriForImageFile(Context context) throws IOException {
        return getUriForFile(context, getTempFileForImage());
    }

    public static Uri moveFileToPictures(Context context, Uri uri) throws IOException {
        // The URI's path is used directly as a filesystem path, so it must name a real file on the
        // device.
        String fileName = uri.getPath();
        File tmpFile = new File(fileName);

        if (!tmpFile.exists()) {
            throw new FileNotFoundException(fileName);
        }

        // The extension keeps its dot, so "/a/b.png" gives ".png"; a path with no '.' makes
        // lastIndexOf return -1 and substring throw.
        File toFile = createPicturesTempFile(fileName.substring(fileName.lastIndexOf('.')));
        Uri toURI = getUriForFile(context, toFile);

        if (tmpFile.renameTo(toFile)) {
            return toURI;
        } else {
            throw new IOException("Could not move file into provider: " + fileName);
        }
    }

    private static File getTempFileForImage() throws IOException {
        return createPicturesTempFile(".jpg");
    }

    private static Uri getUriForFile(Context context, File file) {
        return getUriForFile(context, "org.nadcp.gd.events.fileprovider", file);
    }

    public static File getImageFileForUri(Uri uri) throws FileNotFoundException {
        File picturesDir = Environment
            .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File image = new File(picturesDir, uri.getLastPathSegment());
        if (!image.exists()) throw new FileNotFoundException(image.getAbsolutePath());
        return image;
    }

    private static File createPicturesTempFile(String extension) throws IOException {
        // The pattern gives eight date digits, an underscore and six time digits; createTempFile
        // then adds its own unique digits after the trailing underscore.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "GD_" + timeStamp + "_";
        return createPicturesTempFile(imageFileName, extension);
    }

    private static File createPicturesTempFile(String fileName, String extension) throws IOException {
        File storageDirectory = Environment
            .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

        return File.createTempFile(fileName, extension, storageDirectory);
    }
}
