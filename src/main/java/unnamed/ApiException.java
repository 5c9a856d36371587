/*
 * IOException that also carries a numeric status code alongside its message.
 */
package unnamed;

import java.io.IOException;

public final class ApiException extends IOException {
    public final int statusCode;

    public ApiException(String detail, int code) {
        super(detail);
        statusCode = code;
    }
}
