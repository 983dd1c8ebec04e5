package backend;

/** Stand-in answers for wallet, promotion centre, account records and settings (issue 12). */
final class AccountRoutes {

    private AccountRoutes() {
    }

    static void register() {
    }
}
