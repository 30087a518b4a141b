package cn.rennevex.view.component.picturecheck;

/**
 * Called from the animation thread: onMove once per frame, and onComplete when the fling stops.
 */
public interface FlingAnimationListener {

	/**
	 * Move the view by the specified amount.
	 */
	void onMove(float moveX, float moveY);

	/**
	 * Fling animation has completed.
	 */
	void onComplete();

}
