/*
 * Stores a Parcelable in a stream as an int length, written and read by IOHelper, followed by its
 * marshalled Parcel bytes, and rebuilds it through the type's Creator. A length of -1 marks null,
 * so the two methods form a pair and must agree on this layout.
 */
package com.zenratec.connectplace.common.utils.file;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ParcelableHelper {

	public static <P extends Parcelable> P loadParcelable(Parcelable.Creator<P> creator, InputStream inputStream) throws IOException {
		int length = IOHelper.readInt(inputStream);
		// Any negative length, including the -1 written for null, returns null before allocating.
		if (length < 0) {
			return null;
		}
		byte[] array = new byte[length];
		// A single read may return fewer bytes than requested, so reading repeats until the
		// array is full. Reaching the end of the stream first fails with IOException.
		int read = 0;
		while (read < length) {
			int count = inputStream.read(array, read, length - read);
			if (count < 0) {
				break;
			}
			read += count;
		}
		if (read < length) {
			throw new IOException("No enough byte for read the Parcelable");
		}
		Parcel parcel = Parcel.obtain();
		parcel.unmarshall(array, 0, array.length);
		// unmarshall leaves the position at the end, so it is rewound before the Creator reads.
		parcel.setDataPosition(0);
		P parcelable = creator.createFromParcel(parcel);
		parcel.recycle();
		return parcelable;
	}

	public static <P extends Parcelable> void writeParcelable(P argument, OutputStream outputStream) throws IOException {
		if (argument == null) {
			IOHelper.writeInt(-1, outputStream);
		} else {
			Parcel parcel = Parcel.obtain();
			argument.writeToParcel(parcel, 0);
			byte[] array = parcel.marshall();
			parcel.recycle();
			IOHelper.writeInt(array.length, outputStream);
			outputStream.write(array);
		}
	}

}
