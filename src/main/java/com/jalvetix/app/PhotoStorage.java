/*
 * Lazily builds one Storage of Photo records keyed by file path, plus a single list named "all".
 * all() calls init() itself, and the storage is built with App.the, so App.onCreate must have run
 * first. Each Photo compares its requested services with its per-service results to report its
 * sharing state.
 */
package com.jalvetix.app;

import com.obvitro.storage.Storage;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;

public class PhotoStorage extends Storage<PhotoStorage.Photo> {

    public PhotoStorage() {
        super(App.the);
    }

    @Override
    public String id(Photo object) {
        // String.valueOf turns a null path into "null", so photos without a path share one id.
        return String.valueOf(object.filePath);
    }

    @Override
    public Class<Photo> classname() {
        return Photo.class;
    }




    private static PhotoStorage sInstance = null;

    public static void init() {
        if (sInstance == null) {
            sInstance = new PhotoStorage();
            sInstance.init(100);
        }
    }

    public static PhotoStorage getInstance() {
        return sInstance;
    }

    private static Storage<Photo>.List all;

    public static Storage<Photo>.List all() {
        if (all == null) {
            init();
            all = sInstance.obtainList("all");
        }
        return all;
    }




    public static class Photo implements Serializable {
        // where file is stored on device
        public String       filePath;

        /**
         * services it is being shared to
         */
        public HashSet<String> services = new HashSet<String>();

        /**
         * results
         */
        public HashMap<String, String> results = new HashMap<String, String>();

        // helper functions

        public boolean isLocal() {
            return services.size() == 0;
        }

        public boolean isSharing() {
            // With services {twitter, facebook} and a result only for twitter, 2 != 1 means
            // sharing; after the facebook result arrives, both sizes are 2, so wasShared is true.
            return services.size() != results.keySet().size();
        }

        public boolean wasShared() {
            return !isLocal() && services.size() == results.size();
        }
    }
}
