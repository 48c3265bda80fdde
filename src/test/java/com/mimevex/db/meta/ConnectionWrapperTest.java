/*
 * Opens one H2 connection, hands it to a ConnectionHolder and wraps it twice. The test checks that
 * each ConnectionWrapper counts itself in the holder's openCount, and that closing one wrapper
 * leaves both the shared connection and the other wrapper working.
 */
package com.mimevex.db.meta;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.junit.jupiter.api.Test;

class ConnectionWrapperTest {

	@Test
	void wrappersShareTheHoldersConnectionAndCloseOnlyThemselves() throws Exception {
		// DB_CLOSE_DELAY=-1 keeps the in-memory database alive when its last connection closes.
		String url = "jdbc:h2:mem:wrapper;DB_CLOSE_DELAY=-1";
		ConnectionHolder holder = new ConnectionHolder(url, "sa", "");
		// The test owns this connection and try-with-resources closes it; closing a wrapper must
		// not.
		try (Connection shared = DriverManager.getConnection(url, "sa", "")) {
			holder.setConnection(shared);
			ConnectionWrapper first = new ConnectionWrapper(holder);
			ConnectionWrapper second = new ConnectionWrapper(holder);
			// Each wrapper built on the holder adds one to openCount, so two wrappers give 2.
			assertEquals(2, holder.openCount);

			first.createStatement().execute("create table t (id int, name varchar(10))");
			PreparedStatement insert = first.prepareStatement("insert into t values (?, ?)");
			insert.setInt(1, 1);
			insert.setString(2, "one");
			insert.executeUpdate();

			first.close();
			// Closing a wrapper lowers the count from 2 to 1 but leaves the underlying connection
			// open.
			assertEquals(1, holder.openCount);
			assertFalse(shared.isClosed());
			// the other wrapper still reaches the shared connection and sees the row
			PreparedStatement select = second.prepareStatement("select name from t where id = ?");
			select.setInt(1, 1);
			ResultSet rs = select.executeQuery();
			rs.next();
			assertEquals("one", rs.getString(1));

			// a closed wrapper says so, and refuses every other call, including a second close and the JDBC 4 members
			assertTrue(first.isClosed());
			assertFalse(second.isClosed());
			assertThrows(SQLException.class, () -> first.createStatement());
			assertThrows(SQLException.class, () -> first.close());
			assertThrows(SQLException.class, () -> first.isValid(1));
			assertThrows(SQLException.class, () -> first.setClientInfo("ApplicationName", "x"));
			// The refused calls, including the second close, leave the count at 1.
			assertEquals(1, holder.openCount);
		}
	}
}
