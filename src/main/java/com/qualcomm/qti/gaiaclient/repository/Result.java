package com.qualcomm.qti.gaiaclient.repository;

/**
 * This class defines how to handle a result.
 * It can give the progress status, the result or the reason of an error.
 *
 * @param <Data>   The class definition of the data which is notified as result.
 * @param <Reason> The class definition of the data which is linked to the error.
 * This data allows to provide some further details about the error.
 */
public class Result<Data, Reason> {

    /**
     * This class constructor is used to indicate that the result has got an error and some
     * data to provide details about the cause.
     *
     * @param st Status of the result.
     * @param data Data in progress to link with the result.
     * @param error Data giving some details about the error that occurred.
     */
    private Result(final ResultStatus st, final Data data, final Reason error) {
        // In the shown factories, only FAIL results are built through this constructor.
        mStatus = st;
        mReason = error;
        mData = data;
    }

    /**
     * This class constructor is used to indicate that the result has got some data but no error.
     *
     * @param st Status of the result.
     * @param data Data in progress to link with the result.
     */
    private Result(final ResultStatus st, final Data data) {
        // The reason is always null here, whatever the status.
        mStatus = st;
        mReason = null;
        mData = data;
    }

    /**
     * This method creates a Result instance, in error, without data.
     *
     * @param error Data giving some details about the error that occurred.
     * @return a new instance of Result having the status {@link ResultStatus#FAIL}.
     */
    public static <Data, Reason> Result<Data, Reason> error(Reason error) {
        // The data is always null here. Only the reason describes the failure.
        return new Result<>(ResultStatus.FAIL, null, error);
    }

    /**
     * This method creates a Result instance, in progress, with some data.
     *
     * @param data Data in progress to link with the result.
     * @return a new instance of Result having the status
     * {@link ResultStatus#IN_PROGRESS}.
     */
    public static <Data, Reason> Result<Data, Reason> inProgress(Data data) {
        // An in-progress result never carries a reason.
        return new Result<>(ResultStatus.IN_PROGRESS, data);
    }

    /**
     * This method creates a Result instance, with success status and no data.
     *
     * @return a new instance of Result having the status {@link ResultStatus#SUCCESS}.
     */
    public static <Data, Reason> Result<Data, Reason> success() {
        // The data is null, so callers cannot tell this apart from success(null).
        return new Result<>(ResultStatus.SUCCESS, null);
    }

    public Data getData() {
        return mData;
    }

    public Reason getReason() {
        return mReason;
    }

    public ResultStatus getStatus() {
        return mStatus;
    }

    @Override
    public String toString() {
        return "Result{status=" + mStatus + ", reason=" + mReason + ", data=" + mData + '}';
    }

    /**
     * This method creates a Result instance, in error, with some data.
     *
     * @param data Data in progress to link with the result.
     * @param error Data giving some details about the error that occurred.
     * @return a new instance of Result having the status {@link ResultStatus#FAIL}.
     */
    public static <Data, Reason> Result<Data, Reason> error(Data data, Reason error) {
        // The failure keeps its data alongside the reason, unlike error(Reason), which leaves the
        // data null.
        return new Result<>(ResultStatus.FAIL, data, error);
    }

    /**
     * This method creates a Result instance, with success status and some data.
     *
     * @param data Data to link with the result.
     * @return a new instance of Result having the status {@link ResultStatus#SUCCESS}.
     */
    public static <Data, Reason> Result<Data, Reason> success(Data data) {
        return new Result<>(ResultStatus.SUCCESS, data);
    }

    /**
     * All fields are final, so a result cannot change after it is created.
     */
    private final Data mData;
    private final Reason mReason;
    private final ResultStatus mStatus;
}
