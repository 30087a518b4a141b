package cn.rennevex.view.component.picturecheck;

/**
 * An animation that can be applied to a GestureImageView. Typically supplied to an Animator to be run.
 */
public interface Animation {

	/**
	 * Update the animation state, identifying elapsed time since the
	 * last animation update. Return true to specify that the animation
	 * should continue or false if the animation has finished.
	 */
	boolean update(GestureImageView view, long elapsedMillis);

}
