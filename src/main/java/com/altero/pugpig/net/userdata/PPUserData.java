package com.altero.pugpig.net.userdata;

import com.altero.pugpig.util.Dictionary;
import com.altero.pugpig.util.RunnableWith;

/**
 * A service that stores details the user entered about themselves (field name to value).
 */
public interface PPUserData {
    /**
     * completion receives null on success, or the error.
     */
    void saveUserData(Dictionary userData, RunnableWith<Exception> completion);
}
