package cn.rennevex.view.component.picturecheck;

/**
 * The offsets use different references. onPosition measures from the view centre and onTouch from
 * the image origin, so they are not interchangeable.
 */
public interface GestureImageViewListener {

	/**
	 * The image origin has moved.
	 * 
	 * @param xOffset Number of pixels the origin has moved horizontally from center
	 * @param yOffset Number of pixels the origin has moved vertically from center
	 */
	void onPosition(float xOffset, float yOffset);
	
	/**
	 * The view has been touched.
	 * 
	 * @param xOffset The number of pixels the touch point is from the image origin horizontally
	 * @param yOffset The number of pixels the touch point is from the image origin vertically
	 */
	void onTouch(float xOffset, float yOffset);
	
	/**
	 * Image scale has changed.
	 * 
	 * @param scale The new scale.
	 */
	void onScale(float scale);

	
	
}
