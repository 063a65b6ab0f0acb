/*
 * Records which of a board tile's four sides carry road and whether the tile is the hole. connect
 * opens sides one at a time, and isEnd and getType read them back.
 */
package kim.soo.board;

/**
 * 게임판의 cell 하나
 * getType: 0 no road, 1 left-right, 2 up-down, 3 up-right, 4 right-down, 5 down-left, 6 left-up, 7 the empty hole.
 */
public class Cell {

	// 길이 열린 방향
	public boolean left;
	public boolean right;
	public boolean up;
	public boolean down;

	private int value;
	private boolean empty;

	// 한 방향의 길을 연다
	public void connect(Direction dir) {
		if (dir == Direction.left) {
			left = true;
		} else if (dir == Direction.right) {
			right = true;
		} else if (dir == Direction.up) {
			up = true;
		} else if (dir == Direction.down) {
			down = true;
		}
	}

	public void setValue(int value) {
		this.value = value;
	}

	// 구멍으로 만든다
	public void setEmpty() {
		empty = true;
	}

	public boolean isEmpty() {
		return empty;
	}

	// 한쪽만 열린 막다른 길
	public boolean isEnd() {
		int open = (left ? 1 : 0) + (right ? 1 : 0) + (up ? 1 : 0) + (down ? 1 : 0);
		return !empty && open == 1;
	}

	/**
	 * Pairs are tested in the order listed above, so a cell with three open sides gets the first
	 * pair that matches: left, right and up give 1. A cell with a single open side gives 0.
	 */
	public int getType() {
		if (empty) {
			return 7;
		} else if (left && right) {
			return 1;
		} else if (up && down) {
			return 2;
		} else if (up && right) {
			return 3;
		} else if (right && down) {
			return 4;
		} else if (down && left) {
			return 5;
		} else if (left && up) {
			return 6;
		}
		return 0;
	}
}
