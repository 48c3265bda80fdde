/*
 * Token record with kind, text, position fields and previous/next links; create ignores kind and
 * returns a blank token.
 */
package com.mimevex.sql.token;

public class SqlToken {
	public int line, kind, column, offset, length;
	public String text;
	public SqlToken previous, next;

	public String toString() {
		return text;
	}

	public static final SqlToken create(int kind) {
		switch (kind) {
			default:
				return new SqlToken();
		}
	}
}
