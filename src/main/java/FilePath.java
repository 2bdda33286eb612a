import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

/**
 * Класс, отвечающий за реализацию навигации по файловой системе.
 */
public final class FilePath {
	private String path;

	/**
	 * Создаёт новый FilePath, предствляющий путь "file:///"
	 */
	public FilePath() {
		path = null;
	}

	/**
	 * Создаёт новый FilePath, представляющий заданный путь
	 * @param p Заданный путь
	 */
	public FilePath(String p) {
		path = p;
	}

	/**
	 * Возвращает список файлов, находящихся в каталоге
	 * @return Список файлов, находящихся в каталоге
	 */
	public final Enumeration listEntries() {
		try {
			if (path == null)
				return FileSystemRegistry.listRoots();

			FileConnection c = (FileConnection)Connector.open("file:///" + path, Connector.READ);
			try {
				return c.list();
			} finally {
				c.close();
			}
		} catch (Exception ex) {
			// Any failure returns null, which sortEntries passes through unchanged.
			return null;
		}
	}

	/**
	 * Переходит в указанный каталог
	 * @param dir Имя каталога
	 */
	public final void navigate(String dir) {
		// dir is appended unchanged, so it must carry its trailing '/' as listed entries do.
		if (dir != null) {
			if (path != null)
				path += dir;
			else
				path = dir;
		} else if (path != null) {
			// Going up turns "a/b/" into "a/" and "a/" into null, the roots. At the roots nothing
			// changes.
			path = path.substring(0, path.length() - 1);
			int index = path.lastIndexOf('/');
			if (index >= 0) {
				path = path.substring(0, index + 1);
			} else {
				path = null;
			}
		}
	}

	/**
	 * Возвращает текущий путь файлообозревателя
	 * @return Текущий путь файлообозревателя
	 */
	public final String getPath() {
		return path;
	}

	/**
	 * Возвращает отсортированный список файлов
	 * @param entries Неотсортированный список файлов
	 * @return Отсортированный список файлов
	 */
	public static Enumeration sortEntries(Enumeration entries) {
		if (entries == null)
			return null;

		// сортируем по отдельности массив подкаталогов и массив файлов, а потом объединяем их в одну общую ChainedEnumeration
		Vector subDirs = new Vector();
		Vector files = new Vector();
		while (entries.hasMoreElements()) {
			String newEntry = (String)(entries.nextElement());
			// A trailing '/' marks a directory.
			if (newEntry.endsWith("/"))
				subDirs.addElement(newEntry);
			else
				files.addElement(newEntry);
		}

		if (subDirs.size() > 0)
			quickSort(subDirs, 0, subDirs.size() - 1);
		if (files.size() > 0)
			quickSort(files, 0, files.size() - 1);

		ChainedEnumeration chain = new ChainedEnumeration();
		chain.append(subDirs.elements());
		chain.append(files.elements());
		return chain;
	}

	/**
	 * Сортирует строки вектора без учёта регистра.
	 * @param a Вектор элементов, которые надо отсортировать
	 * @param lo0 Индекс первого элемента
	 * @param hi0 Индекс последнего элемента
	 */
	private static void quickSort(Vector a, int lo0, int hi0) {
		// Sorts the inclusive range lo0..hi0, which must hold at least one element. The left part
		// recurses, and the right part is handled by the next loop pass with lo0 moved up.
		while (true) {
			String mid = ((String)a.elementAt((hi0 - lo0) / 2 + lo0)).toLowerCase();
			int lo = lo0;
			int hi = hi0;
			String str;
			while (lo <= hi) {
				while ((((String)a.elementAt(lo)).toLowerCase().compareTo(mid) < 0) && (lo <= hi0)) {
					lo++;
				}
				while ((((String)a.elementAt(hi)).toLowerCase().compareTo(mid) > 0) && (hi >= lo0)) {
					hi--;
				}

				if (lo <= hi) {
					str = (String)a.elementAt(lo);
					a.setElementAt(a.elementAt(hi), lo);
					a.setElementAt(str, hi);
					lo++;
					hi--;
				}
			}
			if (hi > lo0) {
				quickSort(a, lo0, hi);
			}
			if (lo >= hi0) {
				return;
			}
			lo0 = lo;
		}
	}
}
