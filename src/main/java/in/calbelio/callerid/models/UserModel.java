/*
 * Holder for a uid and user name, which Database.User_insertData writes to User_Master's two
 * columns.
 */
package in.calbelio.callerid.models;

public class UserModel {

    private String uid;
    private String userName;

    public UserModel(String uid, String userName) {
        this.uid = uid;
        this.userName = userName;
    }

    public String getUid() {
        return uid;
    }

    public String getUserName() {
        return userName;
    }
}
