/*
 * Abstract base that holds one boolean, false until setEncodeHashAsBase64 is called, for
 * digest-based subclasses of BasePasswordEncoder to read when they encode a hash; it computes
 * nothing itself.
 */
package com.ralrovik.ums.utils.security;

/**
 * Абстрактная реализация алгоритма хеширования 
 * 
 */
public abstract class BaseDigestPasswordEncoder extends
        BasePasswordEncoder {
    //Признак необходимости кодировать хеш в Base64
    private boolean encodeHashAsBase64 = false;

    public BaseDigestPasswordEncoder() {
        super();
    }

    public boolean isEncodeHashAsBase64() {
        return encodeHashAsBase64;
    }

    public void setEncodeHashAsBase64(boolean encodeHashAsBase64) {
        this.encodeHashAsBase64 = encodeHashAsBase64;
    }
}
