// Stand-in for the app's backend: one API request handler (see Server).
package server;

public interface Handler {
    /** Map → "obj", List → "list", Reply → both plus extra top-level keys, null → neither. */
    Object handle(Req r) throws ApiError;
}
