package com.qualcomm.qti.gaiaclient.repository;

/**
 * This class defines how to handle a treatment result and how to know if something got wrong.
 *
 * @param <Data>  The class definition of the data which is notified as result.
 * @param <Error> The class definition of the data which is linked to the error.
 * This data allows to provide some further details about the error.
 */
public class Resource<Data, Error> {

    /**
     * This method creates a Resource instance, not error, with some data.
     *
     * @param data Data to link with the result.
     * @return a new instance of Resource having the type {@link ResourceType#DATA}.
     */
    public static <D, E> Resource<D, E> data(D data) {
        return new Resource<>(data);
    }

    /**
     * This method creates a Resource instance, in error, with some data.
     * If a previous {@link Resource} is given and has got {@link Data}, it will get the data.
     *
     * @param old The resource from which get the data if any.
     * @param err The error to give to the result.
     * @return a new instance of Result having the type {@link ResourceType#ERROR}.
     */
    public static <D, E> Resource<D, E> error(Resource<D, E> old, E err) {
        // A null old resource gives an error with no data. Otherwise the last known data is kept
        // next to the error.
        D oldData = null;

        if (old != null) {
            oldData = old.getData();
        }
        return new Resource<>(oldData, err);
    }

    /**
     * This method creates a Resource instance, in error, with some data.
     *
     * @param data     Data in progress to link with the result.
     * @param errorVal Data giving some details about the error that occurred.
     * @return a new instance of Result having the type {@link ResourceType#ERROR}.
     */
    public static <D, E> Resource<D, E> error(D data, E errorVal) {
        return new Resource<>(data, errorVal);
    }


    /**
     * This class constructor is used to indicate that the result has got an error and some
     * data to provide details about the cause.
     *
     * @param data     Data in progress to link with the result.
     * @param errorVal Data giving some details about the error that occurred.
     */
    private Resource(final Data data, final Error errorVal) {
        // This constructor always sets the type to ERROR, even when errorVal is null.
        error = errorVal;
        this.data = data;
        this.type = ResourceType.ERROR;
    }

    /**
     * This class constructor is used to indicate that the result has got some data but no error.
     *
     * @param data Data in progress to link with the result.
     */
    private Resource(final Data data) {
        this.error = null;
        this.data = data;
        this.type = ResourceType.DATA;
    }

    public Data getData() {
        return data;
    }

    public Error getError() {
        return error;
    }

    public ResourceType getType() {
        return type;
    }

    /**
     * This method is to check if the {@link Resource} has got data.
     *
     * @return True if the Resource has got data, false otherwise.
     */
    public boolean hasData() {
        // This depends only on data, not on type, so an ERROR resource can also report data.
        return (data != null);
    }

    @Override
    public String toString() {
        return "Result{type=" + type + ", data=" + data + ", error=" + error + '}';
    }

    private final Error error;
    private final Data data;
    private final ResourceType type;
}
