package stubs.backend;

/** Stand-in back end: a refusal, sent as {"msgCode":code,"message":message}. */
public class ApiError extends Exception {
    public final int code;

    public ApiError(int code, String message) {
        super(message);
        this.code = code;
    }
}
