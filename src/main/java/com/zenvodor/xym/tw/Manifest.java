/*
 * Holds permission and permission-group name strings as constants so code can refer to them by
 * field.
 */
package com.zenvodor.xym.tw;

public final class Manifest {
    public static final class permission {
        public static final String ProtectYouData="com.zenvodor.xiyou.tw.ProtectYouData";
    }
    public static final class permission_group {
        public static final String GROUP="com.zenvodor.xiyou.tw.GROUP";
    }
}
