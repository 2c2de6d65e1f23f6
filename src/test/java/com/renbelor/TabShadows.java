/*
 * Shadow classes let Robolectric host activities inside tabs and activity groups. TabHost and
 * TabSpec get shadows that override nothing, the SDK sandbox check always answers false, and
 * getParent on Activity, TabActivity and ActivityGroup reads the real mParent field.
 */
package com.renbelor;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host support, not app code: lets Robolectric create the activities of Intent tabs
 * (listed in robolectric.properties).
 */
public class TabShadows {

	/**
	 * No method is overridden here, so calls on TabHost reach the framework's own code.
	 */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class NoSdkSandbox {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			// Answering false sends every intent down the ordinary activity path.
			return false;
		}
	}

	@Implements(Activity.class)
	public static class ParentActivity extends ShadowActivity {
		@Implementation
		protected Activity getParent() {
			// Reads mParent from the real activity, so a child started by a TabActivity or
			// ActivityGroup sees that container as its parent.
			return ReflectionHelpers.getField(realActivity(), "mParent");
		}

		private Activity realActivity() {
			// realActivity is a field of ShadowActivity and is read through reflection.
			return ReflectionHelpers.getField(this, "realActivity");
		}
	}

	@Implements(TabActivity.class)
	public static class ParentTabActivity extends ParentActivity {
	}

	@Implements(ActivityGroup.class)
	public static class ParentActivityGroup extends ParentActivity {
	}
}
