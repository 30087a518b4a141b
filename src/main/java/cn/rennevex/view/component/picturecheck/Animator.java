package cn.rennevex.view.component.picturecheck;

/**
 * One thread per view. It sleeps in wait() between animations, and activate or finish wakes it.
 */
public class Animator extends Thread {
	
	private GestureImageView view;		// The view to animate
	private boolean running = false;	// Indicates thread is processing
	private boolean active = false;		// Indicates animation is active
	private long lastTime = -1;			// The last update time of the animation
	private Animation animation;		// The animation to execute
	
	/**
	 * Create a new animator for the specified view.
	 */
	public Animator(GestureImageView view, String threadName) {
		super(threadName);
		this.view = view;
	}
	
	/**
	 * Run the animation thread.
	 */
	@Override
	public void run() {
        running = true;
        while (running) {
            while (active && animation != null) {
                // Calculate the time elapsed
                long time = System.currentTimeMillis();
                // Elapsed time is measured from the previous frame. activate resets lastTime, so
                // the first frame gets only the delay since play.
                active = animation.update(view, time - lastTime);
                view.redraw();

                // Wait for the view to render the frame, or cancellation
                lastTime = time;
                // Blocks until the view has drawn the frame, checking in 32 ms slices. Cancelling
                // ends the wait, and an interrupt ends the animation.
                while (active) {
                    try {
                        if (view.waitForDraw(32)) {
                            break;
                        }
                    } catch (InterruptedException e) {
                        active = false;
                    }
                }
            }

            synchronized(this) {
                // running is rechecked under the lock finish() uses, so a finish issued after the
                // inner loop is not slept through.
                if (running && !(active && animation != null)) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        // Ignore
                    }
                }
            }
        }
	}
	
	/**
	 * Terminate the animation thread.
	 */
	public synchronized void finish() {
		running = false;
		active = false;
		notifyAll();
	}
	
	/**
	 * Start an animation.
	 * 
	 * @param animation The animation to start
	 */
	public void play(Animation animation) {
		// The running animation is stopped before the new one is swapped in.
		if (active) cancel();
		this.animation = animation;
		activate();
	}
	
	/**
	 * Internally activate the animation and thread.
	 */
	public synchronized void activate() {
		lastTime = System.currentTimeMillis();
		active = true;
		notifyAll();
	}
	
	/**
	 * Cancel an animation in progress. This doesn't remove the
	 * animation from View.onDraw(), but halts its execution. 
	 */
	public void cancel() {
		active = false;
	}

}
