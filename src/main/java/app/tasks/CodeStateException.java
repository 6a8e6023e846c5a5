/*
 * Unchecked IllegalStateException that carries an integer code with its message, returned
 * unchanged by getCode.
 */
package app.tasks;

public class CodeStateException extends IllegalStateException {
    private int code = 0;
    public CodeStateException(String message, int code) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
