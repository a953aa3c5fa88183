/*
 * A small stand-in for Microsoft ADAL's TokenCacheItem (com.microsoft.aad.adal), written for this
 * project. The app only stores and clears these; the stand-in sign-in caches nothing.
 */
package com.microsoft.aad.adal;

import java.io.Serializable;

public class TokenCacheItem implements Serializable {

    private static final long serialVersionUID = 1L;
}
