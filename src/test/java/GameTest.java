import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game in MicroEmulator's headless emulator, as the phone does, and drives it as a user:
 * one test a job of the game, then the rules the jobs rest on. The phone's home, with its record
 * stores and file roots, is target/home.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {
	
	static final File HOME = new File("target/home").getAbsoluteFile();
	static final File ROOT = new File(HOME, ".microemulator/filesystem/c");
	
	static DisplayAccess display;
	static Displayable firstScreen;
	static Object[] defaults;
	
	/** A 3 × 4 board of square tiles on the emulator's screen. */
	static final int COLS = 3, ROWS = 4;
	
	/** The default device's key codes for down and the centre key, on forms and lists. */
	static final int DOWN_KEY = -2, FIRE_KEY = -5;
	
	@BeforeClass
	public static void startPhone() throws Exception {
		System.setProperty("java.awt.headless", "true");
		System.setProperty("user.home", HOME.getPath());
		delete(HOME);
		launch();
		firstScreen = showing(MainMenu.class);
		Field[] fields = Settings.class.getFields();
		defaults = new Object[fields.length];
		for(int i = 0; i < fields.length; i++) defaults[i] = fields[i].get(null);
	}
	
	/** Each test starts at the menu with the first run's settings and quick slides. */
	@Before
	public void toMenu() throws Exception {
		Field[] fields = Settings.class.getFields();
		for(int i = 0; i < fields.length; i++) fields[i].set(null, defaults[i]);
		Settings.moveDuration = 150;
		Main.showMenu();
		showing(MainMenu.class);
	}
	
	@Test
	public void job01StartShowsMainMenu() throws Exception {
		List menu = (List) firstScreen;
		assertEquals("Главное меню", menu.getTitle());
		assertEquals(4, menu.size());
		String[] items = {"Новая игра", "Продолжить", "Настройки", "Выход"};
		for(int i = 0; i < items.length; i++) assertEquals(items[i], menu.getString(i));
		// No game was started yet, so Continue shows the new-game form.
		pick(1);
		showing(NewGameForm.class);
	}
	
	@Test
	public void job02NewGameFormFollowsSettingsAndSize() throws Exception {
		Form form = newGameForm();
		assertEquals("3", field(form, 0));
		assertEquals("4", field(form, 1));
		assertEquals("32", field(form, 2));
		assertEquals("", field(form, 3));
		ChoiceGroup modes = (ChoiceGroup) form.get(4);
		assertTrue(modes.isSelected(0));
		assertFalse(modes.isSelected(1));
		press("Назад");
		
		Settings.shuffleCoef = 10;
		form = newGameForm();
		assertEquals("120", field(form, 2));
		TextField width = (TextField) form.get(0);
		width.setString("4");
		width.notifyStateChanged();
		assertEquals("160", field(form, 2));
		// While a size is retyped the count stays.
		width.setString("");
		width.notifyStateChanged();
		assertEquals("160", field(form, 2));
		press("Назад");
		showing(MainMenu.class);
	}
	
	@Test
	public void job03NumberedGameIsShuffledWhileKeysAreLocked() throws Exception {
		Form form = newGameForm();
		((TextField) form.get(0)).setString("4");
		startGame(form, 0);
		// The form's values are kept in Settings for the next form.
		form = newGameForm();
		assertEquals("4", field(form, 0));
		((TextField) form.get(0)).setString("3");
		startGame(form, 0);
		int[][] solved = new int[COLS * ROWS][];
		for(int i = 0; i < solved.length; i++) {
			solved[i] = cell(i % COLS, i / COLS);
			assertEquals(i == solved.length - 1, empty(solved[i]));
		}
		assertEquals(Settings.segmentColor & 0xFFFFFF, inside(solved[0]));
		assertTrue(has(solved[0], Settings.digitColor));
		
		// One shuffle move; a key pressed during it would be queued, but the board is locked.
		Settings.moveDuration = 600;
		Settings.moveMode = 1;
		startGame(newGameForm(), 1);
		// DOWN could move a tile after either first move, were it not dropped.
		key(Canvas.DOWN);
		settle(2);
		assertTrue(empty(cell(2, 2)) || empty(cell(1, 3)));
		assertFalse(empty(cell(2, 3)));
	}
	
	@Test
	public void job04ArrowKeysMoveTilesAndOrderWins() throws Exception {
		startGame(newGameForm(), 0);
		int[] nine = cell(2, 2);
		key(Canvas.DOWN);
		settle(1);
		assertTrue(empty(cell(2, 2)));
		assertTrue(same(nine, cell(2, 3)));
		
		key(Canvas.UP);
		settle(1);
		// Won: the last tile is drawn and keys move nothing.
		assertTrue(same(nine, cell(2, 2)));
		assertFalse(empty(cell(2, 3)));
		key(Canvas.DOWN);
		settle(1);
		assertTrue(same(nine, cell(2, 2)));
		assertFalse(empty(cell(2, 3)));
	}
	
	@Test
	public void job05KeyDuringSlideIgnoredInManualMode() throws Exception {
		downThenRight(0);
		settle(2);
		assertTrue(empty(cell(2, 2)));
	}
	
	@Test
	public void job05KeyDuringSlideQueuedInAutomaticMode() throws Exception {
		int[][] tiles = downThenRight(1);
		// Nine is still sliding down; eight follows it.
		assertFalse(same(tiles[0], cell(2, 3)));
		settle(3);
		assertTrue(same(tiles[0], cell(2, 3)));
		assertTrue(same(tiles[1], cell(2, 2)));
		assertTrue(empty(cell(1, 2)));
	}
	
	@Test
	public void job05KeyDuringSlideFinishesItInFastMode() throws Exception {
		int[][] tiles = downThenRight(2);
		assertTrue(same(tiles[0], cell(2, 3)));
		settle(2);
		assertTrue(same(tiles[1], cell(2, 2)));
		assertTrue(empty(cell(1, 2)));
	}
	
	@Test
	public void job06FireShowsMenuAndContinueReturnsToGame() throws Exception {
		PuzzleCanvas board = startGame(newGameForm(), 0);
		key(Canvas.FIRE);
		showing(MainMenu.class);
		pick(1);
		assertSame(board, showing(PuzzleCanvas.class));
	}
	
	@Test
	public void job07BrowserListsSortsAndChoosesPicture() throws Exception {
		String[] made = {"zeta/", "Alpha/", "b.txt", "A.png", "C.jpg"};
		for(int i = 0; i < made.length; i++) {
			File f = new File(ROOT, "Browse/" + made[i]);
			if(made[i].endsWith("/")) f.mkdirs(); else f.createNewFile();
		}
		Form form = newGameForm();
		List browser = browse(form);
		assertEquals("Корень", browser.getTitle());
		open(browser, "c/");
		assertEquals("c/", browser.getTitle());
		open(browser, "Browse/");
		assertEquals("Browse/", browser.getTitle());
		assertEquals("[Alpha/, zeta/, A.png, b.txt, C.jpg]", entries(browser));
		open(browser, "zeta/");
		assertEquals("zeta/", browser.getTitle());
		press("Назад");
		assertEquals("Browse/", browser.getTitle());
		assertEquals("zeta/", browser.getString(browser.getSelectedIndex()));
		// A folder gone since it was listed can't be entered.
		new File(ROOT, "Browse/zeta").delete();
		open(browser, "zeta/");
		assertEquals("Browse/", browser.getTitle());
		assertEquals("[Alpha/, A.png, b.txt, C.jpg]", entries(browser));
		press("Отмена");
		assertSame(form, showing(NewGameForm.class));
		assertEquals("", field(form, 3));
		
		// The browser opens at the field's folder with its file selected.
		((TextField) form.get(3)).setString("c/Browse/b.txt");
		browser = browse(form);
		assertEquals("Browse/", browser.getTitle());
		assertEquals("b.txt", browser.getString(browser.getSelectedIndex()));
		open(browser, "A.png");
		assertSame(form, showing(NewGameForm.class));
		assertEquals("c/Browse/A.png", field(form, 3));
		
		// A folder that can't be listed falls back to the roots.
		((TextField) form.get(3)).setString("nothere/x.png");
		assertEquals("Корень", browse(form).getTitle());
	}
	
	@Test
	public void job08PictureIsCutIntoTiles() throws Exception {
		// A wide picture: red left half, blue right half.
		BufferedImage picture = new BufferedImage(120, 40, BufferedImage.TYPE_INT_RGB);
		for(int x = 0; x < 120; x++)
			for(int y = 0; y < 40; y++) picture.setRGB(x, y, x < 60 ? 0xFF0000 : 0x0000FF);
		new File(ROOT, "Pics").mkdirs();
		ImageIO.write(picture, "png", new File(ROOT, "Pics/wide.png"));
		
		// Square tiles: the picture is stretched over the whole grid.
		Form form = newGameForm();
		((TextField) form.get(3)).setString("c/Pics/wide.png");
		startGame(form, 0);
		assertEquals(0xFF0000, inside(cell(0, 0)));
		assertEquals(0x0000FF, inside(cell(2, 0)));
		assertTrue(empty(cell(2, 3)));
		
		// Free tiles: the picture keeps its aspect, centred with background above.
		form = newGameForm();
		((ChoiceGroup) form.get(4)).setSelectedIndex(0, false);
		PuzzleCanvas board = startGame(form, 0);
		int[] screen = screen();
		int w = board.getWidth(), h = board.getHeight();
		assertEquals(0, screen[5 * w + w / 2] & 0xFFFFFF);
		assertEquals(0xFF0000, screen[h / 2 * w + 10] & 0xFFFFFF);
		assertEquals(0x0000FF, screen[h / 2 * w + w - 10] & 0xFFFFFF);
		
		// A picture that can't be read gives numbered tiles.
		form = newGameForm();
		((TextField) form.get(3)).setString("c/Pics/none.png");
		startGame(form, 0);
		assertTrue(has(cell(0, 0), Settings.digitColor));
	}
	
	@Test
	public void job09SettingsFormStoresOrDropsEdits() throws Exception {
		Form form = settingsForm();
		assertEquals("FF000000", field(form, 0));
		assertEquals("FFD0D0D0", field(form, 1));
		((TextField) form.get(0)).setString("zz");
		((TextField) form.get(1)).setString("FF00FF00");
		((ChoiceGroup) form.get(4)).setSelectedIndex(0, true);
		((ChoiceGroup) form.get(11)).setSelectedIndex(2, true);
		// An empty number keeps its old value, and the fields after it are still stored.
		((TextField) form.get(6)).setString("");
		press("OK");
		showing(MainMenu.class);
		
		startGame(newGameForm(), 0);
		assertEquals(0x00FF00, inside(cell(0, 0)));
		assertEquals(0, cell(2, 3)[0] & 0xFFFFFF);
		
		form = settingsForm();
		assertEquals("FF000000", field(form, 0));
		assertEquals("2.7", field(form, 6));
		assertEquals(0, ((ChoiceGroup) form.get(4)).getSelectedIndex());
		assertEquals(2, ((ChoiceGroup) form.get(11)).getSelectedIndex());
		((TextField) form.get(1)).setString("FFFF0000");
		press("Отмена");
		showing(MainMenu.class);
		assertEquals("FF00FF00", field(settingsForm(), 1));
	}
	
	@Test
	public void job10SettingsKeptAfterRestart() throws Exception {
		Form form = settingsForm();
		((TextField) form.get(10)).setString("321");
		((ChoiceGroup) form.get(11)).setSelectedIndex(1, true);
		press("OK");
		exit();
		// A new start of the program begins with the first run's values until it loads.
		Settings.moveDuration = 600;
		Settings.moveMode = 0;
		launch();
		showing(MainMenu.class);
		form = settingsForm();
		assertEquals("321", field(form, 10));
		assertEquals(1, ((ChoiceGroup) form.get(11)).getSelectedIndex());
	}
	
	@Test
	public void job11ExitDestroysProgram() throws Exception {
		exit();
		assertFalse(MIDletBridge.getCurrentMIDlet() instanceof Main);
		launch();
	}
	
	@Test
	public void rulesFilePathNavigatesDownAndUp() {
		FilePath path = new FilePath(null);
		path.navigate("c/");
		path.navigate("a/");
		assertEquals("c/a/", path.getPath());
		path.navigate(null);
		assertEquals("c/", path.getPath());
		path.navigate(null);
		assertEquals(null, path.getPath());
		path.navigate(null);
		assertEquals(null, path.getPath());
	}
	
	@Test
	public void rulesSortEntriesAndChainedEnumerationSkipEmptyParts() {
		assertEquals("[a.png, B.txt]", drain(FilePath.sortEntries(elements(new String[] {"B.txt", "a.png"}))));
		assertEquals("[A/, b/]", drain(FilePath.sortEntries(elements(new String[] {"b/", "A/"}))));
		Enumeration none = FilePath.sortEntries(elements(new String[0]));
		assertFalse(none.hasMoreElements());
		try {
			none.nextElement();
			fail();
		} catch(NoSuchElementException expected) {}
		
		ChainedEnumeration chain = new ChainedEnumeration();
		chain.append(null);
		chain.append(elements(new String[] {"x"}));
		chain.append(elements(new String[0]));
		chain.append(elements(new String[] {"y", "z"}));
		assertEquals("[x, y, z]", drain(chain));
	}
	
	@Test
	public void rulesImageScalerGivesRequestedSize() {
		Image original = Image.createImage(16, 8);
		Image larger = ImageScaler.scale(original, 40, 30);
		assertEquals(40, larger.getWidth());
		assertEquals(30, larger.getHeight());
		Image smaller = ImageScaler.scale(original, 5, 3);
		assertEquals(5, smaller.getWidth());
		assertEquals(3, smaller.getHeight());
	}
	
	// ---- The phone.
	
	/** Record stores are kept on file, so that a second start of the program reads them. */
	static void launch() throws Exception {
		Headless.main(new String[] {"--rms", "file", "--appclassloader", "system",
			"--impl", "org.microemu.cldc.file.FileSystem", "Main"});
		display = MIDletBridge.getMIDletAccess().getDisplayAccess();
	}
	
	/** Chooses Выход and waits until the phone has let the program go. */
	static void exit() throws Exception {
		pick(3);
		for(int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() instanceof Main; i++) Thread.sleep(20);
	}
	
	/** Waits until a screen of the type is shown, and returns it. */
	static Displayable showing(Class type) throws Exception {
		for(int i = 0; i < 250; i++) {
			Displayable current = display.getCurrent();
			if(type.isInstance(current)) return current;
			Thread.sleep(20);
		}
		throw new AssertionError(type.getName() + " not shown but " + display.getCurrent());
	}
	
	/** Chooses a menu item; from the board, FIRE shows the menu first. */
	static void pick(int index) throws Exception {
		if(display.getCurrent() instanceof PuzzleCanvas) key(Canvas.FIRE);
		List menu = (List) showing(MainMenu.class);
		menu.setSelectedIndex(index, true);
		display.commandAction(List.SELECT_COMMAND, menu);
	}
	
	/** The soft key with the label on the current screen, as the phone lists them, or null. */
	static Command command(String label) throws Exception {
		Method commands = Displayable.class.getDeclaredMethod("getCommands");
		commands.setAccessible(true);
		Vector list = (Vector) commands.invoke(display.getCurrent());
		for(int i = 0; i < list.size(); i++)
			if(((Command) list.elementAt(i)).getLabel().equals(label)) return (Command) list.elementAt(i);
		return null;
	}
	
	static void press(String label) throws Exception {
		Command command = command(label);
		if(command == null) throw new AssertionError("no command " + label + " on " + display.getCurrent());
		display.commandAction(command, display.getCurrent());
	}
	
	static void key(int action) {
		display.keyPressed(((Canvas) display.getCurrent()).getKeyCode(action));
	}
	
	static Form newGameForm() throws Exception {
		pick(0);
		return (Form) showing(NewGameForm.class);
	}
	
	static Form settingsForm() throws Exception {
		pick(2);
		return (Form) showing(SettingsForm.class);
	}
	
	static String field(Form form, int index) {
		return ((TextField) form.get(index)).getString();
	}
	
	static PuzzleCanvas startGame(Form form, int shuffles) throws Exception {
		((TextField) form.get(2)).setString(Integer.toString(shuffles));
		press("OK");
		PuzzleCanvas board = (PuzzleCanvas) showing(PuzzleCanvas.class);
		Thread.sleep(200);
		return board;
	}
	
	/** Waits for that many slides and the frame after them. */
	static void settle(int slides) throws Exception {
		Thread.sleep(slides * Settings.moveDuration + 400);
	}
	
	/**
	 * On a solved board with slides of 1.5 s in the move mode, presses DOWN, then RIGHT during
	 * that slide, and waits 0.3 s. Returns tiles 9 and 8 as they were drawn before.
	 */
	static int[][] downThenRight(int mode) throws Exception {
		Settings.moveDuration = 1500;
		Settings.moveMode = mode;
		startGame(newGameForm(), 0);
		int[][] tiles = {cell(2, 2), cell(1, 2)};
		key(Canvas.DOWN);
		Thread.sleep(100);
		key(Canvas.RIGHT);
		Thread.sleep(300);
		return tiles;
	}
	
	/** Moves the focus to the picture field and presses Обзор. */
	static List browse(Form form) throws Exception {
		for(int i = 0; i < 10 && command("Обзор") == null; i++) {
			display.keyPressed(DOWN_KEY);
			Thread.sleep(100);
		}
		press("Обзор");
		return (List) showing(FileBrowser.class);
	}
	
	static void open(List browser, String entry) throws Exception {
		for(int i = 0; i < browser.size(); i++)
			if(browser.getString(i).equals(entry)) browser.setSelectedIndex(i, true);
		// Открыть is the list's select command, given by the centre key.
		display.keyPressed(FIRE_KEY);
		Thread.sleep(100);
	}
	
	static String entries(List browser) {
		Vector v = new Vector();
		for(int i = 0; i < browser.size(); i++) v.addElement(browser.getString(i));
		return v.toString();
	}
	
	// ---- The screen.
	
	static int[] screen() {
		Canvas board = (Canvas) display.getCurrent();
		int w = board.getWidth(), h = board.getHeight();
		Image image = Image.createImage(w, h);
		display.paint(image.getGraphics());
		int[] pixels = new int[w * h];
		image.getRGB(pixels, 0, w, 0, 0, w, h);
		return pixels;
	}
	
	/** The pixels of a cell of the 3 × 4 board of square tiles. */
	static int[] cell(int col, int row) {
		int[] screen = screen();
		Canvas board = (Canvas) display.getCurrent();
		int w = board.getWidth(), h = board.getHeight();
		int side = Math.min(w / COLS, h / ROWS);
		int x = (w - COLS * side) / 2 + col * side, y = (h - ROWS * side) / 2 + row * side;
		int[] pixels = new int[side * side];
		for(int i = 0; i < side; i++) System.arraycopy(screen, (y + i) * w + x, pixels, i * side, side);
		return pixels;
	}
	
	/** A pixel of the cell just inside the tile's border. */
	static int inside(int[] pixels) {
		int side = (int) Math.sqrt(pixels.length);
		return pixels[3 * side + 3] & 0xFFFFFF;
	}
	
	static boolean empty(int[] pixels) {
		for(int i = 0; i < pixels.length; i++)
			if((pixels[i] & 0xFFFFFF) != (Settings.backgroundColor & 0xFFFFFF)) return false;
		return true;
	}
	
	static boolean has(int[] pixels, int color) {
		for(int i = 0; i < pixels.length; i++)
			if((pixels[i] & 0xFFFFFF) == (color & 0xFFFFFF)) return true;
		return false;
	}
	
	static boolean same(int[] a, int[] b) {
		return java.util.Arrays.equals(a, b);
	}
	
	// ---- Data.
	
	static Enumeration elements(String[] items) {
		Vector v = new Vector();
		for(int i = 0; i < items.length; i++) v.addElement(items[i]);
		return v.elements();
	}
	
	static String drain(Enumeration e) {
		Vector v = new Vector();
		while(e.hasMoreElements()) v.addElement(e.nextElement());
		return v.toString();
	}
	
	static void delete(File f) {
		File[] children = f.listFiles();
		for(int i = 0; children != null && i < children.length; i++) delete(children[i]);
		f.delete();
	}
}
