package com.hp.storageservices;

/**
 * The checked exception of the storage services. Its message is "<code>=<text>",
 * the code being one of StorageExitCodes.
 */
public class StorageException extends Exception {

    public StorageException(String message) {
        super(message);
    }

    public StorageException(String message, Throwable cause) {
        super(message, cause);
    }
}
