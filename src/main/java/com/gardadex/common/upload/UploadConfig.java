/*
 * Lazily created singleton holding a static map from upload step keys to server paths. init must
 * be called with a non-null map before getPath, which otherwise throws NullPointerException.
 */
package com.gardadex.common.upload;

import java.util.Map;

public class UploadConfig {

    private static UploadConfig instance;

    private static Map<String, String> uploadStepPathMap;

    /**
     * Creates the single instance on first call, checking again inside the lock so two threads do
     * not both construct it.
     */
    public static UploadConfig getInstance() {
        if (instance == null) {
            synchronized (UploadConfig.class) {
                if (instance == null) {
                    instance = new UploadConfig();
                }
            }
        }
        return instance;
    }

    public void init(Map<String, String> uploadStepPathMap) {
        if (uploadStepPathMap == null)
            throw new NullPointerException("upload config step path con not be null");
        // Stored statically, so a later init replaces the paths for every caller.
        UploadConfig.uploadStepPathMap = uploadStepPathMap;
    }

    public String getPath(String pathKey) {
        if (uploadStepPathMap == null)
            throw new NullPointerException("upload path is not set ");
        // A key missing from the map yields null.
        return uploadStepPathMap.get(pathKey);
    }


    /**
     * Keys that UploadDelegate looks up in the configured map.
     */
    public static class UploadStepPath {

        public static String PATH_GET_PART_SIZE = "get_part_size_path";

        public static String PATH_GET_SUCCESS_UPLOAD_PART_INFO = "success_uploaded_part_info";

        public static String PATH_IS_SUCCESS_UPLOAD = "is_file_success_uploaded";

    }

}
