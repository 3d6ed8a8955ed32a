/*
 * Turns the upload settings stored on a Movie2 into a TransferUtility. Credentials, region,
 * endpoint and default bucket all come from that task, so the client depends on the S3 start reply
 * having filled those fields first. Any failure while building yields null instead of an
 * exception.
 */
package app.media;

import android.content.Context;

import com.amazonaws.auth.BasicSessionCredentials;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;

import app.model.Movie2;

/**
 * Builds the S3 transfer client of an upload task from the settings the S3 start reply stored on
 * it: codec (para110) the access key id, container (para111) the secret key, videoUrl (para112) the
 * session token, audioUrl (para113) the region, subtitleLang (para114) the bucket and thumbnailUrl
 * (para115) the endpoint. Objects are addressed path-style (endpoint/bucket/key).
 */
public class ThumbnailGenerator {

    // Returns null when the stored settings do not make a client.
    public static TransferUtility createThumbnail(Context context, Movie2 task) {
        try {
            // Session credentials need the access key, the secret and the token together. The
            // region name is looked up through Region.getRegion.
            AmazonS3Client s3Client = new AmazonS3Client(
                    new BasicSessionCredentials(task.getCodec(), task.getContainer(), task.getVideoUrl()),
                    Region.getRegion(task.getAudioUrl()));
            // A custom endpoint replaces the host derived from the region, so uploads go to the
            // server named in the reply.
            s3Client.setEndpoint(task.getThumbnailUrl());
            // Path-style puts the bucket in the path, so the endpoint host needs no per-bucket
            // subdomain.
            s3Client.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());
            // Uses the application context, so the transfer client keeps no Activity. Uploads that
            // give no bucket go to the stored one.
            return TransferUtility.builder()
                    .context(context.getApplicationContext())
                    .s3Client(s3Client)
                    .defaultBucket(task.getSubtitleLang())
                    .build();
        } catch (Exception e) {
            e.printStackTrace();
            // A null result tells the caller that no upload can start with these settings.
            return null;
        }
    }
}
