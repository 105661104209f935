/*
 * Checked exception type with an errorCode field that starts at -1.
 */
package net.valrotra.core.zip.zip4j.exception;

public class ZipException extends Exception {
    private int errorCode = -1;
}
