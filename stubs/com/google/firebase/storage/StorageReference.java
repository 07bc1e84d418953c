// Stand-in for Firebase Storage's com.google.firebase.storage.StorageReference (not served).
// putFile copies the file to this device's store; its task gives the stored file's metadata, in
// place of the real UploadTask's snapshot.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.StandInContext;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StorageReference {

    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        // Slashes are joined as given, unlike Firebase, which trims extra slashes from the child
        // path.
        return new StorageReference(storage, path.isEmpty() ? pathString : path + "/" + pathString);
    }

    public Task<StorageMetadata> putFile(Uri uri, StorageMetadata metadata) {
        File file = file();
        try (InputStream in = StandInContext.get().getContentResolver().openInputStream(uri)) {
            if (in == null) {
                throw new FileNotFoundException(uri.toString());
            }
            File parent = file.getParentFile();
            if (!parent.isDirectory() && !parent.mkdirs()) {
                throw new IOException("Cannot create " + parent);
            }
            try (OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            }
            // The given metadata is returned as is and never stored, so its content type is lost;
            // Firebase keeps it with the object.
            return Tasks.forResult(metadata);
        } catch (IOException | RuntimeException e) {
            return Tasks.forException(e);
        }
    }

    public Task<Uri> getDownloadUrl() {
        File file = file();
        if (!file.isFile()) {
            return Tasks.forException(new FileNotFoundException("Object does not exist at location: " + path));
        }
        return Tasks.forResult(Uri.fromFile(file));
    }

    private File file() {
        return new File(storage.root, path);
    }
}
