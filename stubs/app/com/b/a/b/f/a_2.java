/*
 * Obfuscated name under which the SDK implements Universal Image Loader's ImageLoadingListener.
 */
package com.b.a.b.f;

import android.graphics.Bitmap;
import android.view.View;

import com.b.a.b.a.b;

public interface a_2 {

    /** Loading started. */
    void a(String imageUri, View view);

    /** Loading complete. */
    void a(String imageUri, View view, Bitmap loadedImage);

    /** Loading failed. */
    void a(String imageUri, View view, b failReason);

    /** Loading cancelled. */
    void b(String imageUri, View view);
}
