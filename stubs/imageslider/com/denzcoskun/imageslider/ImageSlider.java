// Stand-in for the image-slider library (com.denzcoskun.imageslider), which the registries here do
// not serve: only what this app calls.
package com.denzcoskun.imageslider;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.denzcoskun.imageslider.models.SlideModel;

import java.util.ArrayList;
import java.util.List;

/** Shows its slides one after another, each for a few seconds, while attached to a window. */
public class ImageSlider extends FrameLayout {
    private static final long SLIDE_PERIOD_MS = 3000;

    private final ImageView imageView;
    private List<SlideModel> slides = new ArrayList<>();
    private int current;
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            if (!slides.isEmpty()) {
                show((current + 1) % slides.size());
                postDelayed(this, SLIDE_PERIOD_MS);
            }
        }
    };

    public ImageSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setImageList(List<SlideModel> imageList) {
        slides = new ArrayList<>(imageList);
        removeCallbacks(next);
        if (!slides.isEmpty()) {
            show(0);
            postDelayed(next, SLIDE_PERIOD_MS);
        }
    }

    private void show(int index) {
        current = index;
        SlideModel slide = slides.get(index);
        imageView.setScaleType(slide.scaleType.scaleType);
        imageView.setImageResource(slide.imageResource);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(next);
        super.onDetachedFromWindow();
    }
}
