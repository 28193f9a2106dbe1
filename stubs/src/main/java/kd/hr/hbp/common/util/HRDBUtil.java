// Stand-in for the platform's raw SQL: JDBC on an embedded H2 database whose URL is the system
// property "tsirm.db.url" (default in-memory); the project's DDL (ddl.sql on the classpath) runs on
// first use.
package kd.hr.hbp.common.util;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Date;

import kd.bos.db.DBRoute;

public class HRDBUtil {

    private static boolean ddlRun;

    public static int update(DBRoute route, String sql, Object[] params) {
        try (Connection connection = connect(); PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; params != null && i < params.length; i++) {
                Object param = params[i];
                statement.setObject(i + 1, param instanceof Date && !(param instanceof java.sql.Date)
                        ? new Timestamp(((Date) param).getTime()) : param);
            }
            return statement.executeUpdate();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    private static synchronized Connection connect() throws SQLException {
        Connection connection = DriverManager.getConnection(System.getProperty("tsirm.db.url", "jdbc:h2:mem:tsirm;DB_CLOSE_DELAY=-1"));
        if (!ddlRun) {
            try (Statement statement = connection.createStatement()) {
                statement.execute("RUNSCRIPT FROM 'classpath:/ddl.sql'");
            }
            ddlRun = true;
        }
        return connection;
    }
}
