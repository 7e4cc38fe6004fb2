/*
 * Start, pause and destroy hooks that the launcher forwards MIDlet callbacks to.
 */
package SellaNia;

public interface Lifecycle {
    public void start();
    public void pause();
    public void destroy();
}
