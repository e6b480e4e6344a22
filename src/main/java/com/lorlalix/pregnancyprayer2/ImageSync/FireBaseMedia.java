/*
 * The upload and the URL lookup run as two chained asynchronous Firebase tasks, and the result
 * arrives on a listener, with nothing returned to the caller. On success only the "journalUpload"
 * type is handled, by passing the URL to HomeActivity; on failure the error is only logged.
 */
package com.lorlalix.pregnancyprayer2.ImageSync;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.lorlalix.pregnancyprayer2.HomeActivity;

/**
 * Uploads a picture to Firebase Storage and hands its download URL back to the screen that asked,
 * chosen by uploadType.
 */
public class FireBaseMedia {
    Context mActivity;
    String uploadType;

    public FireBaseMedia(Context context, String uploadType) {
        mActivity = context;
        this.uploadType = uploadType;
    }

    public void UploadFile(Uri file, String fileName) {
        // fileName is the object path under the storage root, so uploading the same name again
        // replaces the earlier file.
        final StorageReference ref = FirebaseStorage.getInstance().getReference().child(fileName);
        Task<UploadTask.TaskSnapshot> uploadTask = ref.putFile(file);

        uploadTask.continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
            @Override
            public Task<Uri> then(Task<UploadTask.TaskSnapshot> task) throws Exception {
                // A failed upload is passed on, so the failure listener below sees it.
                if (!task.isSuccessful()) {
                    throw task.getException();
                }
                // Fetching the URL is itself asynchronous, which is why continueWithTask rather
                // than continueWith chains it.
                return ref.getDownloadUrl();
            }
        }).addOnSuccessListener(new OnSuccessListener<Uri>() {
            @Override
            public void onSuccess(Uri uri) {
                // For "journalUpload" the context must be a HomeActivity, or the cast throws
                // ClassCastException; any other type ends silently.
                if (uploadType.equals("journalUpload")) {
                    ((HomeActivity) mActivity).processUploadImageComplete("journal", uri.toString());
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.e("FIREBASE", "Upload of " + fileName + " failed: " + e.toString());
            }
        });
    }
}
