// Stand-in for the rating-bar library com.willy.ratingbar, which no reachable registry serves.
package com.willy.ratingbar;

import android.content.Context;
import android.util.AttributeSet;

/**
 * No scaling animation here, unlike the library's bar.
 */
public class ScaleRatingBar extends BaseRatingBar {
    public ScaleRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
