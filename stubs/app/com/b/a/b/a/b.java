/*
 * Obfuscated name under which the SDK receives Universal Image Loader's FailReason.
 */
package com.b.a.b.a;

import com.nostra13.universalimageloader.core.assist.FailReason;

public class b {

    public final FailReason reason;

    public b(FailReason reason) {
        this.reason = reason;
    }
}
