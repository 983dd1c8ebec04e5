package backend;

/** Stand-in answers for the earlier version's screens (cn.talnono) and their hosts (issues 13 and 14). */
final class LegacyRoutes {

    private LegacyRoutes() {
    }

    static void register() {
    }
}
