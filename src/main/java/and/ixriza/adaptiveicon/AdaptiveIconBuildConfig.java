/*
 * Compile-time constants describing this build: debug flag, package identifier, build type,
 * flavor, a version code and an empty string value.
 */
package and.ixriza.adaptiveicon;

public final class AdaptiveIconBuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "and.ixriza.adaptiveicon";
  @Deprecated
  public static final String LEGACY_APPLICATION_ID = "and.ixriza.adaptiveicon";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "publish";
  public static final int VERSION_CODE = -1;
  public static final String EMPTY_VALUE = "";
}
