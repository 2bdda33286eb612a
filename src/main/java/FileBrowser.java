/*
 * Lets the user walk the device file system in a list and pick a file. A FilePath holds the
 * current folder, and after each move loadDirectory rebuilds the list with folders first,
 * reselecting a given entry. Choosing a file reports its full path to the StringCallback, and
 * cancelling reports null.
 */
import java.util.Enumeration;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public final class FileBrowser extends List implements CommandListener {
	private FilePath currentPath;
	private StringCallback listener;

	private Command openCommand;
	private Command backCommand;
	private Command cancelCommand;

	public FileBrowser(StringCallback listener, String path) {
		super(null, List.IMPLICIT);
		this.listener = listener;

		try {
			// The path is split after its last slash: "e:/pics/cat.png" opens "e:/pics/" with
			// "cat.png" selected.
			int index = path.lastIndexOf('/') + 1;
			currentPath = new FilePath(path.substring(0, index));
			loadDirectory(path.substring(index));
		} catch (Exception e) {
			// Any failure here, such as a null path or a folder that cannot be listed, falls back
			// to the list of roots.
			currentPath = new FilePath(null);
			loadDirectory(null);
		}

		openCommand = new Command("Открыть", Command.ITEM, 1);
		backCommand = new Command("Назад", Command.BACK, 2);
		cancelCommand = new Command("Отмена", Command.CANCEL, 3);

		setSelectCommand(openCommand);
		addCommand(backCommand);
		addCommand(cancelCommand);
		setCommandListener(this);
	}

	private void loadDirectory(String filename) {
		String path = currentPath.getPath();
		if (path != null) {
			path = path.substring(0, path.length() - 1);
			int index = path.lastIndexOf('/');
			if (index >= 0) {
				setTitle(path.substring(index + 1) + "/");
			} else {
				setTitle(path + "/");
			}
		} else {
			setTitle("Корень");
		}

		deleteAll();
		// A folder that cannot be listed yields null here, so the loop throws and the callers
		// catch it.
		Enumeration entries = FilePath.sortEntries(currentPath.listEntries());
		int toSelect = -1;
		int index = 0;
		while (entries.hasMoreElements()) {
			String newEntry = (String)(entries.nextElement());
			append(newEntry, null);
			if ((toSelect < 0) && newEntry.equals(filename)) {
				toSelect = index;
			}
			index++;
		}
		if (toSelect >= 0)
			this.setSelectedIndex(toSelect, true);
	}

	public final void commandAction(Command cmd, Displayable s) {
		if (cmd == openCommand) {
			String entry = getString(this.getSelectedIndex());
			if (!entry.endsWith("/")) {
				listener.onImageChosen(currentPath.getPath() + entry);
			} else {
				currentPath.navigate(entry);
				try {
					loadDirectory(null);
				} catch (Exception e) {
					// A folder that can't be listed is left again, with its entry reselected.
					currentPath.navigate(null);
					loadDirectory(entry);
				}
			}
		} else if (cmd == backCommand) {
			currentPath.navigate(null);
			// The title is the name of the folder just left plus "/", so that entry is reselected
			// in its parent.
			loadDirectory(this.getTitle());
		} else if (cmd == cancelCommand) {
			listener.onImageChosen(null);
		}
	}
}
