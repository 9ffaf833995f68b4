// Stand-in for AWS Amplify (not served for a JVM build).
// uploadFile copies the file under its key into the local folder that stands in for the S3 bucket.
package com.amplifyframework.storage;

import com.amplifyframework.core.Consumer;
import com.amplifyframework.storage.result.StorageUploadFileResult;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class StorageCategory {
    private volatile File bucket;

    public void setBucket(File bucket) {
        this.bucket = bucket;
    }

    /**
     * Calls back on the caller's thread; Amplify uploads in the background.
     */
    public void uploadFile(String key, File local, Consumer<StorageUploadFileResult> onSuccess, Consumer<StorageException> onError) {
        if (bucket == null) {
            onError.accept(new StorageException("Amplify storage is not configured", null));
            return;
        }
        try {
            File target = new File(bucket, key);
            target.getParentFile().mkdirs();
            Files.copy(local.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (Exception e) {
            onError.accept(new StorageException("can't upload " + local, e));
            return;
        }
        onSuccess.accept(new StorageUploadFileResult(key));
    }
}
