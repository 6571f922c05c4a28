/*
 * Gives React Native JavaScript file and cookie tasks. copyFileToDownloadDir creates a MediaStore
 * Downloads entry, streams a local file into it, and settles a promise with a map holding success,
 * destPath and error. fileExistInDownloadDir looks up a Downloads entry by display name and
 * resolves with whether any row came back and that entry's content URI. clearAllCookies empties
 * the WebView cookie store asynchronously and prints the outcome. The two file methods use the
 * content resolver of the React context saved at construction.
 */
package com.prirezo.myloft;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class ArticleModule extends ReactContextBaseJavaModule {

    private ReactContext mReactContext;

    public ArticleModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mReactContext = reactContext;
    }

    @Override
    public String getName() {
        return "ArticleModule";
    }

    @ReactMethod
    public void copyFileToDownloadDir(String source, String filename, String mimeType, Promise promise) {
        //set filename & mimeType
        ContentValues values = new ContentValues();
        values.put(MediaStore.DownloadColumns.DISPLAY_NAME, filename);
        values.put(MediaStore.DownloadColumns.MIME_TYPE, mimeType);
        // The Downloads entry is created before any bytes are copied; a rejected copy deletes it
        // again, though destPath still names its URI.
        Uri uri = mReactContext.getContentResolver().insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);

        WritableMap params = Arguments.createMap();
        // Both the copy and the close steps append to this string, and staying empty is the only
        // test of success below. Appending a null message gives "null", so any caught exception
        // makes it non-empty.
        String errorMessage = "";

        InputStream input = null;
        OutputStream output = null;
        try {
            output = mReactContext.getContentResolver().openOutputStream(uri);
            input = new FileInputStream(source);
            // Copies in chunks of 10,240 bytes. read returns -1 at end of file, which ends the
            // loop.
            byte[] buffer = new byte[10240];
            int len;
            while ((len = input.read(buffer)) > 0) {
                output.write(buffer, 0, len);
            }
        } catch (Exception e) {
            errorMessage += e.getLocalizedMessage();
        } finally {
            try {
                // Either stream may still be null if opening it threw; for example, a missing
                // source file leaves input null while output is already open.
                if (input != null) {
                    input.close();
                }
                if (output != null) {
                    output.close();
                }
            } catch (Exception ee) {
                errorMessage += ee.getLocalizedMessage();
            }
        }

        if (errorMessage.equals("")) {
            params.putBoolean("success", true);
            params.putString("destPath", uri.toString());
            params.putString("error", errorMessage);
            // On success the map still carries an empty error string, so callers can read the same
            // three keys in both cases.
            promise.resolve(params);
        } else {
            mReactContext.getContentResolver().delete(uri, null, null);
            params.putBoolean("success", false);
            params.putString("destPath", uri.toString());
            params.putString("error", errorMessage);
            // The map is passed as the rejection's user info under the code CopyFile, so
            // JavaScript finds destPath and error on the error object.
            promise.reject("CopyFile", params);
        }

    }

    @ReactMethod
    public void fileExistInDownloadDir(String filename, Promise promise) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.DownloadColumns.DISPLAY_NAME, filename);
        boolean fileExist = false;
        long id = -1;
        Uri returnPath = null;
        // The selection matches DISPLAY_NAME exactly, with the filename bound as its argument.
        Cursor cursor = mReactContext.getContentResolver().query(
                MediaStore.Downloads.EXTERNAL_CONTENT_URI, null,
                MediaStore.DownloadColumns.DISPLAY_NAME + "=?",
                new String[] { filename }, null);
        // fileExist becomes true as soon as the query returns any row, even if no _ID column is
        // found; filePath then stays empty.
        if (cursor != null && cursor.getCount() > 0) {
            // When several rows share the name, the loop keeps going, so returnPath ends as the
            // URI of the last matching row.
            while (cursor.moveToNext()) {
                int nameColumnIndex = cursor.getColumnIndex(MediaStore.DownloadColumns.DISPLAY_NAME);
                if (nameColumnIndex > -1) {
                    String displayName = cursor.getString(nameColumnIndex);
                    if (displayName.equals(filename)) {
                        int idColumnIndex = cursor.getColumnIndex(MediaStore.DownloadColumns._ID);
                        if (idColumnIndex > -1) {
                            id = cursor.getLong(idColumnIndex);
                            // The row id is appended as a last path segment; id 42 gives the
                            // Downloads collection URI followed by "/42".
                            returnPath = ContentUris.withAppendedId(MediaStore.Downloads.EXTERNAL_CONTENT_URI, id);
                        }
                    }
                }
            }
            cursor.close();
            fileExist = true;
        } else if (cursor != null) {
            cursor.close();
        }

        // A lookup with no usable row reports an empty string rather than null.
        String filePath = (returnPath == null ) ? "" : returnPath.toString();

        WritableMap params = Arguments.createMap();
        params.putBoolean("fileExist", fileExist);
        params.putString("filePath", filePath);
        promise.resolve(params);
    }

    @ReactMethod
    public void clearAllCookies() {
        // Removal runs asynchronously and the JavaScript caller gets no result back; the callback
        // receives whether any cookie was removed.
        CookieManager.getInstance().removeAllCookies(new ValueCallback(){
            @Override
            public void onReceiveValue(Object removed) {
                logCookieRemoved((Boolean) removed);
            }
            public void logCookieRemoved(Boolean value){
                System.out.println("Cookie removed: " + value);
            }
        });
    }
}
