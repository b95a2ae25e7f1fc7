// Stand-in for the app's backend: a logical error, answered as {"error":{"err_code":code,"err_msg":msg}}.
package server;

public class ApiError extends Exception {
    public final int code;

    public ApiError(int code, String msg) {
        super(msg);
        this.code = code;
    }
}
