package com.axhive.utils;

/**
 * A Runnable that carries a value, set before it runs.
 */
public abstract class RunnableWithParams<T> implements Runnable {
    private T param;

    public RunnableWithParams() {
    }

    public RunnableWithParams(T param) {
        this.param = param;
    }

    public T getParam() {
        return param;
    }

    /**
     * Nothing here synchronizes the field, so set it before handing the runnable to another
     * thread.
     */
    public void setParam(T param) {
        this.param = param;
    }
}
