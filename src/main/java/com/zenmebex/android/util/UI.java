/*
 * Stateless helpers for view sizing, color math and bitmap loading. setTextColors walks a view
 * tree applying ColorMap colors by view id. scaleBitmap and rotateBitmap can be chained to load a
 * photo no larger than a given side and turn it upright using its EXIF orientation.
 */
package com.zenmebex.android.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.ExifInterface;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.zenmebex.android.data.configuration.ColorMap;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public class UI {
    public static int dpToPx(Context context, int dp) {
        // 4dp at density 2.0 gives 8px, and 3dp at density 1.5 gives 4.5, which rounds to 5.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static Point getDisplaySize(Activity activity) {
        Point size = new Point();
        // getSize reports the area available to the app, which can leave out system decorations
        // such as the navigation bar.
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        return size;
    }

    public static void forceDialogToFillScreen(Window window) {
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public static void activateKeyboardOnEditText(EditText editText) {
        editText.requestFocus();
        InputMethodManager manager =
                (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Focus is requested first because showSoftInput acts on the focused view. SHOW_IMPLICIT
        // lets the system decline when a hardware keyboard is present.
        manager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public static boolean isLightColor(int color) {
        // Weighted luma, with weights summing to 1, is compared with 127.5, the middle of 0..255.
        // Pure yellow (255,255,0) scores 225.93 and counts as light, while pure blue scores 29.07
        // and does not.
        return 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color) > 127.5;
    }

    /**
     * Moves each RGB channel the fraction offset toward black for light colors or toward white for
     * dark ones, keeping alpha. Red 200 with offset 0.25 and isLight true becomes 200 + (0 - 200)
     * * 0.25 = 150. An offset within 0..1 keeps channels inside 0..255.
     */
    public static int offsetColor(int color, float offset, boolean isLight) {
        int target = isLight ? 0 : 255;
        return Color.argb(Color.alpha(color),
                Math.round(Color.red(color) + (target - Color.red(color)) * offset),
                Math.round(Color.green(color) + (target - Color.green(color)) * offset),
                Math.round(Color.blue(color) + (target - Color.blue(color)) * offset));
    }

    public static void addHeaderStyle(View header, ColorMap colors) {
        header.setBackgroundColor(colors.getColor("header"));
    }

    public static void setTextColor(ColorMap colors, TextView view, ColorMap.TextColor textColor) {
        view.setTextColor(colors.getColor(textColor));
    }

    /**
     * Recurses through view groups, giving each TextView the color mapped to its id, or BODY when
     * it has none. Subclasses such as EditText and Button are colored too, and other leaf views
     * are skipped.
     */
    public static void setTextColors(ColorMap colors, View view, Map<Integer, ColorMap.TextColor> textColors) {
        if (view instanceof TextView) {
            ColorMap.TextColor textColor = textColors.get(view.getId());
            setTextColor(colors, (TextView) view, textColor != null ? textColor : ColorMap.TextColor.BODY);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setTextColors(colors, group.getChildAt(i), textColors);
            }
        }
    }

    /**
     * Throws FileNotFoundException both when the URI cannot be opened and when its data does not
     * decode as an image.
     */
    public static Bitmap scaleBitmap(Context context, Uri uri, int maxSize) throws FileNotFoundException {
        InputStream stream = context.getContentResolver().openInputStream(uri);
        Bitmap bitmap;
        try {
            // The full-size image is decoded first, so memory use follows the source size rather
            // than maxSize.
            bitmap = BitmapFactory.decodeStream(stream);
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
                Log.printStackTrace(e);
            }
        }
        if (bitmap == null) {
            throw new FileNotFoundException("No image in " + uri);
        }
        // The scale fits the longer side to maxSize. A 4000x3000 image with maxSize 1000 gives
        // 0.25 and a 1000x750 result. Images already within maxSize are returned as decoded and
        // never enlarged.
        float scale = (float) maxSize / Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (scale >= 1) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                Math.round(bitmap.getHeight() * scale), true);
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, int orientation) {
        Matrix matrix = new Matrix();
        // Only the three rotation tags are handled. Normal, unknown and flipped orientations
        // return the input bitmap unchanged.
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.postRotate(90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.postRotate(180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.postRotate(270);
                break;
            default:
                return bitmap;
        }
        // For 90 and 270 degrees the new bitmap has width and height swapped, and filtering
        // smooths the resampled pixels.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
