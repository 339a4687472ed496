/*
 * Holds a like count and a boolean flag. Both are primitives, so an unset object reads count 0 and
 * flag false.
 */
package com.ralrovik.ums.utils.transport.sns.model;

/**
 * Like counter and the own like flag.
 */
public class Likes {

    private int count;
    private boolean flag;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }
}
