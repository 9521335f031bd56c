package com.brivero.ws;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Processes one item at a time on its own thread, so the caller can give up after a time-out.
 */
public abstract class SingleItemProcessor<T, R> {
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    protected abstract R process(T item) throws Exception;

    /**
     * Processes the item, waiting at most timeoutMsecs; throws TimeoutException past it, or what
     * process threw.
     */
    public R process(final T item, int timeoutMsecs) throws Exception {
        Future<R> future = mExecutor.submit(new Callable<R>() {
            @Override
            public R call() throws Exception {
                return process(item);
            }
        });
        try {
            return future.get(timeoutMsecs, TimeUnit.MILLISECONDS);
        } catch (TimeoutException e) {
            future.cancel(true);
            if (item instanceof Request) {
                ((Request) item).abort();
            }
            throw e;
        } catch (ExecutionException e) {
            Throwable cause = e.getCause();
            if (cause instanceof Exception) {
                throw (Exception) cause;
            }
            throw (Error) cause;
        }
    }
}
