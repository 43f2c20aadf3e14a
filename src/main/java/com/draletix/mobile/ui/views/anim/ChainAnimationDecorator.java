/*
 * Chooses slide transitions by direction. Going forward, the new screen enters from the right and
 * the old one leaves to the left; otherwise both move the opposite way.
 */
package com.draletix.mobile.ui.views.anim;

import com.gamebud.talkingtom.R;

public class ChainAnimationDecorator implements AnimationDecorator {

	private boolean isForward;
	private boolean isRtl;

	/**
	 * The direction is fixed at construction, so each direction needs its own instance.
	 */
	public ChainAnimationDecorator(boolean isForward){
		this.isForward = isForward;
		this.isRtl = false;
	}

	@Override
	public int getForwardEnterAnimation() {
		if (isForward) {
			return R.anim.slide_in_from_right;
		} else {
			return R.anim.slide_in_from_left;
		}
	}

	@Override
	public int getForwardExitAnimation() {
		if (isForward) {
			return R.anim.slide_out_to_left;
		} else {
			return R.anim.slide_out_to_right;
		}
	}

}
