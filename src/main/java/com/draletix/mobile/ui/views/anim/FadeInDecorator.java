/*
 * Forward transition that fades the entering screen in and the exiting screen out.
 */
package com.draletix.mobile.ui.views.anim;

import com.gamebud.talkingtom.R;

public class FadeInDecorator implements AnimationDecorator {

	public FadeInDecorator() {
	}

	@Override
	public int getForwardEnterAnimation() {
		return R.anim.fadein;
	}

	@Override
	public int getForwardExitAnimation() {
		return R.anim.fadeout;
	}

}
