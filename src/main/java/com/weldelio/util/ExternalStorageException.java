/*
 * An IOException subtype that carries only a message.
 */
package com.weldelio.util;

import java.io.IOException;

public class ExternalStorageException extends IOException {
    private static final long serialVersionUID = 6053094129247349288L;

    public ExternalStorageException (String msg) {
        super(msg);
    }
}
