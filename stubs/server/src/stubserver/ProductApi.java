// Stand-in for the app's backend server: flash-sale sessions, products, find items, product favourites and likes, flash locks.
package stubserver;

public class ProductApi {

    public static void register(final StubServer s) {
        final State st = s.state();
        st.seed("/product.json");
    }
}
