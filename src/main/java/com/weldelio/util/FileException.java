/*
 * An IOException that also exposes the File it concerns; only classes in this package can
 * construct one.
 */
package com.weldelio.util;

import java.io.File;
import java.io.IOException;

public class FileException extends IOException {
    private static final long serialVersionUID = -6509209551326388193L;

    public File file;
    FileException(File f, String message) {
        super(message);
        file = f;
    }
}
