import javax.microedition.lcdui.Canvas;

/**
 * Класс, анимирующий запутывание в игре
 */
public final class ShuffleAnimator implements Runnable {
	private PuzzleCanvas board;
	private int moveCount;
	private int lowBound;
	private int midBound;
	private int highBound;

	private Object lock;

	private int roll;
	private int direction;
	private int lastDirection;

	/**
	 * Создаёт новый объект ShuffleAnimator
	 * @param board Целевой объект PuzzleCanvas
	 * @param lock Синхронизирующий объект
	 * @param moveCount Длина анимации в ходах
	 * @param normalChance Модификатор вероятности случайного хода
	 * @param repeatChance Модификатор вероятности продолжения хода в том же направлении
	 * @param reverseChance Модификатор вероятности продолжения хода в противоположном направлении
	 */
	public ShuffleAnimator(PuzzleCanvas board, Object lock, int moveCount, int normalChance, int repeatChance, int reverseChance) {
		this.board = board;
		this.lock = lock;
		this.moveCount = moveCount;
		this.lowBound = normalChance;
		// Bounds are stored cumulatively. Weights 2, 5 and 3 become 2, 7 and 10, giving a turn
		// 20%, the same direction 50% and the reverse 30% of the time.
		this.midBound = normalChance + repeatChance;
		this.highBound = normalChance + repeatChance + reverseChance;
	}

	public final void run() {
		try {
			board.setLocked(true);

			int move = 0;
			while (move < moveCount) {
				do {
					roll = Main.randomInt(0, highBound - 1);
					if (roll < lowBound) {
						do {
							// ±1 is horizontal and ±2 vertical. After the first move, excluding
							// the last direction and its reverse forces a turn onto the other
							// axis.
							direction = Main.randomInt(-2, 2);
						} while ((direction == 0) || (direction == lastDirection) || (direction == -lastDirection));
					} else if (roll < midBound) {
						direction = lastDirection;
					} else {
						direction = -lastDirection;
					}
				} while (!board.move(
						direction == 1 ? Canvas.RIGHT :
						direction == 2 ? Canvas.UP :
						direction == -1 ? Canvas.LEFT :
						direction == -2 ? Canvas.DOWN :
						direction));

				lastDirection = direction;

				synchronized (lock) {
					// A move is counted only after another thread notifies lock, which paces the
					// shuffle.
					lock.wait();
					++move;
				}
			}

			board.setLocked(false);
		} catch (InterruptedException ignore) {
		}
	}
}
