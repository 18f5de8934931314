/*
 * Callback telling the implementing activity that login succeeded.
 */
package torvenor.go;

public interface IGoLoginActivity {
    void onLoginOk();
}
