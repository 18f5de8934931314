/*
 * Declares a public class with no fields, constructors or methods.
 */
package torvenor.go;

public class NotificationsRecyclerAdapter {
}
