// Stand-in for the app's backend server: the two message lists: products recommended for my demands, comments on my posts.
package stubserver;

public class MessageApi {

    public static void register(final StubServer s) {
        final State st = s.state();
        st.seed("/message.json");
    }
}
