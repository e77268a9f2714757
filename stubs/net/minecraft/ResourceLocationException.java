// Stand-in for Minecraft's ResourceLocationException: thrown when an id has characters the game does not allow.
package net.minecraft;

public class ResourceLocationException extends RuntimeException {
    public ResourceLocationException(String message) {
        super(message);
    }
}
