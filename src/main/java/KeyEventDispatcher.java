import java.util.Vector;

/**
 * Класс, отвечающий за передачу событий нажатия клавиш из набора между потоками
 */
public final class KeyEventDispatcher implements Runnable {
	private PuzzleCanvas target;
	private Vector pendingKeys;

	private Object lock;

	/**
	 * Создаёт новый объект KeyEventDispatcher
	 * @param target Целевой PuzzleCanvas
	 * @param lock Используемый для синхронизации объект
	 */
	public KeyEventDispatcher(PuzzleCanvas target, Object lock) {
		this.target = target;
		this.lock = lock;
		this.pendingKeys = new Vector();
		new Thread(this).start();
	}

	/**
	 * Передаёт событие нажатия клавиши
	 * @param keyCode Код клавиши
	 */
	public final void postKey(int keyCode) {
		synchronized (pendingKeys) {
			pendingKeys.addElement(new Integer(keyCode));
		}
	}

	public final void run() {
		try {
			while (true) {
				// ждём сигнала о появлении нового элемента
				synchronized (lock) {
					// postKey only queues the key. This thread wakes only when other code notifies
					// lock, and each wake-up delivers at most one key, oldest first.
					lock.wait();
				}

				// обрабатываем
				synchronized (pendingKeys) {
					if (pendingKeys.size() > 0) {
						// keyPressed runs on this thread while pendingKeys is held, so postKey
						// blocks until it returns.
						target.keyPressed(((Integer)pendingKeys.elementAt(0)).intValue());
						pendingKeys.removeElementAt(0);
					}
				}
			}
		} catch (InterruptedException ignore) {
		}
	}

}
