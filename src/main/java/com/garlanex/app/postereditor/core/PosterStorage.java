/*
 * Singleton holding the app context and the editor's folders on disk. Call init before
 * getInstance, which returns null until then; the first init also sets PosterConfig.posterDir and
 * opens the database, and later calls change nothing. The folder getters prefer external app
 * storage, fall back to internal storage and create the folder on demand.
 */
package com.garlanex.app.postereditor.core;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.garlanex.app.postereditor.PosterConfig;
import com.garlanex.app.util.AppConfig;

import java.io.File;

public class PosterStorage {

    public static final String APP_DIR_NAME = "MAKA";

    public static final String IMAGE_DIR = "image";
    public static final String TEMPLATE_DIR = "template";
    private static PosterStorage instance;

    private Context context;

    private PosterStorage(Context ctx) {
        context = ctx;
        PosterConfig.posterDir = new File(AppConfig.getInstance().getExistingFile(PosterRepository.KEY_EDITOR));
    }

    public static void init(Context context) {
        // Later calls keep the first context and do not reopen the database.
        if (instance == null) {
            instance = new PosterStorage(context);
            DatabaseHolder.initDatabase(context);
        }
    }

    public static PosterStorage getInstance() {
        return instance;
    }

    @Nullable
    public File getPosterDir() {
        // getExternalFilesDir returns null when external storage is unavailable; null is returned
        // only if no folder can be found or created.
        File extDir = context.getExternalFilesDir(null);
        if (extDir == null) {
            extDir = context.getFilesDir();
        }
        if (extDir != null) {
            File dataDir = new File(extDir, "poster");
            if (dataDir.exists() || dataDir.mkdirs()) {
                return dataDir;
            }
        }
        return null;
    }

    @Nullable
    public File getResDir() {
        File extDir = context.getExternalFilesDir(null);
        if (extDir == null) {
            extDir = context.getFilesDir();
        }
        if (extDir != null) {
            File dataDir = new File(extDir, "res");
            if (dataDir.exists() || dataDir.mkdirs()) {
                return dataDir;
            }
        }
        return null;
    }

    @Nullable
    public File getSubDir(@NonNull String name) {
        // Subfolders always sit under the "res" folder and share its null result.
        File resDir = getResDir();
        if (resDir == null) {
            return null;
        }
        File subDir = new File(resDir, name);
        // The result of mkdirs is ignored; the File is returned either way.
        if (!subDir.exists()) {
            subDir.mkdirs();
        }
        return subDir;
    }

    public Context getContext() {
        return context;
    }

    public static boolean isTestMode() {
        return false;
    }
}
