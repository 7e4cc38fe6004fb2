package SOFD;

final class ErrorLog {

    private static Exception firstError;

    /**
     * Only the first exception is kept; every error is still printed.
     */
    static void logError(Exception ex, String string) {
        if (firstError == null) {
            firstError = ex;
        }
        System.out.println("ERROR: " + string);
        ex.printStackTrace();
    }
}
