/*
 * Carries one app market query answer across Binder: a status, an app type and a Bundle of extras.
 * writeToParcel writes extras, then type as an int, then status as an int, and the private Parcel
 * constructor reads them back in that same order. Changing the order on one side only misaligns
 * every field after the change.
 */
package cn.norvavio.work.baseshare.service.appmarket;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class AppQueryResult implements Parcelable {

    public final AppStatus status;

    final AppType type;

    final Bundle extras;

    public AppQueryResult(Bundle extras, AppType type, AppStatus status) {
        this.extras = extras;
        this.type = type;
        this.status = status;
    }

    private AppQueryResult(Parcel in) {
        extras = in.readBundle();
        // Ints that match no known ordinal decode to a fallback instead of failing, e.g. type 5
        // becomes unknown and status 9 becomes unable_to_get_app_info.
        type = intToType(in.readInt());
        status = intToStatus(in.readInt());
    }

    private int statusToInt(AppStatus status) {
        return status.ordinal();
    }

    private int typeToInt(AppType type) {
        return type.ordinal();
    }

    private AppStatus intToStatus(int status) {
        if (AppStatus.app_usable.ordinal() == status) {
            return AppStatus.app_usable;
        } else if (AppStatus.app_not_added_yet.ordinal() == status) {
            return AppStatus.app_not_added_yet;
        } else if (AppStatus.no_such_app_in_market.ordinal() == status) {
            return AppStatus.no_such_app_in_market;
        }
        return AppStatus.unable_to_get_app_info;
    }

    private AppType intToType(int type) {
        if (AppType.web.ordinal() ==type) {
            return AppType.web;
        } else if (AppType.apk.ordinal() == type) {
            return AppType.apk;
        }
        return AppType.unknown;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBundle(extras);
        // Type and status must be non-null here, since ordinal() is called on them directly.
        dest.writeInt(typeToInt(type));
        dest.writeInt(statusToInt(status));
    }

    public static final Parcelable.Creator<AppQueryResult> CREATOR = new ClassLoaderCreator<AppQueryResult>() {

        @Override
        public AppQueryResult createFromParcel(Parcel in) {
            return readFromParcel(in);
        }

        public AppQueryResult readFromParcel(Parcel in) {
            return new AppQueryResult(in);
        }

        @Override
        public AppQueryResult createFromParcel(Parcel in, ClassLoader loader) {
            return readFromParcel(in, loader);
        }

        public AppQueryResult readFromParcel(Parcel in, ClassLoader loader) {
            // Both creator paths build the object the same way; the given class loader is not
            // used.
            return new AppQueryResult(in);
        }

        @Override
        public AppQueryResult[] newArray(int size) {
            return createArray(size);
        }

        public AppQueryResult[] createArray(int size) {
            return new AppQueryResult[size];
        }

    };

}
