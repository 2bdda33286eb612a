import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Displays the picture split into pieces, and providing movements of the pieces.
 * Creates image buffer to paint the pieces to lessen the blinking of the display.
 */
public final class PuzzleCanvas extends Canvas implements Runnable {
	
	// ---- Image buffer.
	private Image buffer;
	private Graphics bufferGraphics;
	private int width;
	private int height;
	
	// ---- Puzzle field.
	private Image[] tiles;		// Array of images of the square's pieces.
	private int tileWidth;		// Width of a tile.
	private int tileHeight;		// Height of a tile.
	private int[] tileX;		// Table of pieces x-coordinates.
	private int[] tileY;		// Table of pieces y-coordinates.
	private int[][] grid;		// Table of positions of the pieces.
	private int cols;			// Number of columns in the grid.
	private int rows;			// Number of rows in the grid.
	
	private int emptyCol;		// Column of an empty place.
	private int emptyRow;		// Row of an empty place.
	private int emptyIndex;		// Index of the empty place.
	private int offsetX;		// Horizontal grid offset.
	private int offsetY;		// Vertical grid offset.
	
	// ---- Painting thread synchronization.
	private Object lock;
	private boolean drawing;
	private boolean pending;
	
	// ---- Keyboard processing and animation.
	private SlideAnimator animator;
	private KeyEventDispatcher keys;
	
	// ---- Game configurations.
	private boolean locked;
	
