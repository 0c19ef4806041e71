/*
 * Holder for one company ID, which Database.DBID_insertData stores.
 */
package in.calbelio.callerid.models;

public class DBIDModel {

    private String DBID;

    public DBIDModel(String DBID) {
        this.DBID = DBID;
    }

    public String getDBID() {
        return DBID;
    }
}
