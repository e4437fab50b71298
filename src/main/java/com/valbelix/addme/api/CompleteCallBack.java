/*
 * Reports only whether an operation finished successfully, as one boolean.
 */
package com.valbelix.addme.api;

public interface CompleteCallBack {
    public void onComplete(boolean isSuccess);
}
