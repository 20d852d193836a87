/*
 * Holds a signed-in user. It is not Parcelable, so screens share it through GlobalState rather
 * than through intent extras.
 */
package es.prilevia.timetracker.entities;

public class User {
    private int idUser;
    private String name;
    private String password;
    private String email;

    public User(int idUser, String name, String password, String email) {
        this.idUser = idUser;
        this.name = name;
        this.password = password;
        this.email = email;
    }

    public int getIdUser() {
        return idUser;
    }
}
