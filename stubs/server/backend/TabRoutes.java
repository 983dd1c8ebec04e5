package backend;

/** Stand-in answers for the main tabs: class, my class, my, find, question bank and course selection (issue 6). */
final class TabRoutes {

    private TabRoutes() {
    }

    static void register() {
    }
}
