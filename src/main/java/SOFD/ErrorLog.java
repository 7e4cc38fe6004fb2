/*
 * Prints each error message and stack trace to standard output, keeping only the first exception
 * logged.
 */
package SOFD;

final class ErrorLog {

    private static Exception firstError;

    static void logError(Exception ex, String message) {
        if (firstError == null) {
            firstError = ex;
        }
        System.out.println("ERROR: " + message);
        ex.printStackTrace();
    }
}
