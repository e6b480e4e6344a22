// Stand-in for Firebase Storage, which no registry serves here.
package com.google.firebase.storage;

import android.net.Uri;
import android.os.Environment;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A name in the bucket, kept as a file under FirebaseStorage/ in external storage.
 */
public class StorageReference {
    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String pathString) {
        return new StorageReference(path.isEmpty() ? pathString : path + "/" + pathString);
    }

    private File getFile() {
        return new File(new File(Environment.getExternalStorageDirectory(), "FirebaseStorage"), path);
    }

    /**
     * Copies the bytes of the given file: Uri under this name; the task is already complete.
     * The real SDK returns an UploadTask, itself a Task of TaskSnapshot.
     */
    public Task<UploadTask.TaskSnapshot> putFile(Uri uri) {
        File target = getFile();
        target.getParentFile().mkdirs();
        try (FileInputStream in = new FileInputStream(uri.getPath());
             FileOutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            return Tasks.forException(e);
        }
        return Tasks.forResult(new UploadTask.TaskSnapshot());
    }

    /**
     * The download URL is the local copy's file: Uri.
     */
    public Task<Uri> getDownloadUrl() {
        return Tasks.forResult(Uri.fromFile(getFile()));
    }
}
