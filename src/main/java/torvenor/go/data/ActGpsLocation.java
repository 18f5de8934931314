/*
 * Holds a latitude/longitude pair, plus radius and limit values, and implements Parcelable so it
 * can be passed between Android components.
 */
package torvenor.go.data;

import android.os.Parcel;
import android.os.Parcelable;

public class ActGpsLocation implements Parcelable {

    private double mLatitude;
    private double mLongitude;

    /**
     * radius and limit are only written to and read from the parcel; nothing shown assigns them,
     * so they stay 0 unless restored from a parcel.
     */
    private int radius;
    private int limit;




    public ActGpsLocation(final double latitude, final double longitude) {
        this.mLatitude = latitude;
        this.mLongitude = longitude;
    }

    /**
     * Reads the fields in the same order writeToParcel writes them; changing one order without the
     * other swaps values.
     */
    protected ActGpsLocation(Parcel in) {
        mLatitude = in.readDouble();
        mLongitude = in.readDouble();
        radius = in.readInt();
        limit = in.readInt();
    }

    public static final Creator<ActGpsLocation> CREATOR = new Creator<ActGpsLocation>() {
        @Override
        public ActGpsLocation createFromParcel(Parcel p) {
            return new ActGpsLocation(p);
        }

        @Override
        public ActGpsLocation[] newArray(int size) {
            return new ActGpsLocation[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        dest.writeDouble(mLatitude);
        dest.writeDouble(mLongitude);
        dest.writeInt(radius);
        dest.writeInt(limit);
    }



    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    /**
     * Replaces both coordinates in place; radius and limit are left unchanged.
     */
    public void updateLocation(final double actLatitude, final double actLongitude) {
        mLatitude = actLatitude;
        mLongitude = actLongitude;
    }
}
