// Stand-in for the ImageSelector library's UriUtils (com.donkingliang.imageselector).
package com.donkingliang.imageselector.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class UriUtils {

    /**
     * The MediaStore content Uri of the image at path, or a file Uri when MediaStore does not hold
     * it (such as a picture the app's camera just wrote).
     */
    public static Uri getImageContentUri(Context context, String path) {
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        try (Cursor cursor = context.getContentResolver().query(images, new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=?", new String[]{path}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return ContentUris.withAppendedId(images, cursor.getLong(0));
            }
        }
        return Uri.fromFile(new File(path));
    }
}
