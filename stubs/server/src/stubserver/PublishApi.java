// Stand-in for the app's backend server: demands and show posts: sending demands, posting shows, a demand's recommended products.
package stubserver;

public class PublishApi {

    public static void register(final StubServer s) {
        final State st = s.state();
        st.seed("/publish.json");
    }
}
