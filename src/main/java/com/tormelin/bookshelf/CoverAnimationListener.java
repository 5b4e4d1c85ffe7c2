/*
 * Listens to a cover animation and, once it ends, detaches the animation from its view and
 * switches off the effect on the container's shelf cover image, then redraws it.
 */
package com.tormelin.bookshelf;

import android.view.View;
import android.view.animation.Animation;

import com.jr.starreader.R;

class CoverAnimationListener implements Animation.AnimationListener {

    final BookShelfContainer container;

    CoverAnimationListener(BookShelfContainer container, View itemView) {
        super();
        this.container = container;
        animatedView = itemView;
    }

    /**
     * 动画的view
     */
    private final View animatedView;

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        animatedView.clearAnimation();

        // The cover is looked up in the container's shelfItemView, not in the animated view passed
        // to the constructor.
        BookShelfImageView bivCover = (BookShelfImageView) container.shelfItemView
                .findViewById(R.id.shelf_cover);
        bivCover.setEffect(false);
        // Redraws so the cleared effect becomes visible.
        bivCover.invalidate();
    }

}
