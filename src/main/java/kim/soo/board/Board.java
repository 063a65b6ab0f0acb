/*
 * Builds a square road puzzle from a stage path read from the game database, shuffles it by
 * rotating interior rows and columns, rates its difficulty, and lets the caller slide lines and
 * test whether start and end are joined. Construction runs resetBoard, which places start and end,
 * then generateBoard. There, loadStage fetches and parses the path, buildCellsFromPath and
 * createCells fill the grid, and shuffling repeats until floodFill finds neither a finished road
 * nor a reachable empty cell. floodFill writes into the shared floodCounts and walker fields, so
 * each call overwrites the array an earlier call returned. The outer ring holds start and end and
 * is never shifted.
 */
package kim.soo.board;

import android.app.FragmentTransaction;
import android.database.Cursor;
import android.graphics.Point;

import java.util.Random;
import java.util.Vector;

import kim.soo.puzzleroad.MainMenuFragment;
import kim.soo.puzzleroad.PuzzleRoadApp;
import kim.soo.puzzleroad.R;
import kim.soo.puzzleroad.StageSelectFragment;
import kim.soo.puzzleroad.db.GameDatabase;
import kim.soo.puzzleroad.util.AppUtils;

/**
 * 게임판을 담당하는 클래스
 *
 */
public class Board {
	
	/**
	 * Width and height of the grid in cells, both set to side by resetBoard; indices 0 and size-1
	 * form the border ring.
	 */
	private Point size = new Point();
	/**
	 * Allocated once in the constructor and returned by every floodFill call, so a caller's result
	 * is only valid until the next walk.
	 */
	private int[][] floodCounts;	// 플러드 필 카운트
	/**
	 * Current position of the floodFill walk, shared across calls like floodCounts.
	 */
	private Point walker;
	/**
	 * Grid indexed as cells[x][y], where x is the column and y the row.
	 */
	public Cell[][] cells;

	/**
	 * Both lie on the border ring; resetBoard picks them at random and loadStage then replaces
	 * them with the first and last points of the stage path.
	 */
	public Point start;
	public Point end;
	
	/**
	 * Set by computeDifficulty to a level label followed by the raw ratio in parentheses.
	 */
	public String difficulty;
	/**
	 * Replaced by loadStage with the _id of the loaded row.
	 */
	public static String stageId;
	public static int defaultLevel =1;
	/**
	 * Largest _id among rows of the same f_level, filled by loadStage.
	 */
	public static String maxStage;

	// 보드 생성
	public Board(int side, int type, int key) {
		// These must exist before resetBoard, because it sets start and end and its shuffle loop
		// calls floodFill.
		floodCounts = new int[side][side];
		walker = new Point();
		start = new Point();
		end = new Point();
		resetBoard(side, type, key);
	}
	
	/**
	 * Cell 객체 혹은 Board의 컨텍스트 내에서 사용할 함수
	 */
	
	// 이웃한 두개의 cell을 이을 방법
	private Direction directionBetween(Point p1, Point p2) {
		// Returns the direction from p1 to its orthogonal neighbour p2; y grows downward, so (2,3)
		// to (2,2) is up. Equal, diagonal or distant points give null.
		if (p1.y == p2.y) {
			if (p1.x - 1 == p2.x) {
				return Direction.left;
			} else if (p1.x + 1 == p2.x) {
				return Direction.right;
			}
		} else if (p1.x == p2.x) {
			if (p1.y - 1 == p2.y) {
				return Direction.up;
			} else if (p1.y + 1 == p2.y) {
				return Direction.down;
			}
		}
		
		return null;
	}

	// 게임판 구성요소 하나를 슬라이드
	private void shiftLine(Cell[][] cells, int slice, Direction dir) {
		// Rotates one column (up or down) or one row (left or right) by one step, touching only
		// indices 1 to size-2 along it. With side 6, down on a column moves index 4 to 1 and
		// indices 1..3 to 2..4.
		if (dir == Direction.down) {
			Cell tmp = cells[slice][size.y - 2];
			for (int i = size.y - 3; i >= 1; --i)
				cells[slice][i + 1] = cells[slice][i];
			cells[slice][1] = tmp;
		} else if (dir == Direction.up) {
			Cell tmp = cells[slice][1];
			for (int i = 2; i <= size.y - 2; ++i)
				cells[slice][i - 1] = cells[slice][i];
			cells[slice][size.y - 2] = tmp;
		} else if (dir == Direction.right) {
			Cell tmp = cells[size.x - 2][slice];
			for (int i = size.x - 3; i >= 1; --i)
				cells[i + 1][slice] = cells[i][slice];
			cells[1][slice] = tmp;
		} else if (dir == Direction.left) {
			Cell tmp = cells[1][slice];
			for (int i = 2; i <= size.x - 2; ++i)
				cells[i - 1][slice] = cells[i][slice];
			cells[size.x - 2][slice] = tmp;
		}
	}
	
