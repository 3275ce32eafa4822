package com.gallanor.inapppurchase;

/**
 * An exception used to indicate problems encountered
 * during in-app billing operations.
 */
public class IabException extends Exception {
    private static final long serialVersionUID = 1L;

    IabResult mResult;

    public IabException(IabResult r) {
        this(r, null);
    }

    public IabException(int response, String message) {
        this(new IabResult(response, message));
    }

    /**
     * r must not be null. Its message becomes the exception message, and getResult() returns it.
     */
    public IabException(IabResult r, Exception cause) {
        super(r.getMessage(), cause);
        mResult = r;
    }

    public IabException(int response, String message, Exception cause) {
        this(new IabResult(response, message), cause);
    }

    /** Returns the IAB result (error) that this exception signals. */
    public IabResult getResult() { return mResult; }
}
