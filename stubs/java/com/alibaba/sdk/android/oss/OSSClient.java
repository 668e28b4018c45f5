// Stand-in for the OSS SDK's client, which can't address a loopback IP endpoint: sends the objects to endpoint/bucket/key.
package com.alibaba.sdk.android.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.model.CopyObjectRequest;
import com.alibaba.sdk.android.oss.model.CopyObjectResult;
import com.alibaba.sdk.android.oss.model.DeleteObjectRequest;
import com.alibaba.sdk.android.oss.model.DeleteObjectResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OSSClient {

    private static final OkHttpClient HTTP = new OkHttpClient();

    private final String endpoint;
    private final OSSCredentialProvider credentialProvider;

    public OSSClient(Context context, String endpoint, OSSCredentialProvider credentialProvider) {
        this.endpoint = endpoint.replaceFirst("/+$", "");
        this.credentialProvider = credentialProvider;
    }

    public PutObjectResult putObject(PutObjectRequest request) throws ClientException, ServiceException {
        String type = request.getMetadata() != null && request.getMetadata().getContentType() != null
                ? request.getMetadata().getContentType() : "application/octet-stream";
        RequestBody body = request.getUploadData() != null
                ? RequestBody.create(MediaType.parse(type), request.getUploadData())
                : RequestBody.create(MediaType.parse(type), new File(request.getUploadFilePath()));
        Response response = send(new Request.Builder().put(body), request.getBucketName(), request.getObjectKey());
        if (request.getProgressCallback() != null) {
            try {
                // Progress is reported once, after the upload has finished, with both sizes set to
                // the full length; the OSS SDK instead reports it in steps while the body is sent.
                request.getProgressCallback().onProgress(request, body.contentLength(), body.contentLength());
            } catch (IOException e) {
                throw new ClientException(e);
            }
        }
        PutObjectResult result = new PutObjectResult();
        result.setStatusCode(response.code());
        result.setETag(response.header("ETag"));
        return result;
    }

    public CopyObjectResult copyObject(CopyObjectRequest request) throws ClientException, ServiceException {
        Request.Builder builder = new Request.Builder().put(RequestBody.create(null, new byte[0]))
                .header("x-oss-copy-source", "/" + request.getSourceBucketName() + "/" + request.getSourceKey());
        CopyObjectResult result = new CopyObjectResult();
        result.setStatusCode(send(builder, request.getDestinationBucketName(), request.getDestinationKey()).code());
        return result;
    }

    public DeleteObjectResult deleteObject(DeleteObjectRequest request) throws ClientException, ServiceException {
        DeleteObjectResult result = new DeleteObjectResult();
        result.setStatusCode(send(new Request.Builder().delete(), request.getBucketName(), request.getObjectKey()).code());
        return result;
    }

    public boolean doesObjectExist(String bucketName, String objectKey) throws ClientException, ServiceException {
        try {
            send(new Request.Builder().head(), bucketName, objectKey);
            return true;
        } catch (ServiceException e) {
            if (e.getStatusCode() == 404) {
                return false;
            }
            throw e;
        }
    }

    /** One request with the STS credentials; any answer but 2xx is a ServiceException. */
    private Response send(Request.Builder builder, String bucket, String key) throws ClientException, ServiceException {
        OSSFederationToken token = credentialProvider.getFederationToken();
        if (token == null) {
            throw new ClientException("no STS credentials");
        }
        // The signature part of the Authorization header is fixed text and the secret key is never
        // read, unlike the OSS SDK, which signs each request with it.
        builder.url(endpoint + "/" + bucket + "/" + key)
                .header("Authorization", "OSS " + token.getTempAK() + ":stand-in")
                .header("x-oss-security-token", token.getSecurityToken());
        try (Response response = HTTP.newCall(builder.build()).execute()) {
            if (!response.isSuccessful()) {
                throw new ServiceException(response.code(), response.message(), String.valueOf(response.code()),
                        response.header("x-oss-request-id"), endpoint, response.body() == null ? "" : response.body().string());
            }
            return response;
        } catch (IOException e) {
            throw new ClientException(e);
        }
    }
}
