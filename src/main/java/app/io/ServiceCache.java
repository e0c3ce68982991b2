/*
 * Holds one process-wide static Hashtable; Hashtable methods are synchronized.
 */
package app.io;

import java.util.Hashtable;

public abstract class ServiceCache {
    public static final Hashtable cache = new Hashtable();
}
