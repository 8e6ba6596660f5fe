// Stand-in for the SDK's server: orders, pay results and delivery.
package server;

public class PayApi {

    static void reset() {
    }

    static void register() {
    }
}
