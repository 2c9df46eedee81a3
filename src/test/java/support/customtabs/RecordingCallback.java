/*
 * A subclass of the callback stub that turns each received call into one string, such as
 * onResized[10, 20, null], so a test can check a whole call with one assertEquals. Every override
 * passes its arguments to record, which swaps each Bundle for its "k" string before formatting;
 * only the latest call is kept.
 */
package support.customtabs;

import android.net.Uri;
import android.os.Bundle;

import java.util.Arrays;

/** A callback as a caller subclasses it: each call is kept as its name and arguments. */
class RecordingCallback extends CustomTabsCallback.CustomTabsCallbackStub {

	/**
	 * Null until a call arrives; each later call overwrites it.
	 */
	String last;

	private void record(String name, Object... args){
		for(int i = 0; i < args.length; i++){
			// The replacement happens in the varargs array, which is new for each call, so the
			// caller's bundles are left as they are; a bundle without "k" prints as null.
			if(args[i] instanceof Bundle) args[i] = ((Bundle) args[i]).getString("k");
		}
		last = name + Arrays.toString(args);
	}

	@Override public void onNavigationEvent(int a, Bundle b){ record("onNavigationEvent", a, b); }
	@Override public void onExtraCallback(String a, Bundle b){ record("onExtraCallback", a, b); }
	@Override public void onMessageChannelReady(Bundle a){ record("onMessageChannelReady", a); }
	@Override public void onPostMessage(String a, Bundle b){ record("onPostMessage", a, b); }
	@Override public void onRelationshipValidationResult(int a, Uri b, boolean c, Bundle d){ record("onRelationshipValidationResult", a, b, c, d); }
	@Override public void onWarmupCompleted(Bundle a){ record("onWarmupCompleted", a); }
	@Override public void onResized(int a, int b, Bundle c){ record("onResized", a, b, c); }
	@Override public void onActivityLayout(int a, int b, int c, int d, int e, Bundle f){ record("onActivityLayout", a, b, c, d, e, f); }
	@Override public void onTaskEvent(Bundle a){ record("onTaskEvent", a); }
	@Override public void onWarmupStateChanged(Bundle a){ record("onWarmupStateChanged", a); }

	@Override
	public Bundle onExtraCallbackWithResult(String a, Bundle b){
		record("onExtraCallbackWithResult", a, b);
		// This is the reply bundle that CustomTabsCallbackTest reads back for transaction code 7.
		Bundle result = new Bundle();
		result.putString("k", "result");
		return result;
	}
}
