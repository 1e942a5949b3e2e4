/*
 * Empty final class with a private constructor, so it cannot be instantiated.
 */
package app.holder;

public final class PackageHolder {
    private PackageHolder() {
    }
}
