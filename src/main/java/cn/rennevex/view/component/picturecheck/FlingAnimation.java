package cn.rennevex.view.component.picturecheck;

/**
 * Fling animation that operates on GestureImageView. Can be used independently of moving/scaling animation.
 */
public class FlingAnimation implements Animation {
	
	private float factor = 0.95f;	// Gravity factor to apply (speed decreases over time)
	private float velocityX;		// X velocity in pixels per second
	private float velocityY;		// Y velocity in pixels per second
	private float threshold = 10;	// Velocity threshold (in pixels / second) to quit animation
	
	private FlingAnimationListener listener;
	
	/**
	 * Update position of image. Called from animation thread.
	 */
	public boolean update(GestureImageView view, long timeOffset) {
		// Calculate fling for this frame
		float seconds = timeOffset / 1000f;
		// Distance uses the velocity before damping. For example, 1000 px/s over 16 ms moves 16
		// px, then velocity drops to 950.
		float distanceX = velocityX * seconds;
		float distanceY = velocityY * seconds;
		velocityX *= factor;
		velocityY *= factor;

		// Check if fling is still in motion
		boolean moving = Math.abs(velocityX) > threshold || Math.abs(velocityY) > threshold;

		if (listener != null) {
            listener.onMove(distanceX, distanceY);
            // The final frame's onMove is still delivered, before onComplete.
            if (!moving) listener.onComplete();
        }

		return moving;
	}
	
	/**
	 * Set the velocity for the x axis.
	 */
	public void setVelocityX(float velocityX) {
		this.velocityX = velocityX;
	}
	
	/**
	 * Set the velocity of the y axis.
	 */
	public void setVelocityY(float velocityY) {
		this.velocityY = velocityY;
	}
	
	/**
	 * Set the damping factor (0 to 1) where 1 keeps the speed
	 * unchanged, and 0 stops immediately.
	 */
	public void setFactor(float factor) {
		this.factor = factor;
	}
	
	/**
	 * Set the fling animation listener.
	 */
	public void setListener(FlingAnimationListener listener) {
		this.listener = listener;
	}

	
	
}