	// 게임판을 풀 수 있는지 판단
	private boolean isSolvable(Cell[][] cells) {
		// The first step of floodFill always marks start with 1, so the result hinges on whether
		// the walk reached end. The local array is the same shared floodCounts.
		int[][] floodCounts = floodFill(cells, start, end);
		
		return ((floodCounts[start.x][start.y] != 0) &&
				(floodCounts[end.x][end.y] != 0));
	}
	
	// 무작위로 게임판 생성
	private Cell[][] generateBoard(int key) {
		Cell[][] cells = createCells(key);

		Random rng = new Random();
		int shuffles = rng.nextInt(30);
		int rounds = 0;

		while (rounds < shuffles) {
			if (rng.nextInt(2) == 1) {
				shiftLine(cells, rng.nextInt(size.x - 2) + 1, Direction.down);
			} else {
				shiftLine(cells, rng.nextInt(size.y - 2) + 1, Direction.left);
			}

			++rounds;
		}

		// 처음부터 풀린 상태가 되지 않도록 계속 섞음
		while (isSolvable(cells) || hasReachableEmpty(cells)) {
			if (rng.nextInt(2) == 1) {
				shiftLine(cells, rng.nextInt(size.x - 2) + 1, Direction.down);
			} else {
				shiftLine(cells, rng.nextInt(size.y - 2) + 1, Direction.left);
			}
		}
		return cells;
	}

	private boolean hasReachableEmpty(Cell[][] cells) {
		boolean rReachableEmpty = false;

		Point emptyPoint = findEmptyCell(cells);

		if (emptyPoint != null) {
			// Walks from start with the empty cell as target; floodFill also halts on an empty
			// cell, so the check is true when the walk lands on it. False when the board has no
			// empty cell.
			int[][] floodfillCells = floodFill(cells, start, emptyPoint);

			if (floodfillCells[start.x][start.y] != 0 && floodfillCells[emptyPoint.x][emptyPoint.y] != 0) {
				rReachableEmpty = true;
			}
		}

		return rReachableEmpty;
	}

	private Cell[][] createCells(int key) {
		// At most one hole; outside stage 10, an odd nextInt(), including a negative odd one whose
		// remainder is -1, drops the limit to zero.
		int maxHole = 1;

		Random rng = new Random();

		if (kim.soo.puzzleroad.Board.stageId!=10){
			if (rng.nextInt()%2 != 0){
				maxHole=0;
			}
		} 

		int currHole = 0;


		// Path cells are placed first so the loop below only fills positions they left null.
		Cell[][] cells = buildCellsFromPath();
		
		// 상, 하, 좌, 우는 시작점, 도착점을 위해 비워둠
		for (int i = 0; i <= size.x - 1; ++i) {
			for (int j = 0; j <= size.y - 1; ++j) {
				if ( cells[i][j] == null) {
					Cell cell = new Cell();

					// 가장자리는 건너뜀
					// 일반 cell을 만든다.
					if (!((i == 0 || i == (size.x - 1)) || (j == 0 || j == (size.y - 1)))) {
						cell.setValue(key);
						if (currHole < maxHole) {
							cell.setEmpty();
							currHole++;
						}
					}

					cells[i][j] = cell;
				}
			}
		}
		return cells;
	}
	
	private Point findEmptyCell(Cell[][] cells) {

		Point point = null;

		AppUtils.logDebug("PuzzleBoard", "cells[%s]", cells);
		
		// Calls isEmpty on every cell, so none may be null; when several are empty the last in
		// x-then-y order wins, and null means none.
		for (int i = 0; i < size.x; ++i) {
			for (int j = 0; j < size.y; ++j) {
				if (cells[i][j].isEmpty()) {
					point = new Point(i, j);
				}
			}
		}

		return point;
	}

	private Cell[][] buildCellsFromPath() {

		Cell[][] cells = new Cell[size.x][size.y];

		Vector<Point> path = loadStage();
		// Skips the first and last points, which are start and end on the border; each inner point
		// is linked toward its predecessor and successor, so consecutive points must be neighbours
		// to yield a direction.
		for (int i =1; i <= path.size()-2; i++) {

			Point currentPoint = path.get(i);

			Cell cell = new Cell();

			cell.connect(directionBetween(currentPoint, path.get(i-1) ));
			cell.connect(directionBetween(currentPoint, path.get((i+1))));

			cells[currentPoint.x][currentPoint.y] = cell;
		}
		
		return cells;
	}
	
