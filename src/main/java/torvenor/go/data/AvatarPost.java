/*
 * Declares AvatarPost, an empty class with no fields or methods.
 */
package torvenor.go.data;

public class AvatarPost {
}
