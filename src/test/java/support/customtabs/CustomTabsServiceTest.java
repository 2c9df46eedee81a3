/*
 * Checks the client side of CustomTabsService: the three outcomes of asInterface, and the proxy
 * that turns each method call into a transaction. The nested Service binder takes the browser's
 * part. It copies each incoming parcel into sent, checks the token, and replies with either the
 * stored exception or the int in answer. A test can then make a call, read back the code and
 * arguments, and see how the reply became the return value. Reads of sent must follow the order in
 * which the proxy wrote the arguments.
 */
package support.customtabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomTabsServiceTest {

	/** The browser's side: keeps each transaction's code and data, and answers with answer. */
	static class Service extends Binder {
		/**
		 * answer starts at 1, so boolean calls return true until a test changes it; answer 2 also
		 * gives true, so any nonzero int counts.
		 */
		int code, answer = 1;
		Parcel sent = Parcel.obtain();
		/**
		 * Once set, every later transaction replies with this exception instead of an answer.
		 */
		RuntimeException failure;

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags){
			this.code = code;
			// Truncates the last copy so sent holds only this transaction. The whole data, token
			// included, is appended, and the position is rewound so enforceInterface reads the
			// token and leaves sent at the first argument.
			sent.setDataSize(0);
			sent.appendFrom(data, 0, data.dataSize());
			sent.setDataPosition(0);
			// Fails the transaction if the proxy wrote another interface's token.
			sent.enforceInterface(CustomTabsService.DESCRIPTOR);
			if(failure != null){
				reply.writeException(failure);
			}else{
				reply.writeNoException();
				reply.writeInt(answer);
			}
			// Returning true marks every code as handled.
			return true;
		}
	}

	@Test
	public void asInterfaceGivesNullTheLocalObjectOrAProxy(){
		assertNull(CustomTabsService.CustomTabsServiceStub.asInterface(null));
		Binder binder = new Binder();
		CustomTabsService local = (CustomTabsService) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[]{CustomTabsService.class}, (proxy, method, args) -> null);
		// attachInterface makes queryLocalInterface return local for this descriptor, so
		// asInterface must hand back that same object, not a proxy.
		binder.attachInterface(local, CustomTabsService.DESCRIPTOR);
		assertSame(local, CustomTabsService.CustomTabsServiceStub.asInterface(binder));
		Service service = new Service();
		// Service attaches no interface, so a proxy is made, and its asBinder must return the
		// wrapped binder.
		assertSame(service, CustomTabsService.CustomTabsServiceStub.asInterface(service).asBinder());
	}

	@Test
	public void proxyCallsGoOutWithTheirCodesAndArgumentsAndReturnTheAnswers() throws Exception {
		Service service = new Service();
		CustomTabsService client = CustomTabsService.CustomTabsServiceStub.asInterface(service);
		RecordingCallback callback = new RecordingCallback();
		Uri uri = Uri.parse("https://example.com/");
		Bundle extras = CustomTabsCallbackTest.bundle("x");

		assertTrue(client.warmup(7));
		assertEquals(2, service.code);
		assertEquals(7, service.sent.readLong());

		assertTrue(client.newSession(callback));
		assertEquals(3, service.code);
		// The callback travels as a strong binder; the same object comes back because both ends
		// are in this process.
		assertSame(callback, service.sent.readStrongBinder());

		// Answer 0 makes the boolean call return false.
		service.answer = 0;
		assertFalse(client.mayLaunchUrl(callback, uri, null));
		assertEquals(11, service.code);
		assertSame(callback, service.sent.readStrongBinder());
		// A parcelable argument is a presence flag and then the value: 1 and the Uri here, then 0
		// for the null extras.
		assertEquals(1, service.sent.readInt());
		assertEquals(uri, Uri.CREATOR.createFromParcel(service.sent));
		assertEquals(0, service.sent.readInt());

		service.answer = 2;
		assertTrue(client.requestPostMessageChannel(callback, extras));
		assertEquals(10, service.code);
		assertSame(callback, service.sent.readStrongBinder());
		assertEquals(1, service.sent.readInt());
		assertEquals("x", Bundle.CREATOR.createFromParcel(service.sent).getString("k"));

		service.answer = 42;
		// postMessage returns the answered int unchanged.
		assertEquals(42, client.postMessage(callback, "hello", null));
		assertEquals(8, service.code);
		assertSame(callback, service.sent.readStrongBinder());
		assertEquals("hello", service.sent.readString());
		assertEquals(0, service.sent.readInt());

		// Both nulls are still written: the first as a null binder, the second as flag 0.
		assertTrue(client.prerenderUrl(null, null));
		assertEquals(7, service.code);
		assertNull(service.sent.readStrongBinder());
		assertEquals(0, service.sent.readInt());

		service.failure = new IllegalStateException("no session");
		// The proxy rethrows the written exception as the same type, as Parcel.readException does
		// for IllegalStateException.
		assertThrows(IllegalStateException.class, () -> client.warmup(0));
	}
}
