/*
 * Wraps kafka.auth.Permissions, delegating storage and text of the permission bitmask to it and
 * adding a subset check.
 */
package kafka.javaapi.auth;

public class Permissions {
    /**
     * Distinct powers of two, so flags OR together into one bitmask.
     */
    public static final short READ = 1;
    public static final short WRITE = 2;
    public static final short CREATE = 4;
    public static final short DELETE = 8;
    private kafka.auth.Permissions underlying;

    public Permissions() {
        this.underlying = new kafka.auth.Permissions();
    }

    public Permissions(short... permissionSet) {
        this.underlying = new kafka.auth.Permissions(permissionSet);
    }

    public Short permissions() {
        return this.underlying.permissions();
    }

    // True when every permission bit set in that is also set here.
    public boolean contains(Permissions that) {
        // Example: holding 3 (READ|WRITE), that=1 gives 3&1=1, true; that=4 gives 0, false.
        return (underlying.permissions() & that.permissions()) == that.permissions();
    }

    @Override
    public String toString() {
        return this.underlying.toString();
    }
}
