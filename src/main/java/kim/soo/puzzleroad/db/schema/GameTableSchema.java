/*
 * Keeps the create statement for the stage table, which tests also run to build databases at an
 * old version.
 */
package kim.soo.puzzleroad.db.schema;

/**
 * t_game_data: one stage a row, its level, its road as "Point(x, y), ..." and its clear flag.
 */
public class GameTableSchema {

	public static final String createSql =
		"create table t_game_data (" +
		" _id integer primary key autoincrement," +
		" f_level integer," +
		" f_data text," +
		" f_clear_yn text)";
}
