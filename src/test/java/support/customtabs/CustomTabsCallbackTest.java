/*
 * Checks the receiving side of CustomTabsCallback by building raw Parcels the way the browser's
 * process would and passing them straight to transact on a RecordingCallback. Each transaction
 * code from 2 to 12 must reach one callback method with its arguments decoded in order, and the
 * recorder reports that call as its name plus argument list. The shared reply parcel is rewound
 * after every send, so only the latest reply can be read. A second test checks the descriptor
 * query and that a token of another interface is refused before any callback method runs.
 */
package support.customtabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomTabsCallbackTest {

	/**
	 * JUnit makes a new instance for each test, so neither the recorder nor the reply carries over
	 * between tests.
	 */
	RecordingCallback callback = new RecordingCallback();
	Parcel reply = Parcel.obtain();

	/**
	 * RecordingCallback prints a bundle as its "k" string, so bundle("a") appears as a in the
	 * expected text.
	 */
	static Bundle bundle(String value){
		Bundle bundle = new Bundle();
		bundle.putString("k", value);
		return bundle;
	}

	/** Sends a transaction as the browser writes it: the token, then each argument in order. */
	String send(int code, Object... args) throws Exception {
		Parcel data = Parcel.obtain();
		data.writeInterfaceToken(CustomTabsCallback.DESCRIPTOR);
		for(Object arg : args){
			// Booleans travel as 1 or 0. A null argument is a single 0, the flag for an absent
			// parcelable, and any other object gets flag 1 followed by its own parcel form.
			if(arg instanceof Integer) data.writeInt((Integer) arg);
			else if(arg instanceof Boolean) data.writeInt((Boolean) arg ? 1 : 0);
			else if(arg instanceof String) data.writeString((String) arg);
			else if(arg == null) data.writeInt(0);
			else {
				data.writeInt(1);
				if(arg instanceof Uri) ((Uri) arg).writeToParcel(data, 0); else ((Bundle) arg).writeToParcel(data, 0);
			}
		}
		callback.transact(code, data, reply, 0);
		// Rewinds the reply so that the checks after send read it from its start.
		reply.setDataPosition(0);
		return callback.last;
	}

	@Test
	public void transactionsReachTheMatchingMethodsWithTheirArguments() throws Exception {
		Uri uri = Uri.parse("https://example.com/");
		assertEquals("onNavigationEvent[5, a]", send(2, 5, bundle("a")));
		assertEquals("onExtraCallback[name, null]", send(3, "name", null));
		assertEquals("onMessageChannelReady[b]", send(4, bundle("b")));
		// Checks that the reply to code 4 begins with a no-exception header.
		reply.readException();
		assertEquals("onPostMessage[hello, null]", send(5, "hello", null));
		assertEquals("onRelationshipValidationResult[3, https://example.com/, true, c]", send(6, 3, uri, true, bundle("c")));
		assertEquals("onExtraCallbackWithResult[ask, null]", send(7, "ask", null));
		reply.readException();
		// Code 7 answers with a bundle: flag 1, then the bundle built by RecordingCallback, whose
		// "k" is "result".
		assertEquals(1, reply.readInt());
		assertEquals("result", Bundle.CREATOR.createFromParcel(reply).getString("k"));
		assertEquals("onResized[10, 20, null]", send(8, 10, 20, null));
		assertEquals("onWarmupCompleted[d]", send(9, bundle("d")));
		assertEquals("onActivityLayout[1, 2, 3, 4, 5, null]", send(10, 1, 2, 3, 4, 5, null));
		assertEquals("onTaskEvent[e]", send(11, bundle("e")));
		// The cast makes null one vararg element rather than a null array, so one 0 flag is sent.
		assertEquals("onWarmupStateChanged[null]", send(12, (Object) null));
	}

	@Test
	public void interfaceQueryAnswersTheDescriptorAndAWrongTokenIsRefused() throws Exception {
		// INTERFACE_TRANSACTION needs no token, and its reply holds only the descriptor string.
		callback.transact(IBinder.INTERFACE_TRANSACTION, Parcel.obtain(), reply, 0);
		reply.setDataPosition(0);
		assertEquals(CustomTabsCallback.DESCRIPTOR, reply.readString());

		Parcel data = Parcel.obtain();
		// A CustomTabsService token on a callback transaction must be rejected. The
		// SecurityException goes into the reply, and no callback method runs, so last stays null.
		data.writeInterfaceToken(CustomTabsService.DESCRIPTOR);
		data.writeInt(5);
		// The binder sends what onTransact throws back in the reply, as across processes.
		Parcel refusal = Parcel.obtain();
		callback.transact(2, data, refusal, 0);
		refusal.setDataPosition(0);
		assertThrows(SecurityException.class, refusal::readException);
		assertNull(callback.last);
	}
}
