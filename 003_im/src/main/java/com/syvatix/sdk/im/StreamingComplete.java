/*
 * Interface for counting streamed items against a total to detect completion.
 */
package com.syvatix.sdk.im;

public interface StreamingComplete<T> {

    boolean isComplete(T emitter);

    void setTotalCount(int totalCount);

    void increaseCount();

}
