/*
 * Forward transition in which the entering screen slides in from the right and the exiting screen
 * slides out to the right.
 */
package com.draletix.mobile.ui.views.anim;

import com.gamebud.talkingtom.R;

public class AddAnimationDecorator implements AnimationDecorator {
	public AddAnimationDecorator() {
	}

	@Override
	public int getForwardEnterAnimation() {
		return R.anim.slide_in_from_right;
	}

	@Override
	public int getForwardExitAnimation() {
		return R.anim.slide_out_to_right;
	}

}
