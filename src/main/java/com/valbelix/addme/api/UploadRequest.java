package com.valbelix.addme.api;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okio.Buffer;

/**
 * A ValbeLixRequest whose body is multipart/form-data: one field per param and, when there is a
 * photo, the photo as a JPEG file part named "photo".
 */
public class UploadRequest extends ValbeLixRequest {
    private final Bitmap mPhoto;
    private MultipartBody mBody;

    public UploadRequest(int method, String url, Map<String, String> header,
            Map<String, String> params, Bitmap photo, VolleyApiClient.RequestCallback callback) {
        super(method, url, header, params, callback);
        mPhoto = photo;
    }

    // Built once, so the boundary in the content type matches the one in the body.
    private MultipartBody multipartBody() {
        if (mBody == null) {
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            Map<String, String> params = getParams();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    builder.addFormDataPart(entry.getKey(), entry.getValue());
                }
            }
            if (mPhoto != null) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                mPhoto.compress(Bitmap.CompressFormat.JPEG, 90, out);
                builder.addFormDataPart("photo", "photo.jpg",
                        RequestBody.create(MediaType.parse("image/jpeg"), out.toByteArray()));
            }
            mBody = builder.build();
        }
        return mBody;
    }

    @Override
    public String getBodyContentType() {
        return multipartBody().contentType().toString();
    }

    @Override
    public byte[] getBody() {
        Buffer buffer = new Buffer();
        try {
            multipartBody().writeTo(buffer);
        } catch (IOException e) {
            // Writing to memory does not fail.
            throw new IllegalStateException(e);
        }
        return buffer.readByteArray();
    }
}
