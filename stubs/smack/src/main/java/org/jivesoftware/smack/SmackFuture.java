// Stand-in for Smack's SmackFuture (patched Smack 4.4 fork).
package org.jivesoftware.smack;

import java.util.concurrent.CompletableFuture;

/** The answer to sendAsync; get() throws ExecutionException around the failure's cause. */
public class SmackFuture<V> extends CompletableFuture<V> {
}