	/**
	 * Creates a new canvas according to the game settings.
	 * @param image original image for splitting. Can set to null.
	 */
	public PuzzleCanvas(Image image, int cols, int rows, int shuffles) {
		
		// Making full-screen mode active.
		setFullScreenMode(true);
		
		/*
		 * Creating the display buffer - no strange blinking while painting on
		 * the graphics will be used. This image is to be painted on the graphics.
		 */
		width = getWidth();
		height = getHeight();
		buffer = Image.createImage(width, height);
		bufferGraphics = buffer.getGraphics();
		
		this.cols = cols;
		this.rows = rows;
		float containerAspect = (float) width / (float) height;
		float pictureAspect;
		if(image != null) {
			if(Settings.keepAspect) {
				pictureAspect = (float) cols / (float) rows;
				
				// Making the pieces square.
				if(pictureAspect > containerAspect) {
					// Square tiles: the side that runs out first limits the size. On 240x320 with
					// 3x4 tiles both aspects are 0.75, so tiles are 320 / 4 = 80 and the grid
					// fills 240x320. The image is then scaled to exactly the grid, so the pieces
					// cover it with no remainder.
					tileWidth = tileHeight = width / cols;
				} else {
					tileWidth = tileHeight = height / rows;
				}
				
				// Resizing the image, if necessary.
				image = ImageScaler.scale(image, tileWidth * cols, tileHeight * rows);
			} else {
				// Scaling the picture without cutting.
				pictureAspect = (float) image.getWidth() / (float) image.getHeight();
				// Fits the whole picture into the screen with its own aspect: a 480x360 picture on
				// 240x320 becomes 240x180.
				if(pictureAspect > containerAspect)
					image = ImageScaler.scale(image, width, (int)(width / pictureAspect)); else
					image = ImageScaler.scale(image, (int)(height * pictureAspect), height);
				// Integer division can leave up to cols - 1 pixels of the scaled picture unused
				// at the right or bottom.
				tileWidth = image.getWidth() / cols;
				tileHeight = image.getHeight() / rows;
			}
		} else {
			// No picture - only the sizes of the pieces are calculated.
			if(Settings.keepAspect) {
				pictureAspect = (float) cols / (float) rows;
				if(pictureAspect > containerAspect) {
					tileWidth = tileHeight = width / cols;
				} else {
					tileWidth = tileHeight = height / rows;
				}
			} else {
				tileWidth = width / cols;
				tileHeight = height / rows;
			}
		}
		// Centers the grid; 3 tiles of 70 on a 240-wide screen give an offset of 15.
		offsetX = (width - cols * tileWidth) / 2;
		offsetY = (height - rows * tileHeight) / 2;
		
		// Creating the grid and the tables of pieces.
		grid = new int[rows][cols];
		// Tile i belongs at row i / cols, column i % cols; grid holds which tile sits in each
		// cell, so the solved state is grid[row][col] == row * cols + col.
		tiles = new Image[cols * rows];
		tileX = new int[tiles.length];
		tileY = new int[tiles.length];
		int tileIndex = 0;
		
		if(image != null) {
			// If the picture is presented - extracting pieces from it.
			for(int row = 0; row < rows; row++)
				for(int col = 0; col < cols; col++) {
					// Positions are relative to the grid origin; painting adds the offset by
					// translating.
					tileX[tileIndex] = col * tileWidth;
					tileY[tileIndex] = row * tileHeight;
					tiles[tileIndex] = Image.createImage(image, tileX[tileIndex],
						tileY[tileIndex], tileWidth, tileHeight, Sprite.TRANS_NONE);
					grid[row][col] = tileIndex++;
				}
		} else {
			// The font, that is used for printing pieces' sequence numbers.
			Font digitFont = Font.getFont(Font.FACE_SYSTEM, Settings.digitStyle, Settings.digitSize);
			
			// Creating pieces in a system way if the picture is not presented.
			Graphics g;
			for(int row = 0; row < rows; row++)
				for(int col = 0; col < cols; col++) {
					tileX[tileIndex] = col * tileWidth;
					tileY[tileIndex] = row * tileHeight;
					tiles[tileIndex] = Image.createImage(tileWidth, tileHeight);
					g = tiles[tileIndex].getGraphics();
					
					// Filling the background of the piece.
					g.setColor(Settings.segmentColor);
					g.fillRect(0, 0, tileWidth, tileHeight);
					g.setColor(Settings.borderColor);
					g.drawRect(0, 0, tileWidth - 1, tileHeight - 1);
					// Labels are 1-based: tile 0 shows 1.
					String text = Integer.toString(tileIndex + 1);
					g.setFont(digitFont);
					g.setColor(Settings.digitColor);
					g.drawString(text, (tileWidth - digitFont.stringWidth(text)) / 2,
						(tileHeight - digitFont.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
					grid[row][col] = tileIndex++;
				}
		}
		
		// Choosing the position of the empty place.
		if(Settings.randomStart) {
			emptyCol = Main.randomInt(0, cols - 1);
			emptyRow = Main.randomInt(0, rows - 1);
		} else {
			emptyCol = cols - 1;
			emptyRow = rows - 1;
		}
		// grid still holds the solved order here, so this is also the index of the tile at the
		// empty cell; that tile is not drawn until the win.
		emptyIndex = emptyCol + emptyRow * cols;
		
		// Starting the painting thread. Its first frame is drawn at once, so a redraw requested
		// before the thread first waits is not lost.
		lock = new Object();
		pending = true;
		new Thread(this).start();
		
		// Creating the slide animator and the key dispatcher.
		animator = new SlideAnimator(this, tileX, tileY);
		// The dispatcher and the shuffler share the animator's lock so they can wait for each
		// slide to finish.
		keys = new KeyEventDispatcher(this, animator.getLock());
		
		// Starting the shuffling thread.
		ShuffleAnimator shuffler = new ShuffleAnimator(this,
			animator.getLock(), shuffles,
			Settings.normalChance, Settings.repeatChance, Settings.reverseChance);
		new Thread(shuffler).start();
	}
	
	public final void showNotify() {
		
		// The buffer is refreshed each time the canvas is shown again.
		requestRedraw();
	}
	
	public final void keyPressed(int keyCode) {
		
		int action = getGameAction(keyCode);
		
		// Returning to the main menu.
		if(action == Canvas.FIRE) {
			// The canvas stays referenced in Main, so Continue returns to this game.
			Main.showMenu();
			return;
		}
		
		// Keys are ignored while the field is locked.
		if(locked) return;
		
		/*
		 * If the animator is busy - response for the key is dependent on the
		 * movement mode set in the settings.
		 */
		if(animator.isBusy()) {
			// Mode 0 has no case, so the key is dropped.
			switch(Settings.moveMode) {
				
				// Passing the key to the dispatcher to be handled after the slide ends.
				case 1: keys.postKey(getKeyCode(action)); break;
				
				// Ending the current move and starting the next one.
				case 2:
					// move() refuses while the animator is busy, so the slide must finish first.
					animator.finish();
					move(action);
				break;
			}
		} else move(action);
	}
	
	public final void keyRepeated(int keyCode) {
		
		keyPressed(keyCode);
	}
	
	/**
	 * Starts a segment's sliding to the free space if it is possible.
	 * @param direction direction of a move
	 * @return false - couldn't move.
	 */
	public final boolean move(int direction) {
		
		// Nothing is moved after the win or while a slide takes place.
		if(emptyIndex < 0 || animator.isBusy()) return false;
		
		// Directions name where the moving tile goes. The hidden empty tile jumps at once to the
		// moving tile's start, then the visible tile is animated and the two grid cells swap.
		switch(direction) {
			// UP moves the tile below the empty cell up into it.
			case Canvas.UP:
				if(emptyRow < rows - 1) {
					tileY[grid[emptyRow][emptyCol]] += tileHeight;
					animator.startSlide(grid[emptyRow + 1][emptyCol], 0, -tileHeight);
					int i = grid[emptyRow][emptyCol];
					grid[emptyRow][emptyCol] = grid[emptyRow + 1][emptyCol];
					grid[emptyRow + 1][emptyCol] = i; emptyRow++;
					return true;
				} else return false;
			// DOWN moves the tile above the empty cell down into it.
			case Canvas.DOWN:
				if(emptyRow > 0) {
					tileY[grid[emptyRow][emptyCol]] -= tileHeight;
					animator.startSlide(grid[emptyRow - 1][emptyCol], 0, tileHeight);
					int i = grid[emptyRow][emptyCol];
					grid[emptyRow][emptyCol] = grid[emptyRow - 1][emptyCol];
					grid[emptyRow - 1][emptyCol] = i; emptyRow--;
					return true;
				} else return false;
			// LEFT moves the tile right of the empty cell into it.
			case Canvas.LEFT:
				if(emptyCol < cols - 1) {
					tileX[grid[emptyRow][emptyCol]] += tileWidth;
					animator.startSlide(grid[emptyRow][emptyCol + 1], -tileWidth, 0);
					int i = grid[emptyRow][emptyCol];
					grid[emptyRow][emptyCol] = grid[emptyRow][emptyCol + 1];
					grid[emptyRow][emptyCol + 1] = i; emptyCol++;
					return true;
				} else return false;
			// RIGHT moves the tile left of the empty cell into it.
			case Canvas.RIGHT:
				if(emptyCol > 0) {
					tileX[grid[emptyRow][emptyCol]] -= tileWidth;
					animator.startSlide(grid[emptyRow][emptyCol - 1], tileWidth, 0);
					int i = grid[emptyRow][emptyCol];
					grid[emptyRow][emptyCol] = grid[emptyRow][emptyCol - 1];
					grid[emptyRow][emptyCol - 1] = i; emptyCol--;
					return true;
				} else return false;
		}
		return false;
	}
	
	/**
	 * While the field is locked, keys are ignored and the win is not checked.
	 */
	public final void setLocked(boolean islocked) {
		
		this.locked = islocked;
	}
	
	/**
	 * Checks if the player has won the game, verifying if the sequence numbers
	 * of the pieces stay in right order. If not, the method doesn't do anything.
	 */
	public final void checkWin() {
		
		// No win is checked while the field is locked.
		if(locked) return;
		
		// Checking whether all pieces are in order.
		int tileIndex = 0;
		// Every tile, the hidden one included, must be back in row order, so the empty cell must
		// also return to where it started. After a win emptyIndex is -1, which draws every piece
		// and stops move().
		for(int row = 0; row < rows; row++)
			for(int col = 0; col < cols; col++)
				if(grid[row][col] != tileIndex++) return;
		
		// Marking the game as won: every piece is drawn and no more moves are made.
		emptyIndex = -1;
	}
	
	/**
	 * Request the image buffer to be refreshed in the near future.
	 */
	public final void requestRedraw() {
		
		synchronized(lock) {
			// A request during painting only sets pending, so the loop paints once more without
			// waiting; several requests then merge into one frame.
			if(drawing) pending = true; else
				lock.notifyAll();
		}
	}
	
	public final void paint(Graphics g) {
		
		// The image buffer is being blitted to the physical graphics context.
		synchronized(buffer) {
			// Holding the buffer lock keeps paint from showing a half-drawn frame.
			g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
		}
	}
	
	/**
	 * Waits for request to repaint the image buffer on the actual range.
	 */
	public final void run() {
		
		try {
			while(true) {
				
				// Waiting for a redraw request.
				synchronized(lock) {
					// A pending request skips the wait; otherwise drawing is cleared and waiters
					// are told the frame is done.
					if(pending) {
						pending = false;
					} else {
						drawing = false;
						lock.notifyAll();
						lock.wait();
					}
					drawing = true;
				}
				
				// Painting.
				synchronized(buffer) {
					
					// Filling the background.
					bufferGraphics.setColor(Settings.backgroundColor);
					bufferGraphics.fillRect(0, 0, width, height);
					// Tile coordinates are grid-relative; the translation is undone below so the
					// next frame starts from the screen origin.
					bufferGraphics.translate(offsetX, offsetY);
					
					// Drawing all pieces except the empty one.
					for(int i = 0; i < tiles.length; i++) {
						if(i != emptyIndex) bufferGraphics.drawImage(tiles[i],
							tileX[i], tileY[i], Graphics.TOP | Graphics.LEFT);
					}
					
					bufferGraphics.translate(-offsetX, -offsetY);
				}
				repaint();
			}
		} catch(InterruptedException ex) {}
	}
}
