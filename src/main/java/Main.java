import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * A sliding puzzle game. A picture is split into pieces that should be put in right order.
 * If no picture is set, the pieces show their sequence numbers.
 */
public class Main extends MIDlet {
	
	/** Generator used by the randomInt() method. */
	private static Random random = new Random();
	
	/** Current instance of the program. */
	private static Main instance;
	
	private static Display display;
	
	/** Main menu instance. */
	private static MainMenu menu;
	
	/** Instance of a canvas with the game. */
	private static PuzzleCanvas gameCanvas;
	
	/**
	 * Runs before startApp and fills the static fields that every static show method relies on, so
	 * none of them may be called earlier.
	 */
	public Main() {
		
		// Initializing the instance.
		instance = this;
		
		// Caching the display.
		display = Display.getDisplay(this);
		
		// Initializing needed objects.
		menu = new MainMenu();
		
		// Loading the settings.
		Settings.load();
	}
	
	public void startApp() {
		
		showMenu();
	}
	
	public void pauseApp() {
		
		notifyPaused();
	}
	
	public void destroyApp(boolean unconditional) {
		
		// Saving the data.
		Settings.save();
		
		notifyDestroyed();
	}
	
	public static void showNewGame() {
		
		display.setCurrent(new NewGameForm());
	}
	
	/**
	 * Starts a new game with the picture.
	 * @param image picture to be split, or null for numbered pieces
	 */
	public static void startGame(Image image, int shuffles) {
		
		// Creating the game canvas.
		gameCanvas = new PuzzleCanvas(image, Settings.columns, Settings.rows, shuffles);
		
		display.setCurrent(gameCanvas);
	}
	
	public static void showMenu() {
		
		display.setCurrent(menu);
	}
	
	public static void showPrompt(StringCallback callback, String path) {
		
		display.setCurrent(new FileBrowser(callback, path));
	}
	
	public static void show(Displayable disp) {
		
		display.setCurrent(disp);
	}
	
	public static void resumeGame() {
		
		// Continue falls back to the new-game form until a game has been started.
		if(gameCanvas == null)
			showNewGame(); else
			display.setCurrent(gameCanvas);
	}
	
	public static void showSettings() {
		
		display.setCurrent(new SettingsForm());
	}
	
	public static void exit() {
		
		// Goes through destroyApp so the settings are saved before the program ends.
		instance.destroyApp(false);
	}
	
	/** Returns a random integer in the indicated interval. */
	public static int randomInt(int min, int max) {
		
		// Clearing the sign bit keeps the remainder non-negative; for min 0 and max 3 the result
		// is x % 4 + 0, in 0..3. Needs max >= min.
		return (random.nextInt() & Integer.MAX_VALUE) % (max - min + 1) + min;
	}
}
