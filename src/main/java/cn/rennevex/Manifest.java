/*
 * Holds the app's custom permission names as string constants in a nested permission class, so
 * code refers to them as Manifest.permission.NAME, the same way android.Manifest.permission is
 * used.
 */
package cn.rennevex;

/**
 * Constants that spell each custom permission name under the cn.rennevex.permission prefix.
 */
public final class Manifest {
	public static final class permission {
		public static final String DELETE_MESSAGES="cn.rennevex.permission.DELETE_MESSAGES";
		public static final String MIPUSH_RECEIVE="cn.rennevex.permission.MIPUSH_RECEIVE";
		public static final String READ_ATTACHMENT="cn.rennevex.permission.READ_ATTACHMENT";
		public static final String READ_MESSAGES="cn.rennevex.permission.READ_MESSAGES";
		public static final String REMOTE_CONTROL="cn.rennevex.permission.REMOTE_CONTROL";
	}
}
