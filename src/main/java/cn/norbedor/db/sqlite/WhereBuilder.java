/*
 * Db.query and Db.delete pass getClause and getArgs to SQLite together, and each append adds one
 * placeholder and one argument, so the two stay in step.
 */
package cn.norbedor.db.sqlite;

import java.util.ArrayList;
import java.util.List;

/**
 * A WHERE clause of AND-joined conditions "column op ?"; the values go in as SQL parameters.
 */
public class WhereBuilder {

	private final StringBuilder clause = new StringBuilder();
	private final List<String> args = new ArrayList<String>();

	private WhereBuilder() {
	}

	public static WhereBuilder b(String column, String op, Object value) {
		return new WhereBuilder().append(column, op, value);
	}

	public WhereBuilder append(String column, String op, Object value) {
		if (clause.length() > 0) {
			clause.append(" AND ");
		}
		// b("uid", "=", 7).append("share_id", "=", "x") gives the clause "uid" = ? AND "share_id"
		// = ? with the args "7" and "x".
		clause.append('"').append(column).append("\" ").append(op).append(" ?");
		// String.valueOf turns a null value into the text "null", which is compared as that
		// string.
		args.add(String.valueOf(value));
		return this;
	}

	public String getClause() {
		return clause.toString();
	}

	public String[] getArgs() {
		return args.toArray(new String[args.size()]);
	}
}
