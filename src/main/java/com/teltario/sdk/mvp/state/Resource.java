/*
 * Holds one load step as a value made only through the three factories, so the status tells which
 * field is set: data on success, error on error, and neither while loading.
 */
package com.teltario.sdk.mvp.state;

import com.teltario.sdk.data.ErrorEntity;

/**
 * One step of a load: loading, success with its data, or error with its cause.
 */
public class Resource<T> {
    public enum Status {
        LOADING, SUCCESS, ERROR
    }

    public final Status status;
    public final T data;
    public final ErrorEntity error;

    /**
     * Private, so a status can never be paired with the other step's field.
     */
    private Resource(Status status, T data, ErrorEntity error) {
        this.status = status;
        this.data = data;
        this.error = error;
    }

    public static <T> Resource<T> loading() {
        return new Resource<>(Status.LOADING, null, null);
    }

    public static <T> Resource<T> success(T data) {
        return new Resource<>(Status.SUCCESS, data, null);
    }

    public static <T> Resource<T> error(ErrorEntity error) {
        return new Resource<>(Status.ERROR, null, error);
    }
}
