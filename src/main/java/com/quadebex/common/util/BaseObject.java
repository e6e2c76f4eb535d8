package com.quadebex.common.util;

// Base of objects that hold resources until release() is called.
public class BaseObject {
    public void release() {
    }
}
