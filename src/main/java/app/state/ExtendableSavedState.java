/*
 * Saved view state that carries a String-keyed map of Bundles alongside the super state.
 * writeToParcel writes the super state, the entry count, the keys as a string array and the
 * Bundles as a typed array. The parcel constructor reads them back in that order and pairs keys
 * with Bundles by index, and CREATOR rebuilds instances with or without a class loader.
 */
package app.state;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.collection.SimpleArrayMap;
import androidx.customview.view.AbsSavedState;

public class ExtendableSavedState extends AbsSavedState {
    /**
     * Keys and Bundles are paired one to one, and entries are rebuilt in index order on restore.
     */
    public final SimpleArrayMap<String, Bundle> states;

    /** Creates the saved state from a parcel. */
    public static final Parcelable.Creator<ExtendableSavedState> CREATOR =
            new Parcelable.ClassLoaderCreator<ExtendableSavedState>() {
                @Override
                public ExtendableSavedState createFromParcel(Parcel source, ClassLoader loader) {
                    // The loader is passed to AbsSavedState so the nested super state unparcels
                    // with the right classes; the plain variant passes null.
                    return new ExtendableSavedState(source, loader);
                }

                @Override
                public ExtendableSavedState createFromParcel(Parcel source) {
                    return new ExtendableSavedState(source, null);
                }

                @Override
                public ExtendableSavedState[] newArray(int size) {
                    return new ExtendableSavedState[size];
                }
            };

    public ExtendableSavedState(Parcel source, ClassLoader loader) {
        super(source, loader);

        // The count must be read before the arrays, because readStringArray and readTypedArray
        // fill arrays of the given length and expect it to match what was written.
        final int size = source.readInt();
        final String[] keysArray = new String[size];
        source.readStringArray(keysArray);
        final Bundle[] statesArray = new Bundle[size];
        source.readTypedArray(statesArray, Bundle.CREATOR);

        states = new SimpleArrayMap<>(size);
        for(int i = 0; i < size; i++) {
            states.put(keysArray[i], statesArray[i]);
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order here must mirror the constructor: super state, count, keys, then
        // Bundles.
        out.writeParcelable(getSuperState(), flags);
        final int size = states.size();
        out.writeInt(size);
        final String[] keysArray = new String[size];
        final Bundle[] bundleArray = new Bundle[size];
        for(int i = 0; i < size; i++) {
            keysArray[i] = states.keyAt(i);
            bundleArray[i] = states.valueAt(i);
        }
        out.writeStringArray(keysArray);
        out.writeTypedArray(bundleArray, 0);
    }

    @Override
    public String toString() {
        // The identity hash in hex tells instances apart in logs.
        return "ExtendableSavedState{" +
                Integer.toHexString(System.identityHashCode(this)) +
                " states=" + states + "}";
    }
}
