/*
 * Shows a four-entry implicit list; on any command it calls the Main screen method matching the
 * selected position.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public final class MainMenu extends List implements CommandListener {
	
	public MainMenu() {
		
		super("Главное меню", List.IMPLICIT);
		append("Новая игра", null);
		append("Продолжить", null);
		append("Настройки", null);
		append("Выход", null);
		setCommandListener(this);
	}
	
	public final void commandAction(Command cmd, Displayable disp) {
		
		// Dispatch goes by position alone, so reordering the appended entries changes which action
		// each triggers.
		switch(getSelectedIndex()) {
			case 0: Main.showNewGame(); break;
			case 1: Main.resumeGame(); break;
			case 2: Main.showSettings(); break;
			case 3: Main.exit(); break;
		}
	}
}
