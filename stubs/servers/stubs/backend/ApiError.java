// Stand-in for the app's HTTP back end: a refusal, sent as {"msgCode":code,"message":message}.
package stubs.backend;

public class ApiError extends Exception {
    public final int code;

    public ApiError(int code, String message) {
        super(message);
        this.code = code;
    }
}
