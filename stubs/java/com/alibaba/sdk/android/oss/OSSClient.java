/* Stand-in for Aliyun's OSS Android SDK (not served here): putObject stores the file under the app's files/oss/<bucket>/<key>. */
package com.alibaba.sdk.android.oss;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class OSSClient {
    private final Context context;

    public OSSClient(Context context, String endpoint, OSSCredentialProvider credentialProvider, ClientConfiguration conf) {
        this.context = context;
    }

    public PutObjectResult putObject(PutObjectRequest request) throws ClientException, ServiceException {
        String path = request.getUploadFilePath();
        File source = path == null ? null : new File(path);
        if (source == null || !source.isFile()) {
            throw new ClientException("The upload file does not exist: " + path);
        }
        if (TextUtils.isEmpty(request.getObjectKey())) {
            throw new ClientException("The object key is empty");
        }
        String bucket = TextUtils.isEmpty(request.getBucketName()) ? "default" : request.getBucketName();
        File target = new File(new File(new File(context.getFilesDir(), "oss"), bucket), request.getObjectKey());
        target.getParentFile().mkdirs();
        try {
            Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new ClientException("Cannot store " + path, e);
        }
        return new PutObjectResult();
    }
}