	private Vector<Point> loadStage() {
		
		Vector<Point> vRetPoint = new Vector<Point>();

		final GameDatabase gameDatabase = new GameDatabase(PuzzleRoadApp.getAppContext());
		gameDatabase.open();	

		// Picks the lowest-_id row of the current level whose f_clear_yn is N, S or L, plus the
		// highest _id of that level as maxstage.
		String sql = String.format(
				"select %s" +
				      ", %s" +
				      ", (select max(%s) " +
				      "  from %s " +
				      "  where f_level = %s ) as maxstage " +
				"from %s " + 
				" where f_level = %s " +
				" and ( f_clear_yn in ('N', 'S', 'L')) "
				+ " order by _id limit 1", 
				"_id",
				"f_data",
				"_id",
				"t_game_data", 
				String.valueOf( kim.soo.puzzleroad.Board.stageId ),
				"t_game_data", 
				String.valueOf( kim.soo.puzzleroad.Board.stageId ));

	    AppUtils.logDebug("PuzzleBoard", "stage make sql[%s]", sql);

		final Cursor cursor = gameDatabase.query(sql);
		AppUtils.logDebug("PuzzleBoard", "getCount[%s]", cursor.getCount());	
		
		if (cursor.moveToNext()) {
	
		    int index = 0;
	
		    final String lvl = AppUtils.getStringOrEmpty(cursor, "_id");
		    // Overwrites this class's stageId with the chosen row's _id; the query itself used the
		    // stage number held by kim.soo.puzzleroad.Board.
		    Board.stageId = AppUtils.getStringOrEmpty(cursor, "_id");
			Board.maxStage = AppUtils.getStringOrEmpty(cursor, "maxstage");

		    final String data = AppUtils.getStringOrEmpty(cursor, "f_data");

		      // Closed here because this branch returns before the closes further down.
		      cursor.close();

			gameDatabase.close();

		      AppUtils.logDebug("PuzzleBoard", "select sql[%s]", sql);
		      AppUtils.logDebug("PuzzleBoard", "lvl[%s] data[%s]", lvl,  data);
			
		      int start = 0;
		      int end = -1;
		      String ptStartStr = "Point(";
		      String ptEndStr = ")";
		      
		      // f_data 안의 "Point(x, y)" 목록을 경로로 파싱
		      while (true){

		        // Each pass searches from the previous closing parenthesis; on the first pass end
		        // is -1, which String.indexOf treats as 0. For "Point(2, 0)Point(2, 1)" the list
		        // becomes (2,0), (2,1).
		        start = data.indexOf(ptStartStr, end);
		        if( start < 0) break;
		        start +=  ptStartStr.length();
		        end =  data.indexOf(ptEndStr, start);
		        String pt = data.substring(start, end);
	
		        // Text before the comma is x and text after it, trimmed, is y; the x part is not
		        // trimmed.
		        String x = pt.substring(0, pt.indexOf(","));
		        String y = pt.substring(pt.indexOf(",")+1).trim();
	
				Point ptPoint = new Point(AppUtils.parseIntOrDefault(x , 0 ), AppUtils.parseIntOrDefault(y , 0));
				vRetPoint.add(index, ptPoint );
			
		        index++;
	
		      }
		      	// f_data must contain at least one Point entry, since get(0) and lastElement fail
		      	// on an empty list.
		      	Board.this.start.set(vRetPoint.get(0).x, vRetPoint.get(0).y);
		      	Board.this.end.set(vRetPoint.lastElement().x, vRetPoint.lastElement().y);
		      
			return vRetPoint;
		} 		
		// Reached only when no row matched, meaning the level has no stage left to play.
		cursor.close();
		gameDatabase.close();

		// 남은 스테이지가 없으면 클리어 상태를 갱신하고 스테이지 선택 화면으로 이동
        Runnable okListener = new Runnable() {                
            @Override
            public void run() {


		    	// Reopens the GameDatabase captured from the enclosing call, which was closed
		    	// above.
		    	gameDatabase.open();	

				AppUtils.logDebug("PuzzleBoard", "round[%s]", kim.soo.puzzleroad.Board.stageId );		    	
		    	

		    	// Moves the next level's rows from N to S.
		    	String sql = String.format("update %s set %s = 'S' where f_level = %s and f_clear_yn = 'N'", "t_game_data", "f_clear_yn", (kim.soo.puzzleroad.Board.stageId  + 1));
		    	gameDatabase.execute(sql);
				gameDatabase.close();
				
				gameDatabase.open();	
		
				AppUtils.logDebug("PuzzleBoard", "round[%s]", kim.soo.puzzleroad.Board.stageId  );		    	
		    	
		    	// Rewrites the current level's Y rows to L for stage 10 and to S otherwise.
		    	sql = String.format("update %s set %s = '%s' where f_level = %s and f_clear_yn = 'Y'", 
		    				"t_game_data", 
		    				"f_clear_yn", 
		    				(kim.soo.puzzleroad.Board.stageId==10)?"L":"S" , 
		    				(kim.soo.puzzleroad.Board.stageId));
		    	gameDatabase.execute(sql);
				gameDatabase.close();

				AppUtils.logDebug("PuzzleBoard", "sql[%s]", sql);

				StageSelectFragment stageSelectFragment  
					= new StageSelectFragment(PuzzleRoadApp.getAppContext());


				// Swaps the main container to the stage selection screen through the static
				// fragment manager.
				FragmentTransaction xact = MainMenuFragment.fragmentManager.beginTransaction();

				xact.replace(R.id.MainFragment, stageSelectFragment);

				xact.commit();
				
				
            }
        };

		// Stage 10 gets a message with no next-stage lines; other stages also name stageId + 1.
		if (kim.soo.puzzleroad.Board.stageId==10){
				AppUtils.showHtmlDialogWithAction(
	                    PuzzleRoadApp.getAppContext(),
	                    PuzzleRoadApp.getAppContext().getString(R.string.stage_clear1),
	                    String.format("[ %s ] %s \n %s"
	                    	    		, kim.soo.puzzleroad.Board.stageId 
	                    	    		, PuzzleRoadApp.getAppContext().getString(R.string.stage_clear2)
	                    	    		, PuzzleRoadApp.getAppContext().getString(R.string.stage_clear5)), 
	                    okListener);

		} else {
			AppUtils.showHtmlDialogWithAction(
                    PuzzleRoadApp.getAppContext(),
                    PuzzleRoadApp.getAppContext().getString(R.string.stage_clear1),
                    String.format("[ %s ] %s \n[ %s ] %s \n[ %s ] %s\n"
                    	    		, kim.soo.puzzleroad.Board.stageId 
                    	    		, PuzzleRoadApp.getAppContext().getString(R.string.stage_clear2)
                    	    		, kim.soo.puzzleroad.Board.stageId +1
                    	    		, PuzzleRoadApp.getAppContext().getString(R.string.stage_clear3)
                    	    		, kim.soo.puzzleroad.Board.stageId +1
                    	    		, PuzzleRoadApp.getAppContext().getString(R.string.stage_clear4)), 
                    okListener);
			
		}

			// Returns the empty list, so buildCellsFromPath places no path cells and start and end
			// keep the random values from resetBoard.
			return vRetPoint;
	}
	
