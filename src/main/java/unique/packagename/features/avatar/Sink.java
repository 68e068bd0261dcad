/*
 * Contract for a destination that takes written strings, flushes and closes.
 */
package unique.packagename.features.avatar;

public interface Sink {
    void write(String data);
    void close();
    void flush();
}
