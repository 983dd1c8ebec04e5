package backend;

/** Stand-in answers for the video upload host of com.quasator.upload and the Polyv host (issue 15). */
final class UploadRoutes {

    private UploadRoutes() {
    }

    static void register() {
    }
}
