/*
 * Callback that handles a request record, writing a response body and possibly throwing
 * IOException.
 */
package unnamed;

import java.io.IOException;

public interface EventHandler {
    
    boolean handle(RequestRecord request, ResponseBody responseBody) throws IOException;
}
