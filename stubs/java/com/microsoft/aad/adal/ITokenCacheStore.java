/*
 * A small stand-in for Microsoft ADAL's ITokenCacheStore (com.microsoft.aad.adal), written for this
 * project, with only the members the app uses.
 */
package com.microsoft.aad.adal;

import java.io.Serializable;
import java.util.Iterator;

public interface ITokenCacheStore extends Serializable {

    TokenCacheItem getItem(String key);

    Iterator<TokenCacheItem> getAll();

    boolean contains(String key);

    void setItem(String key, TokenCacheItem item);

    void removeItem(String key);

    void removeAll();
}
