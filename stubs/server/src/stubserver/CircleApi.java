// Stand-in for the app's backend server: circle pages: selections, buyer shows, seller shows, experiences, details, comments, favourites of those.
package stubserver;

public class CircleApi {

    public static void register(final StubServer s) {
        final State st = s.state();
        st.seed("/circle.json");
    }
}
