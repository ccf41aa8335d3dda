/* Stand-in for PictureSelector 2 (not served here): the picker's request code. */
package com.luck.picture.lib.config;

public final class PictureConfig {
    /** request code under which the picker's result comes back */
    public static final int CHOOSE_REQUEST = 188;

    private PictureConfig() {
    }
}
