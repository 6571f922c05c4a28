package io.refiner;

import java.security.MessageDigest;

/**
 * A key that writes itself into a disk cache key's digest, as EmptySignature implements it.
 */
public interface CacheKey {
    void updateDiskCacheKey(MessageDigest messageDigest);
}
