// Stand-in for the platform's database route: names a database; every route here reaches the one
// H2 database of HRDBUtil.
package kd.bos.db;

public class DBRoute {

    private final String routeKey;

    public DBRoute(String routeKey) {
        this.routeKey = routeKey;
    }
}
