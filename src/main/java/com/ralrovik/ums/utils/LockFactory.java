/*
 * Each call returns a fresh random UUID string to serve as a lock object.
 */
package com.ralrovik.ums.utils;

import java.util.UUID;

public class LockFactory
{
    public static synchronized Object getLock()
    {
        return UUID.randomUUID().toString();
    }
}
