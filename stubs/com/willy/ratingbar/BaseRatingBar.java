// Stand-in for the rating-bar library com.willy.ratingbar, which no reachable registry serves: a
// star bar on android.widget.RatingBar that reports each change to its listener.
package com.willy.ratingbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

public class BaseRatingBar extends RatingBar {

    public interface OnRatingChangeListener {
        void onRatingChange(BaseRatingBar ratingBar, float rating, boolean fromUser);
    }

    public BaseRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRatingChangeListener(final OnRatingChangeListener listener) {
        setOnRatingBarChangeListener(new OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                listener.onRatingChange(BaseRatingBar.this, rating, fromUser);
            }
        });
    }
}
