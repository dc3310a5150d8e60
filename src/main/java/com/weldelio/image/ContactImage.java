/*
 * Loads a contact's photo through the Android contacts provider, looking it up by contact id each
 * time getBitmap is called.
 */
package com.weldelio.image;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;

import java.io.InputStream;

public class ContactImage implements SmartImage {
    private long contactId;

    public ContactImage(long contactId) {
        this.contactId = contactId;
    }

    @Override
    public Bitmap getBitmap(Context context) {
        ContentResolver cr = context.getContentResolver();
        Uri uri              = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
        InputStream input    = ContactsContract.Contacts.openContactPhotoInputStream(cr, uri);
        // Returns null when the contact has no photo stream, or when the stream can't be decoded.
        return (input == null) ? null : BitmapFactory.decodeStream(input);
    }

	@Override
	public String getImageKey() {
		// The key is built from the id, so contact 15 gives "ContactImage_15".
		return "ContactImage_" + contactId;
	}

	@Override
	public boolean isFromCache() {
		return false;
	}
}
