/*
 * Returns the one no_anim resource for both the entering and the exiting screen.
 */
package com.draletix.mobile.ui.views.anim;

import com.gamebud.talkingtom.R;

public class NoAnimationDecorator implements AnimationDecorator {
	@Override
	public int getForwardEnterAnimation() {
		return R.anim.no_anim;
	}

	@Override
	public int getForwardExitAnimation() {
		return R.anim.no_anim;
	}

}
