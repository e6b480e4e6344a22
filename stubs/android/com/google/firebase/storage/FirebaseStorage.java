// Stand-in for Firebase Storage, which no registry serves here.
package com.google.firebase.storage;

/**
 * Entry point; its root reference keeps files in a local folder.
 */
public class FirebaseStorage {

    private FirebaseStorage() {
    }

    public static FirebaseStorage getInstance() {
        return new FirebaseStorage();
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }
}
