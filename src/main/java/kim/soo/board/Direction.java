/*
 * Names the four sides by which a road can leave a cell.
 */
package kim.soo.board;

/**
 * 셀 사이의 방향
 */
public enum Direction {
	up, down, left, right
}
