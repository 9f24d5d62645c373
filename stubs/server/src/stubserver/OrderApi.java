// Stand-in for the app's backend server: orders: placing, paying, cancelling, refunds, express tracking, pending counts.
package stubserver;

public class OrderApi {

    public static void register(final StubServer s) {
        final State st = s.state();
        st.seed("/order.json");
    }
}
