/*
 * Forward transition in which the new screen slides in from the right while the old screen slides
 * out to the left.
 */
package com.draletix.mobile.ui.views.anim;

import com.gamebud.talkingtom.R;

public class ReplaceAnimationDecorator implements AnimationDecorator {
	public ReplaceAnimationDecorator() {
	}

	@Override
	public int getForwardEnterAnimation() {
		return R.anim.slide_in_from_right;
	}

	@Override
	public int getForwardExitAnimation() {
		return R.anim.slide_out_to_left;
	}

}