	// 난이도 계산
	private void computeDifficulty() {
		// Counts only interior cells, 16 with side 6. End cells are checked first, then the hole,
		// then straights; horizontal straights are counted but do not enter the ratio.
		int cellCount  	= (size.x - 2) * (size.y - 2);
		int emptyCount 	= 0;
		int regCount   	= 0;
		int vStraCount 	= 0;
		int hStraCount 	= 0;
		int endCount	= 0;

		for (int y = 1; y <= size.y - 2; ++y) {
			for (int x = 1; x <= size.x - 2; ++x) {
				if (cells[x][y].isEnd()) {
					++endCount;
				} else if (cells[x][y].isEmpty()) {
					++emptyCount;
				} else {
					if (cells[x][y].left && cells[x][y].right) {
						++hStraCount;
					} else if (cells[x][y].up && cells[x][y].down) {
						++vStraCount;
					} else {
						++regCount;
					}
				}
			}
		}

		/*****************************************************************************
		Level	ratio
		쉬움	ratio <= 0.0
		보통	0.0 < ratio < 0.3
		어려움	ratio >= 0.3
		*****************************************************************************/
		double ratio = (double) (emptyCount * 6 + regCount - vStraCount * 3) / cellCount ;
		
		// With 16 cells, 1 empty, 5 irregular and 2 vertical straights: (6 + 5 - 6) / 16 = 0.3125,
		// which picks the first label; a ratio of 0 or less picks the second.
		String level;
		
		if( ratio >= 0.30 ){
			level = "むずい";
		} else if(ratio <= 0.0 ) {
			level = "よゆう";
		} else { 
			level = "ふつう";
		}
				
		difficulty = level + "(" + String.valueOf(ratio) + ")"; 
	}

