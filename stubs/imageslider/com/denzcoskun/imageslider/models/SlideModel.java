// Stand-in for the image-slider library (com.denzcoskun.imageslider), which the registries here do
// not serve: only what this app calls.
package com.denzcoskun.imageslider.models;

import com.denzcoskun.imageslider.constants.ScaleTypes;

/** One slide: a drawable resource and how it is scaled. */
public class SlideModel {
    public final int imageResource;
    public final ScaleTypes scaleType;

    public SlideModel(int imageResource, ScaleTypes scaleType) {
        this.imageResource = imageResource;
        this.scaleType = scaleType;
    }
}
