/*
 * Defines the binder interface the app uses to call a custom tabs service, plus a client-side
 * proxy that marshals each call. asInterface returns a local implementation when the binder lives
 * in this process and otherwise wraps the binder in the proxy. Every proxy method writes the
 * interface token, then its arguments in order, sends a fixed transaction code, rethrows any
 * remote exception and decodes a single int reply. Both parcels are recycled in a finally block,
 * so they return to the pool even when transact throws.
 */
package support.customtabs;

import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface CustomTabsService extends IInterface {

  public static final String DESCRIPTOR = "android$support$customtabs$ICustomTabsService"
      .replace('$', '.');

  boolean warmup(long flags) throws RemoteException;

  boolean newSession(CustomTabsCallback callback) throws RemoteException;

  boolean mayLaunchUrl(CustomTabsCallback callback, Uri url, Bundle extras) throws RemoteException;

  boolean requestPostMessageChannel(CustomTabsCallback callback, Bundle extras)
      throws RemoteException;

  int postMessage(CustomTabsCallback callback, String message, Bundle extras)
      throws RemoteException;

  boolean prerenderUrl(CustomTabsCallback callback, Uri url) throws RemoteException;

  public static abstract class CustomTabsServiceStub extends Binder implements CustomTabsService {

    // Returns the local implementation if present, otherwise a proxy over the binder
    public static CustomTabsService asInterface(IBinder obj) {
      // A null binder yields null rather than a proxy.
      if (obj == null) {
        return null;
      } else {
        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
        // queryLocalInterface finds an object only when one was attached under DESCRIPTOR in this
        // process. Otherwise calls cross the binder through the proxy.
        return iin != null && iin instanceof CustomTabsService
            ? (CustomTabsService) iin
            : new CustomTabsServiceProxy(obj);
      }
    }

    private static class CustomTabsServiceProxy implements CustomTabsService {

      private IBinder remote;

      CustomTabsServiceProxy(IBinder remote) {
        this.remote = remote;
      }

      @Override
      public IBinder asBinder() {
        return this.remote;
      }

      @Override
      public boolean warmup(long flags) throws RemoteException {
        // Parcels come from a shared pool and must be recycled after use.
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();

        boolean _result;
        try {
          // The remote side checks this token before it reads any arguments, so the token must be
          // written first.
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeLong(flags);
          // Code 2 identifies warmup. Flags 0 makes the call wait for the reply.
          this.remote.transact(2, _data, _reply, 0);
          // Rethrows an exception the remote wrote into the reply header. The result int follows
          // that header.
          _reply.readException();
          // Any nonzero reply int means true.
          _result = _reply.readInt() != 0;
        } finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }

      @Override
      public boolean newSession(CustomTabsCallback callback) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();

        boolean _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // Passes the callback's binder so the service can call back into this process.
          _data.writeStrongInterface(callback);
          this.remote.transact(3, _data, _reply, 0);
          _reply.readException();
          _result = _reply.readInt() != 0;
        } finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }

      @Override
      public boolean mayLaunchUrl(CustomTabsCallback callback, Uri url, Bundle extras)
          throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();

        boolean _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeStrongInterface(callback);
          // Each nullable argument is written as a presence flag and then its contents. For
          // example, a null url writes only 0. The remote must read them in this order.
          ServiceParcelUtils.writeParcelable(_data, url, 0);
          ServiceParcelUtils.writeParcelable(_data, extras, 0);
          // Codes differ per method: 3 for newSession, 7 for prerenderUrl, 8 for postMessage, 10
          // for requestPostMessageChannel and 11 for mayLaunchUrl.
          this.remote.transact(11, _data, _reply, 0);
          _reply.readException();
          _result = _reply.readInt() != 0;
        } finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }

      @Override
      public boolean requestPostMessageChannel(CustomTabsCallback callback, Bundle extras)
          throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();

        boolean _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeStrongInterface(callback);
          ServiceParcelUtils.writeParcelable(_data, extras, 0);
          this.remote.transact(10, _data, _reply, 0);
          _reply.readException();
          _result = _reply.readInt() != 0;
        } finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }

      @Override
      public int postMessage(CustomTabsCallback callback, String message, Bundle extras)
          throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();

        int _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeStrongInterface(callback);
          _data.writeString(message);
          ServiceParcelUtils.writeParcelable(_data, extras, 0);
          this.remote.transact(8, _data, _reply, 0);
          _reply.readException();
          // The int is returned as it is, unlike the boolean methods, which test it against zero.
          _result = _reply.readInt();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }

      @Override
      public boolean prerenderUrl(CustomTabsCallback callback, Uri url) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();

        boolean _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeStrongInterface(callback);
          ServiceParcelUtils.writeParcelable(_data, url, 0);
          this.remote.transact(7, _data, _reply, 0);
          _reply.readException();
          _result = _reply.readInt() != 0;
        } finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }

    }

  }

  static abstract class ServiceParcelUtils {

    // Writes a presence flag followed by the parcelable when not null
    private static void writeParcelable(Parcel out, Parcelable val, int flags) {
      if (val != null) {
        out.writeInt(1);
        val.writeToParcel(out, flags);
      } else {
        out.writeInt(0);
      }
    }

  }

}
