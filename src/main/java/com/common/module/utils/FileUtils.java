package com.common.module.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * The cached ad data file and the logos of the promoted apps.
 */
public class FileUtils {

    private static final String AD_DATA_FILE = "ad_data.json";

    /**
     * The ad data JSON last stored by writeDataToFile, or null when none was stored or it cannot
     * be read.
     */
    public static String readeDataFromFile(Context context) {
        File file = new File(context.getFilesDir(), AD_DATA_FILE);
        if (!file.exists()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new String(bytes, 0, read, StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Replaces the stored ad data JSON.
     */
    public static void writeDataToFile(Context context, String data) {
        File file = new File(context.getFilesDir(), AD_DATA_FILE);
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the app name and its logo. Logos are not downloaded: a logo that is a local file
     * (a path or a file:// URI) is shown, anything else shows the default app icon.
     */
    public static void loadImageFromPath(ImageView imageView, String logo, String name, TextView textView, Context context) {
        textView.setText(name);
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(logo)) {
            String path = logo.startsWith("file://") ? Uri.parse(logo).getPath() : logo;
            if (path != null && new File(path).isFile()) {
                bitmap = BitmapFactory.decodeFile(path);
            }
        }
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setImageResource(android.R.drawable.sym_def_app_icon);
        }
    }
}
