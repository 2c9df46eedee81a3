/*
 * Defines the binder interface through which a custom tabs service reports events back to the app,
 * plus a stub that receives them. A remote caller sends a transaction code and a parcel.
 * onTransact checks the interface token, decodes the arguments in a fixed order and calls the
 * matching abstract method, which a subclass implements. Nullable Uri and Bundle arguments travel
 * as an int presence flag followed by the object, and ParcelUtils reads them back.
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

public interface CustomTabsCallback extends IInterface {

  /**
   * Replacing '$' with '.' yields the dotted interface name that both sides must use as the token.
   */
  public static final String DESCRIPTOR = "android$support$customtabs$ICustomTabsCallback"
      .replace('$', '.');

  void onNavigationEvent(int navigationEvent, Bundle extras);

  void onExtraCallback(String callbackName, Bundle args);

  void onMessageChannelReady(Bundle extras);

  void onPostMessage(String message, Bundle extras);

  void onRelationshipValidationResult(int relation, Uri requestedOrigin, boolean result,
      Bundle extras);

  Bundle onExtraCallbackWithResult(String callbackName, Bundle args);

  void onWarmupCompleted(Bundle extras);

  void onResized(int height, int width, Bundle extras);

  void onActivityLayout(int left, int top, int right, int bottom, int state, Bundle extras);

  void onTaskEvent(Bundle extras);

  void onWarmupStateChanged(Bundle extras);

  public static abstract class CustomTabsCallbackStub extends Binder implements CustomTabsCallback {

    /**
     * Registering this object under DESCRIPTOR lets queryLocalInterface on this binder return it
     * directly to callers in the same process.
     */
    public CustomTabsCallbackStub() {
      this.attachInterface(this, DESCRIPTOR);
    }

    @Override
    public IBinder asBinder() {
      return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
        throws RemoteException {
      String descriptor = DESCRIPTOR;
      // Codes in the user range must carry this interface's token
      if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
        // Reads and checks the leading token, which also moves the read position past it to the
        // first argument.
        data.enforceInterface(descriptor);
      }
      // Interface descriptor query
      if (code == IBinder.INTERFACE_TRANSACTION) {
        reply.writeString(descriptor);
        return true;
      }
      switch (code) {
        case 2:
          // Arguments are read in parameter order, which must match the sender's write order. A
          // flag of 0 before the Bundle yields null.
          this.onNavigationEvent(data.readInt(),
              (Bundle) ParcelUtils.readParcelable(data, Bundle.CREATOR));
          return true;
        case 3:
          this.onExtraCallback(data.readString(),
              (Bundle) ParcelUtils.readParcelable(data, Bundle.CREATOR));
          return true;
        case 4:
          this.onMessageChannelReady((Bundle) ParcelUtils.readParcelable(data, Bundle.CREATOR));
          // Cases 4 and 5 leave the switch and reach the shared tail below, which writes an empty
          // exception header. The other handled codes return without writing to reply.
          break;
        case 5:
          this
              .onPostMessage(data.readString(),
                  (Bundle) ParcelUtils.readParcelable(data, Bundle.CREATOR));
          break;
        case 6:
          this.onRelationshipValidationResult(data.readInt(),
              (Uri) ParcelUtils.readParcelable(data, Uri.CREATOR), data.readInt() != 0,
              (Bundle) ParcelUtils.readParcelable(data, Bundle.CREATOR));
          return true;
        case 7:
          Bundle _result = this.onExtraCallbackWithResult(data.readString(),
              (Bundle) ParcelUtils.readParcelable(data, Bundle.CREATOR));
          reply.writeNoException();
          // The reply holds the exception header, then a 1 and the Bundle, or just a 0 when the
          // result is null.
          ParcelUtils.writeParcelable(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
          return true;
        case 8:
          // Java evaluates arguments left to right, so the first int in the parcel becomes height
          // and the second becomes width.
          this.onResized(data.readInt(), data.readInt(),
              (Bundle) ParcelUtils.readParcelable(data, Bundle.CREATOR));
          return true;
        case 9:
          this.onWarmupCompleted((Bundle) ParcelUtils.readParcelable(data, Bundle.CREATOR));
          return true;
        case 10:
          this.onActivityLayout(data.readInt(), data.readInt(), data.readInt(), data.readInt(),
              data.readInt(), (Bundle) ParcelUtils.readParcelable(data, Bundle.CREATOR));
          return true;
        case 11:
          this.onTaskEvent((Bundle) ParcelUtils.readParcelable(data, Bundle.CREATOR));
          return true;
        case 12:
          this.onWarmupStateChanged((Bundle) ParcelUtils.readParcelable(data, Bundle.CREATOR));
          return true;
        default:
          // Codes not listed here go to Binder's own handling.
          return super.onTransact(code, data, reply, flags);
      }
      reply.writeNoException();
      return true;
    }
  }

  static abstract class ParcelUtils {

    // Reads a presence flag followed by the parcelable, or null when absent
    private static Object readParcelable(Parcel in, Parcelable.Creator<?> creator) {
      if (in.readInt() != 0) {
        return creator.createFromParcel(in);
      }
      return null;
    }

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