	// 게임판을 초기화
	public void resetBoard(int side, int type, int key) {
		// side must be at least 3, since nextInt(side - 2) below rejects zero.
		this.size.set(side, side);

		// Only type 1 builds a new grid; any other type keeps the current cells, and
		// computeDifficulty still reads them.
		switch (type) {
		case 1:
			
				int realSize = side - 2;
				Random rng = new Random();
			
                /*
                  랜덤한 지점에서 상하로 시작 및 끝난다.
                 */
				start.set(rng.nextInt(realSize) + 1, 0);
				// start is on the top row (y = 0) and end on the bottom row (y = side-1), each at
				// a random interior x.
				end.set(rng.nextInt(realSize)  + 1, realSize + 1 );
				
	
									
			cells = generateBoard(key);
			break;
								
		}
		computeDifficulty();
	}

	// cell 밀기
	public void slideLine(int slice, Direction dir) {
		// slice picks a column for up and down and a row for left and right; only positions
		// 1..side-2 along it move.
		shiftLine(cells, slice, dir);
	}

	// 현재 cell 배열에서 풀리는 것의 여부
	public boolean isSolved() {
		// True when the walk from start reaches end through connected cells.
		return isSolvable(cells);
	}

	public int[][] floodFill(Cell[][] cells, Point start, Point end) {
		// Clears the shared array, then walks a single route rather than flooding: each visited
		// cell gets the next number, starting with 1 at start.
		for (int i = 0; i < size.x; ++i) {
			for (int j = 0; j < size.y; ++j) {
				floodCounts[i][j] = 0;
			}
		}
		walker.set(start.x, start.y);

		boolean done = false;
		
		int fillValue = 1;

		while (!done) {
			floodCounts[walker.x][walker.y] = fillValue++;
			
			// Stops on reaching end or on landing on an empty cell.
			if ((walker.equals(end)) || (cells[walker.x][walker.y].isEmpty())) {
				done = true;
			} else if (walker.x == 0) {
				// On the border the walk can only step inward, and only if that neighbour opens
				// back toward it.
				if (cells[walker.x + 1][walker.y].left) {
					++walker.x;
				} else {
					done = true;
				}
			} else if (walker.x == size.x - 1) {
				if (cells[walker.x - 1][walker.y].right) {
					--walker.x;
				} else {
					done = true;
				}
			} else if (walker.y == 0) {
				if (cells[walker.x][walker.y + 1].up) {
					++walker.y;
				} else {
					done = true;
				}
			} else if (walker.y == size.y - 1) {
				if (cells[walker.x][walker.y - 1].down) {
					--walker.y;
				} else {
					done = true;
				}
			} else {
				// Inside, tries right, left, up, then down; a step needs this cell open that way,
				// the neighbour open back or being end, and the neighbour still 0. Example: start
				// (2,0), (2,1) up and down, (2,2) up and right, (3,2) left gives counts 1, 2, 3,
				// 4.
				if ((cells[walker.x][walker.y].right) && ((cells[walker.x + 1][walker.y].left) || ((walker.x + 1 == end.x) && (walker.y == end.y))) && (floodCounts[walker.x + 1][walker.y] == 0)) {
					++walker.x;
				} else if ((cells[walker.x][walker.y].left) && ((cells[walker.x - 1][walker.y].right) || ((walker.x - 1 == end.x) && (walker.y == end.y))) && (floodCounts[walker.x - 1][walker.y] == 0)) {
					--walker.x;
				} else if ((cells[walker.x][walker.y].up) && ((cells[walker.x][walker.y - 1].down) || ((walker.x == end.x) && (walker.y - 1 == end.y))) && (floodCounts[walker.x][walker.y - 1] == 0)) {
					--walker.y;
				} else if ((cells[walker.x][walker.y].down) && ((cells[walker.x][walker.y + 1].up) || ((walker.x == end.x) && (walker.y + 1 == end.y))) && (floodCounts[walker.x][walker.y + 1] == 0)) {
					++walker.y;
				} else {
					// No open, unvisited neighbour remains, so the walk ends short of end.
					done = true;
				}
			}
		}

		return floodCounts;
	}


	/**
	 * Public form of hasReachableEmpty over the current cells.
	 */
	public boolean hasReachableEmptyCell() {
		return hasReachableEmpty(cells);
	}

	/**
	 * Returns null when the board has no hole.
	 */
	public Point getEmptyCell() {
		return findEmptyCell(cells);
	}
}
