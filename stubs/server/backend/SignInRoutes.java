package backend;

/** Stand-in answers for sign-in with password or SMS code, the saved account and the password change (issue 4). */
final class SignInRoutes {

    private SignInRoutes() {
    }

    static void register() {
    }
}
