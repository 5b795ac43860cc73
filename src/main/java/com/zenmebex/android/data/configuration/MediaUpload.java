/*
 * Holds media upload settings as nested objects: an S3 configuration with a bucket, an endpoint
 * and a credentials pair made of an access key id and a secret key, each read through getters.
 */
package com.zenmebex.android.data.configuration;

public class MediaUpload {
    S3Configuration s3_configuration;

    public S3Configuration getS3Configuration() {
        return s3_configuration;
    }

    /**
     * Bucket and endpoint are kept as plain strings, with no parsing or checks.
     */
    public static class S3Configuration {
        String bucket;
        String endpoint;
        S3Credentials credentials;

        public String getBucket() {
            return bucket;
        }

        public String getEndpoint() {
            return endpoint;
        }

        public S3Credentials getCredentials() {
            return credentials;
        }
    }

    public static class S3Credentials {
        String access_key_id;
        String secret_access_key;

        public String getAccessKeyId() {
            return access_key_id;
        }

        public String getSecretAccessKey() {
            return secret_access_key;
        }
    }
}
