/*
 * Five ImageViews in a row whose images updateStars picks from rating. A touch maps its x position
 * to a half-star value and hands it to setRating. setRating rounds and clamps the value, updates
 * the images and notifies the listener only when the value changed.
 */
package com.prisavan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.prisavan.R;

/**
 * A row of five stars rated by touch in half-star steps (0 to 5). The listener hears every
 * change of the rating.
 */
public class FullRatingBar extends LinearLayout {

    public interface OnRatingChangeListener {
        void onRatingChange(float ratingCount);
    }

    private static final int STAR_COUNT = 5;

    private final ImageView[] stars = new ImageView[STAR_COUNT];
    private float rating;
    private OnRatingChangeListener listener;

    public FullRatingBar(Context context) {
        this(context, null);
    }

    public FullRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // 4dp of padding on each side leaves 8dp between neighboring stars.
        int gap = (int) (4 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < STAR_COUNT; i++) {
            ImageView star = new ImageView(context);
            star.setPadding(gap, 0, gap, 0);
            stars[i] = star;
            addView(star, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        // Draws the initial empty stars for rating 0.
        updateStars();
    }

    public void setOnRatingChangeListener(OnRatingChangeListener listener) {
        this.listener = listener;
    }

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        // Rounds to the nearest half and clamps to 0–5. For example, 3.3 × 2 = 6.6 rounds to 7,
        // giving 3.5, and 7 clamps to 5.
        float value = Math.max(0, Math.min(STAR_COUNT, Math.round(rating * 2) / 2f));
        // An unchanged value does not notify, so dragging inside one half star fires the listener
        // only once.
        if (value != this.rating) {
            this.rating = value;
            updateStars();
            if (listener != null) {
                listener.onRatingChange(value);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar ignores touches, and a zero width would break the division below.
        if (!isEnabled() || getWidth() == 0) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // Each half of a star is one step; a touch left of the first star clears the rating.
                float position = event.getX() / getWidth() * STAR_COUNT;
                // Rounds up to the next half star. With width 500 and x 230, position is 2.3,
                // ceil(4.6) is 5, and the rating is 2.5. Touches past the right edge are clamped
                // to 5 by setRating.
                setRating((float) Math.ceil(position * 2) / 2f);
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Reports the release as a click so any OnClickListener on the bar also runs.
                    performClick();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void updateStars() {
        for (int i = 0; i < STAR_COUNT; i++) {
            // fill is how much of star i is covered. At rating 2.5, star 2 has fill 0.5 and shows
            // half, and star 3 has -0.5 and shows empty.
            float fill = rating - i;
            stars[i].setImageResource(fill >= 1 ? R.drawable.rating_star_full
                    : fill > 0 ? R.drawable.rating_star_half : R.drawable.rating_star_empty);
        }
    }
}
