package com.quadebex.common.aws;

import software.amazon.awssdk.auth.credentials.AwsBasicCredentials;
import software.amazon.awssdk.auth.credentials.StaticCredentialsProvider;
import software.amazon.awssdk.services.s3.S3Client;
import software.amazon.awssdk.services.s3.model.NoSuchBucketException;

// The S3 client of the service, on the AWS SDK. The region and any endpoint come from the SDK's own settings
// (AWS_REGION / aws.region, AWS_ENDPOINT_URL_S3 / aws.endpointUrlS3, the shared AWS config file).
public class S3ClientUtil {

	private S3Client client;

	public S3ClientUtil(String accessKey, String secretKey) {
		client = S3Client.builder()
				.credentialsProvider(StaticCredentialsProvider.create(AwsBasicCredentials.create(accessKey, secretKey)))
				.build();
	}

	// HeadBucket: true when the bucket exists, false when S3 answers that it does not.
	public boolean doesBucketExist(String bucket) {
		try {
			client.headBucket(b -> b.bucket(bucket));
			return true;
		} catch (NoSuchBucketException e) {
			return false;
		}
	}
}
