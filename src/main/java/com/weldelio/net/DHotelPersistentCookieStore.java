/*
 * Saves cookies for the shared HTTP client by Java-serializing each SerializableCookie and
 * encoding the bytes with Base64Coder, and loads them by reversing those steps. While decoding,
 * any stored class descriptor whose name contains SerializableCookie is replaced by the descriptor
 * of the current SerializableCookie class, so bytes stored under that class name are read into it.
 */
package com.weldelio.net;

import android.content.Context;

import com.weldelio.util.Base64Coder;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.SerializableCookie;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;

import org.apache.http.cookie.Cookie;

class DHotelPersistentCookieStore extends PersistentCookieStore {
	public DHotelPersistentCookieStore(Context context) {
		super(context);
		
	}

	@Override
	protected Cookie decodeCookie(String cookieStr) {
		byte[] bytes = Base64Coder.decode(cookieStr);
		ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
		Cookie cookie = null;
		try {
			ObjectInputStream ois = new ObjectInputStream(bis) {
				// map any stored SerializableCookie class onto the current one
				@Override
				protected ObjectStreamClass readClassDescriptor()
						throws IOException, ClassNotFoundException {
					// Any descriptor whose name contains the substring is redirected, not just an
					// exact match; all other descriptors pass through unchanged.
					ObjectStreamClass resultClassDescriptor = super
							.readClassDescriptor();

					if (resultClassDescriptor.getName().contains(
							"SerializableCookie")) {
						resultClassDescriptor = ObjectStreamClass
								.lookup(SerializableCookie.class);
					}

					return resultClassDescriptor;
				}
			};
			// Any read or cast-free failure caught below prints a stack trace and leaves cookie
			// null, so the caller receives null for an unreadable entry.
			cookie = ((SerializableCookie) ois.readObject()).getCookie();
		} catch (OptionalDataException e) {
			e.printStackTrace();
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return cookie;
	}

	@Override
	protected String encodeCookie(SerializableCookie cookie) {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		// If writing fails, the buffer written so far is still encoded and returned below.
		try {
			ObjectOutputStream outputStream = new ObjectOutputStream(os);
			outputStream.writeObject(cookie);
		} catch (IOException e) {
			e.printStackTrace();
		}
		String cookieStr = new String(Base64Coder.encode(os.toByteArray(), 0));
		return cookieStr;
	}
}
