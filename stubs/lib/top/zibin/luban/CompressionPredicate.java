// Stand-in for the unserved Luban library (top.zibin.luban): only the members the app calls.
package top.zibin.luban;

/** Returns false for a path that must be passed through uncompressed. */
public interface CompressionPredicate {
    boolean apply(String path);
}
