// Stand-in for Firebase Storage, which no registry serves here.
package com.google.firebase.storage;

/**
 * Holds TaskSnapshot only; StorageReference.putFile returns a Task of it.
 */
public class UploadTask {

    private UploadTask() {
    }

    public static class TaskSnapshot {
        TaskSnapshot() {
        }
    }
}
