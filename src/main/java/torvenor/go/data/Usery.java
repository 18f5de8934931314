/*
 * Holds a user's name and avatar string, both set by the constructor.
 */
package torvenor.go.data;

public class Usery {
    public Usery(String user_name, String user_avatar){
        this.user_name = user_name;
        this.user_avatar=user_avatar;
    }
    public String user_name;
    public  String user_avatar;
}
