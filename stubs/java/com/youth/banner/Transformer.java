/*
 * Stand-in written for this project for the Banner library (com.youth.banner);
 * it is not the library's code. Names the page-change animations for Banner.setBannerAnimation.
 * The stand-in Banner has only the plain change (the next image replaces the current one),
 * which is what Default names.
 */
package com.youth.banner;

public final class Transformer {

    public static final Class<?> Default = Transformer.class;

    private Transformer() {
    }
}
