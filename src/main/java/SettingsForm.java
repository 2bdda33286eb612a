/*
 * Builds a form preloaded from the current Settings values and, on OK, copies the parsed field
 * values back into Settings; every command then returns to the main menu. Colors are edited as
 * hexadecimal text, digit size is one of three exclusive choices and digit style is three
 * independent check boxes. Only the fields in memory change; they reach the record store when
 * Settings.save runs.
 */
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class SettingsForm extends Form implements CommandListener {
	
	private TextField backgroundField;
	private TextField borderField;
	private TextField segmentField;
	private TextField digitField;
	private TextField shuffleFactorField;
	private TextField normalField;
	private TextField repeatField;
	private TextField reverseField;
	private TextField durationField;
	private ChoiceGroup modeGroup;
	private ChoiceGroup sizeGroup;
	private ChoiceGroup styleGroup;
	
	public SettingsForm() {
		
		// Form operations.
		super("Настройки");
		
		// Items.
		backgroundField = new TextField("Фоновый цвет поля",
			Integer.toHexString(Settings.backgroundColor).toUpperCase(), 8, TextField.ANY);
		// Colors are shown as uppercase hex in at most 8 characters, enough for all 32 bits, e.g.
		// 0xFFD0D0D0 appears as FFD0D0D0; a value with a zero top byte shows fewer digits.
		segmentField = new TextField("Фоновый цвет сегментов",
			Integer.toHexString(Settings.segmentColor).toUpperCase(), 8, TextField.ANY);
		borderField = new TextField("Цвет рамки сегментов",
			Integer.toHexString(Settings.borderColor).toUpperCase(), 8, TextField.ANY);
		digitField = new TextField("Цвет цифр сегментов",
			Integer.toHexString(Settings.digitColor).toUpperCase(), 8, TextField.ANY);
		sizeGroup = new ChoiceGroup("Размер цифр", ChoiceGroup.EXCLUSIVE);
		sizeGroup.append("Малый", null);
		sizeGroup.append("Средний", null);
		sizeGroup.append("Большой", null);
		// Font size constants are not in display order (SIZE_MEDIUM is 0), so each is mapped to
		// its item explicitly.
		switch(Settings.digitSize) {
			case Font.SIZE_MEDIUM: sizeGroup.setSelectedIndex(1, true); break;
			case Font.SIZE_SMALL: sizeGroup.setSelectedIndex(0, true); break;
			case Font.SIZE_LARGE: sizeGroup.setSelectedIndex(2, true); break;
		}
		styleGroup = new ChoiceGroup("Стиль цифр", ChoiceGroup.MULTIPLE);
		styleGroup.append("Курсивный", null);
		styleGroup.append("Полужирный", null);
		styleGroup.append("Подчеркнутый", null);
		// Each flag is tested by its own bit, so a combination such as bold and italic checks both
		// boxes.
		styleGroup.setSelectedIndex(0, (Settings.digitStyle & Font.STYLE_ITALIC) != 0);
		styleGroup.setSelectedIndex(1, (Settings.digitStyle & Font.STYLE_BOLD) != 0);
		styleGroup.setSelectedIndex(2, (Settings.digitStyle & Font.STYLE_UNDERLINED) != 0);
		// DECIMAL input allows the fractional coefficient, e.g. 2.7.
		shuffleFactorField = new TextField("Коэффициент запутывания",
			Float.toString(Settings.shuffleCoef), 10, TextField.DECIMAL);
		normalField = new TextField("Вероятность нормального хода",
			Integer.toString(Settings.normalChance), 10, TextField.NUMERIC);
		repeatField = new TextField("Вероятность повторного хода",
			Integer.toString(Settings.repeatChance), 10, TextField.NUMERIC);
		reverseField = new TextField("Вероятность обратного хода",
			Integer.toString(Settings.reverseChance), 10, TextField.NUMERIC);
		durationField = new TextField("Время передвижения сегментов",
			Integer.toString(Settings.moveDuration), 10, TextField.NUMERIC);
		modeGroup = new ChoiceGroup("Последовательность ходов", ChoiceGroup.EXCLUSIVE);
		modeGroup.append("Вручную", null);
		modeGroup.append("Автоматически", null);
		modeGroup.append("Быстро", null);
		// moveMode is used directly as the item index, so its values 0, 1 and 2 must stay in the
		// order of these three items.
		modeGroup.setSelectedIndex(Settings.moveMode, true);
		append(backgroundField);
		append(segmentField);
		append(borderField);
		append(digitField);
		append(sizeGroup);
		append(styleGroup);
		append(shuffleFactorField);
		append(normalField);
		append(repeatField);
		append(reverseField);
		append(durationField);
		append(modeGroup);
		
		// Commands.
		addCommand(new Command("OK", Command.OK, 1));
		// commandAction checks only for the OK type, so this command leaves the form without
		// changing any setting.
		addCommand(new Command("Отмена", Command.BACK, 2));
		setCommandListener(this);
	}
	
	public final void commandAction(Command c, Displayable d) {
		
		// Only OK applies the fields; any other command goes straight to the menu.
		if(c.getCommandType() == Command.OK) {
			
			// Parsing and storing the field values; colors are entered as HEX values.
			try { Settings.backgroundColor = (int)Long.parseLong(backgroundField.getString(), 16); } catch(NumberFormatException ex1) {}
			// Long.parseLong is used because eight-digit values above 7FFFFFFF, e.g. FF000000,
			// overflow Integer.parseInt; the cast keeps the low 32 bits, giving the int
			// 0xFF000000.
			try { Settings.segmentColor = (int)Long.parseLong(segmentField.getString(), 16); } catch(NumberFormatException ex1) {}
			try { Settings.borderColor = (int)Long.parseLong(borderField.getString(), 16); } catch(NumberFormatException ex1) {}
			try { Settings.digitColor = (int)Long.parseLong(digitField.getString(), 16); } catch(NumberFormatException ex1) {}
			// With no item selected the group returns -1, which matches no case and keeps the old
			// size.
			switch(sizeGroup.getSelectedIndex()) {
				case 0: Settings.digitSize = Font.SIZE_SMALL; break;
				case 1: Settings.digitSize = Font.SIZE_MEDIUM; break;
				case 2: Settings.digitSize = Font.SIZE_LARGE; break;
			}
			// The style is rebuilt from zero, so an unchecked box clears its flag; with all three
			// checked it becomes ITALIC | BOLD | UNDERLINED.
			Settings.digitStyle = Font.STYLE_PLAIN;
			if(styleGroup.isSelected(0)) Settings.digitStyle |= Font.STYLE_ITALIC;
			if(styleGroup.isSelected(1)) Settings.digitStyle |= Font.STYLE_BOLD;
			if(styleGroup.isSelected(2)) Settings.digitStyle |= Font.STYLE_UNDERLINED;
			// A number that does not parse, such as an empty field, leaves the old value.
			try { Settings.shuffleCoef = Float.parseFloat(shuffleFactorField.getString()); } catch(NumberFormatException ex1) {}
			// No range is checked, so the three chances are stored as typed and need not add up to
			// 100.
			try { Settings.normalChance = Integer.parseInt(normalField.getString()); } catch(NumberFormatException ex1) {}
			try { Settings.repeatChance = Integer.parseInt(repeatField.getString()); } catch(NumberFormatException ex1) {}
			try { Settings.reverseChance = Integer.parseInt(reverseField.getString()); } catch(NumberFormatException ex1) {}
			try { Settings.moveDuration = Integer.parseInt(durationField.getString()); } catch(NumberFormatException ex1) {}
			// The selected position becomes the mode as it stands, relying on the item order
			// above.
			Settings.moveMode = modeGroup.getSelectedIndex();
		}
		// Reached for every command, after OK has applied its values.
		Main.showMenu();
	}
}
