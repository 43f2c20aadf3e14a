package com.draletix.mobile.ui.views.anim;

/**
 * Each implementation returns R.anim ids for a screen transition, played as an enter/exit pair.
 */
public interface AnimationDecorator {

	/**
	 * Returns the anim resource to enter an activity in the forward direction
	 *
	 * @return - the enter animation to play when entering an activity in the
	 *         forward direction
	 */
	public int getForwardEnterAnimation();

	/**
	 * Returns the anim resource to exit an activity in the forward direction
	 *
	 * @return - the exit animation to play when exiting an activity in the
	 *         forward direction
	 */
	public int getForwardExitAnimation();

}
