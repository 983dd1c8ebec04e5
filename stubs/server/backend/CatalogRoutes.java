package backend;

/** Stand-in answers for choosing exams, subjects and provinces, and browsing courses (issue 7). */
final class CatalogRoutes {

    private CatalogRoutes() {
    }

    static void register() {
    }
}
