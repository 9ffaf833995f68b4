// Stand-in: the desugared-JDK ConcurrentHashMap that D8 makes when dexing; no served package has
// it on a JVM, so it is the JDK's own map under that name.
package j$.util.concurrent;

public class ConcurrentHashMap<K, V> extends java.util.concurrent.ConcurrentHashMap<K, V> {
}
