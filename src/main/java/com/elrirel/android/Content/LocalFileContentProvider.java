/*
 * Serves app assets through a content provider. openFile copies the asset named by the URI path
 * into the app's private files directory and returns a read-only descriptor on that copy. Each
 * open copies the asset again, overwriting any earlier copy. Every other provider operation throws
 * UnsupportedOperationException, and onCreate needs no setup.
 */
package com.elrirel.android.Content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.elrirel.portal.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LocalFileContentProvider extends ContentProvider {
    /**
     * Copies the given InputStream to a file in the app-private filesystem.
     */
    final File createFileFromInputStream(String localFileName, InputStream input) {
        // The local path mirrors the asset path; for example, "www/a.css" becomes files/www/a.css.
        File f = new File(getContext().getFilesDir(), localFileName);
        // an asset under a folder (e.g. www/) needs that folder in private storage too
        f.getParentFile().mkdirs();
        try {
            OutputStream output = new FileOutputStream(f);
            byte[] buffer = new byte[1024];
            // read returns -1 at the end of the stream; the loop also stops on 0.
            for (int read; (read = input.read(buffer)) > 0; ) {
                output.write(buffer, 0, read);
            }
            output.close();
            input.close();
        } catch (IOException e) {
            // A copy error is only printed, and the file, possibly partial, is still returned.
            e.printStackTrace();
        }

        return f;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not supported by this provider");
    }

    @Override
    public String getType(Uri uri) {
        throw new UnsupportedOperationException("Not supported by this provider");
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("Not supported by this provider");
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        Log.d("fetch uri: " + uri.toString());
        ParcelFileDescriptor pfd = null;
        try {
            // Copy the asset named by the uri path into private storage and serve it read-only
            String assetPath = uri.getPath().substring(1);
            File f = createFileFromInputStream(assetPath, getContext().getAssets().open(assetPath));
            pfd = ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_READ_ONLY);
        } catch (FileNotFoundException e) {
            Log.e("uri " + uri.toString() + "\t" + e.getMessage());
        } catch (IOException e) {
            Log.e("uri " + uri.toString() + "\t" + e.getMessage());
        }
        // Null is returned when the asset is missing or cannot be opened; the error is logged
        // first.
        return pfd;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        throw new UnsupportedOperationException("Not supported by this provider");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not supported by this provider");
    }
}
