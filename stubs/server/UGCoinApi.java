// Stand-in for the SDK's server: UG coin balances, second passwords and mail codes.
package server;

public class UGCoinApi {

    static void reset() {
    }

    static void register() {
    }
}
