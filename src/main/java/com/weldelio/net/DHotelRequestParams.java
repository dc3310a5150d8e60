/*
 * Extends the library's RequestParams so its string parameters can travel in a Parcel, yield an
 * order-independent cache key and carry gzip-compressed values. writeToParcel puts urlParams in a
 * nested Bundle under "paramsBundle" and then calls the saveExtraData hook; the private Parcel
 * constructor reads that layout back and then calls loadExtraData. Subclasses overriding the two
 * hooks must write and read their extra keys the same way, since both default to doing nothing.
 */
package com.weldelio.net;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.weldelio.util.Base64Coder;
import com.loopj.android.http.RequestParams;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

/*
 * extend RequestParams for custom reasons:
 * - allow for sub-classes to access the hash map
 * - define caching methods
 */
public class DHotelRequestParams extends RequestParams implements Parcelable {
	public DHotelRequestParams() {
	}

	public DHotelRequestParams(Map map) {
		super(map);
	}

	public DHotelRequestParams(String key, String value) {
		super(key, value);
	}

	private DHotelRequestParams(Parcel in) {
		this();
		Bundle bundle = Bundle.CREATOR.createFromParcel(in);
		Bundle paramsBundle = bundle.getBundle("paramsBundle");
		// Entries are copied back into urlParams as strings, mirroring the loop in writeToParcel.
		for (String key : paramsBundle.keySet()) {
			urlParams.put(key, paramsBundle.getString(key));
		}
		loadExtraData(bundle);
	}

	public int describeContents() {
		return 0;
	}

	// needed for parcelable
	public static final Parcelable.Creator<DHotelRequestParams> CREATOR = new Parcelable.Creator<DHotelRequestParams>() {
		public DHotelRequestParams createFromParcel(Parcel in) {
			return new DHotelRequestParams(in);
		}

		public DHotelRequestParams[] newArray(int size) {
			return new DHotelRequestParams[size];
		}
	};

	public String getCacheKey() {
		// Sorting the key=value pieces makes the key independent of insertion order, e.g. b=2&a=1
		// and a=1&b=2 both become a=1&b=2.
		String[] keyParts = getParamString().split("&");
		Arrays.sort(keyParts);
		return TextUtils.join("&", keyParts);
	}

	public void loadExtraData(Bundle bundle) {
		// override to do something
	}

	public void putCompressable(String key, String value) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		GZIPOutputStream gzipOutput = new GZIPOutputStream(bos);
		BufferedOutputStream output = new BufferedOutputStream(gzipOutput, 2048);
		// getBytes uses the platform default charset.
		byte[] data = value.getBytes();
		output.write(data);
		// Closing the buffered stream flushes it and finishes the gzip trailer, which must happen
		// before bos is read.
		output.close();
		// The original key is not stored; putCompressable("data", v) adds only data_gz64 holding
		// the gzipped, Base64-encoded value.
		key = key + "_gz64";
		value = new String(Base64Coder.encode(bos.toByteArray(), 2));
		this.put(key, value);
		bos.close();
	}

	public void saveExtraData(Bundle bundle) {
		// override to do something
	}

	public void writeToParcel(Parcel parcel, int flags) {
		Bundle paramsBundle = new Bundle();

		for (Map.Entry<String, String> entry : urlParams.entrySet()) {
			String key = entry.getKey();
			String val = entry.getValue();
			paramsBundle.putString(key, val);
		}
		Bundle bundle = new Bundle();
		bundle.putBundle("paramsBundle", paramsBundle);

		saveExtraData(bundle);

		bundle.writeToParcel(parcel, flags);
	}
}
