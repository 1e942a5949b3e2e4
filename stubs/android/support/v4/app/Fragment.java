package android.support.v4.app;

/**
 * Stand-in for the old support library's Fragment, which is not on Maven Central. ARouter's
 * annotation processor looks this type up for every @Route class it reads and fails without it;
 * no code of the project uses it.
 */
public class Fragment {
}
