/*
 * Process-wide holder of a Cloudinary client that builds transformed image URLs and uploads
 * images. getInstance creates it on the first call and on later calls only swaps in the given
 * context. The client is configured once, in the constructor, with the upload prefix read from
 * string resources.
 */
package dna.com.quateto.app.utils;

import android.content.Context;

import dna.com.quateto.R;

import com.cloudinary.Cloudinary;
import com.cloudinary.Transformation;
import com.cloudinary.utils.ObjectUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class CloudinaryHelper {

    private static CloudinaryHelper cloudinaryHelper;
    Cloudinary cloudinary;
    Context context;

    private CloudinaryHelper(Context context) {
        this.context = context;
        initCloudinary();
    }

    /**
     * Not synchronized. The config is built only on first creation, so contexts passed later do
     * not change it.
     */
    public static CloudinaryHelper getInstance(Context context) {
        if (cloudinaryHelper == null) {
            cloudinaryHelper = new CloudinaryHelper(context);
        } else {
            cloudinaryHelper.updateContext(context);
        }
        return cloudinaryHelper;
    }

    private void updateContext(Context context) {
        this.context = context;
    }

    private void initCloudinary() {
        Map config = new HashMap();
        config.put("cloud_name", "YOUR_CLOUD_NAME");
        config.put("api_key", "YOUR_API_KEY");
        config.put("api_secret", "YOUR_API_SECRET");
        config.put("upload_prefix", context.getString(R.string.cloudinaryUploadPrefix));
        cloudinary = new Cloudinary(config);
    }


    /**
     * Width and height are applied only when positive, and the crop mode only when non-null. For
     * example, (url, 200, 0, fill) gives width 200 and crop fill but no height. The enum
     * constant's name is used as the crop value.
     */
    public String getImageURLFromItem(String url, int width, int height, CloudinaryCropModes cropModes) {

        Transformation transformation = new Transformation();

        if (width > 0) {
            transformation.width(width);
        }

        if (height > 0) {
            transformation.height(height);
        }

        if (cropModes != null) {
            transformation.crop(cropModes.name());
        }

        return cloudinary.url().transformation(transformation).generate(url);
    }

    public String uploadImage(InputStream is) throws IOException {
        // Returns the url entry of the upload result map; the call runs synchronously and failures
        // surface as IOException.
        return (String) cloudinary.uploader().upload(is, ObjectUtils.emptyMap()).get("url");
    }

    /**
     * Constant names are sent unchanged as crop values, so they must match names the service
     * accepts.
     */
    public static enum CloudinaryCropModes {
        crop,
        fill,
        fit,
        thumb,
        limit,
        scale,
        pad,
        lfill,
        lpad,
        mfit
    }
}
