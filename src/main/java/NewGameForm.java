/*
 * A form that sets up a new game: board width and height, number of shuffle moves, image path and
 * two options, all seeded from Settings. Editing either size refills the shuffle count. OK copies
 * the fields back into Settings, loads the image from the file system and passes it with the count
 * to Main.startGame, while Back returns to the menu. The image field's browse command hands the
 * current path to Main.showPrompt, and the chosen path comes back through onImageChosen.
 */
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;

public final class NewGameForm extends Form implements StringCallback, CommandListener, ItemCommandListener, ItemStateListener {
	private TextField widthField;
	private TextField heightField;
	private TextField shuffleField;
	private TextField imageField;
	private ChoiceGroup modeChoice;

	public NewGameForm() {
		super("Новая игра");

		// Sizes are limited to two characters.
		widthField = new TextField("Горизонтальный размер поля", Integer.toString(Settings.columns), 2, TextField.NUMERIC);
		heightField = new TextField("Вертикальный размер поля", Integer.toString(Settings.rows), 2, TextField.NUMERIC);
		shuffleField = new TextField("Число запутывающих ходов", "0", 10, TextField.NUMERIC);
		imageField = new TextField("Изображение", Settings.imagePath, 256, TextField.ANY);
		imageField.addCommand(new Command("Обзор", Command.ITEM, 1));
		imageField.setItemCommandListener(this);

		modeChoice = new ChoiceGroup(null, ChoiceGroup.MULTIPLE);
		modeChoice.append("Квадратные сегменты", null);
		modeChoice.setSelectedIndex(0, Settings.keepAspect);
		modeChoice.append("Случайный убираемый сегмент", null);
		modeChoice.setSelectedIndex(1, Settings.randomStart);

		append(widthField);
		append(heightField);
		append(shuffleField);
		append(imageField);
		append(modeChoice);

		addCommand(new Command("OK", Command.OK, 1));
		addCommand(new Command("Назад", Command.BACK, 2));
		setCommandListener(this);

		setItemStateListener(this);
		// Running the size handler once replaces the "0" set above with the count derived from the
		// stored sizes.
		itemStateChanged(widthField);
	}

	public final void itemStateChanged(Item item) {
		if ((item == widthField) || (item == heightField)) {
			// The suggested count is width × height × shuffleCoef, truncated; 4 × 4 with a
			// factor of 10 gives 160. While a size field is empty the count stays.
			try {
				shuffleField.setString(Integer.toString((int)(Float.parseFloat(widthField.getString()) * Float.parseFloat(heightField.getString()) * Settings.shuffleCoef)));
			} catch (NumberFormatException e) {
			}
		}
	}

	public final void commandAction(Command cmd, Displayable disp) {
		if (cmd.getCommandType() == Command.OK) {
			// Settings are stored before the image loads, so they are kept even if loading fails.
			// An empty size keeps the old one.
			try { Settings.columns = Integer.parseInt(widthField.getString()); } catch (NumberFormatException e) {}
			try { Settings.rows = Integer.parseInt(heightField.getString()); } catch (NumberFormatException e) {}
			Settings.keepAspect = modeChoice.isSelected(0);
			Settings.randomStart = modeChoice.isSelected(1);
			Settings.imagePath = imageField.getString();

			Image image = null;
			try {
				InputStream img = Connector.openInputStream("file:///" + Settings.imagePath);
				try {
					image = Image.createImage(img);
				} finally {
					img.close();
				}
			} catch (Exception e) {
			}

			// An empty count makes no shuffle moves.
			int shuffles = 0;
			try { shuffles = Integer.parseInt(shuffleField.getString()); } catch (NumberFormatException e) {}
			Main.startGame(image, shuffles);
		} else {
			Main.showMenu();
		}
	}

	/**
	 * The browse command is the only item command added, so any item command opens the prompt.
	 */
	public final void commandAction(Command cmd, Item source) {
		Main.showPrompt(this, imageField.getString());
	}

	/**
	 * Null, which is sent on cancel, keeps the typed path, and either way the form is shown again.
	 */
	public final void onImageChosen(String name) {
		if (name != null)
			imageField.setString(name);
		Main.show(this);
	}
}
