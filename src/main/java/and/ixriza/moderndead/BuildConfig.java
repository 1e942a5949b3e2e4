package and.ixriza.moderndead;

public final class BuildConfig {
	public static final boolean DEBUG = false;
	public static final String APPLICATION_ID = "and.ixriza.moderndead";
	public static final boolean APP_ENVIRONMENT_PUBLISH = true;
	public static final boolean ISARM64V8A = false;
	public static final boolean ISX86 = false;
	public static final String BUILD_TYPE = "release";
	public static final String FLAVOR = "publish";
	public static final int VERSION_CODE = 55;
	public static final String VERSION_NAME = "1.24.000";
}
