/** A thread that animates moving tiles. */
public final class SlideAnimator implements Runnable {
	
	private PuzzleCanvas canvas;
	
	// ---- Duration and movement key frames.
	private int[] xs, ys;		// x and y-coordinates of a tile.
	private int index;			// Index of a tile.
	private int startX, startY;	// Start movement keyframe.
	private int dx, dy;			// Movement offset.
	private Object lock;		// Locking object.
	private boolean busy;		// true if the process takes place.
	
	private long delay;			// Delay between the animation frames.
	private long startTime;		// Start time of a movement.
	private int elapsed;		// Time of the animation has elapsed.
	
	/**
	 * Creates a new thread for an animated slide of a segment.
	 * @param xs array of a segment's x-coordinates
	 * @param ys array of a segment's y-coordinates
	 */
	public SlideAnimator(PuzzleCanvas canvas, int[] xs, int[] ys) {
		
		this.canvas = canvas;
		this.xs = xs; this.ys = ys;
		lock = new Object();
		
		// The thread starts at once and waits in run() until the first startSlide.
		new Thread(this).start();
	}
	
	/**
	 * Starts the slide of the indicated tile by the indicated offset.
	 * Does nothing if a slide is already taking place.
	 * @param index index of a segment to be moved
	 * @param dx offset of the segment on the x-axis
	 * @param dy offset of the segment on the y-axis
	 */
	public final void startSlide(int index, int dx, int dy) {
		
		if(busy) return;
		this.index = index;
		this.dx = dx; this.dy = dy;
		
		// The thread is woken only if it is idle.
		synchronized(lock) {
			// busy is false while the thread waits on the lock, and this notify releases it to
			// start the slide.
			if(!busy)
				lock.notifyAll();
		}
	}
	
	/**
	 * Makes the current movement end at once and waits until it has ended.
	 */
	public final void finish() {
		
		// Shifting the start back by a full duration makes the next elapsed value reach
		// moveDuration, so the loop ends and the tile is snapped to its end point.
		startTime -= Settings.moveDuration;
		
		// We simply wait until the movement process ends.
		synchronized(lock) {
			// Returns at once when idle; otherwise run() notifies this lock when the slide is done
			// and goes back to waiting.
			if(busy) try {
				lock.wait();
			} catch(InterruptedException ex) {}
		}
	}
	
	/**
	 * Returns the object locking the slide process.
	 */
	public final Object getLock() {
		
		return lock;
	}
	
	public final boolean isBusy() {
		
		return busy;
	}

	public final void run() {
		
		try {
			while(true) {
				synchronized(lock) {
					
					// Wait for the start order to come.
					busy = false;
					// Wakes finish() and anyone else waiting for the slide to end, before this
					// thread waits for the next order.
					lock.notifyAll();
					lock.wait();
					busy = true;
				}
				
				// Remembering the start position and timing.
				startX = xs[index];
				startY = ys[index];
				// About two frames per pixel of travel: 600 ms over 40 pixels gives 600 / 40 / 2 =
				// 7 ms between frames.
				delay = Settings.moveDuration / (Math.abs(dx) + Math.abs(dy)) / 2;
				startTime = System.currentTimeMillis();
				
				while(true) {
					// Calculating timings.
					elapsed = (int)(System.currentTimeMillis() - startTime);
					if(elapsed < Settings.moveDuration) {
						// Multiplying before dividing keeps integer precision; at 300 of 600 ms
						// with dx -40 the tile is at startX - 20.
						xs[index] = startX + dx * elapsed / Settings.moveDuration;
						ys[index] = startY + dy * elapsed / Settings.moveDuration;
						canvas.requestRedraw();
						Thread.sleep(delay);
						Thread.yield();
					} else break;
				}

				// Making sure that the tile has finished its movement!
				xs[index] = startX + dx;
				ys[index] = startY + dy;
				// The win is checked only after the tile has reached its final place.
				canvas.checkWin();
				canvas.requestRedraw();
			}
		} catch(InterruptedException ex) {}
	}
}
