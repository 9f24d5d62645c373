// Stand-in for the app's backend server: the start-up data every screen shares (time, materials, express companies).
package stubserver;

import com.google.gson.JsonObject;

public class CoreApi {

    public static void register(final StubServer s) {
        final State st = s.state();

        // ApplicationEx.getServiceTime: result.time in seconds.
        s.on("time", req -> {
            JsonObject result = new JsonObject();
            result.addProperty("time", st.now());
            return StubServer.ok(result);
        });

        // DataStorageManager.setMaterialList: result.materials[] {id, name, sub[] {id, name, tags[]}, tags[]}
        // (a material without subs has no "sub"), result.tags[] {id, name}, result.hot_materials[] (ids).
        s.on("material/list", req -> {
            JsonObject result = new JsonObject();
            result.add("materials", st.list("materials"));
            result.add("tags", st.list("tags"));
            result.add("hot_materials", st.list("hot_materials"));   // seeded in publish.json (PublishApi)
            return StubServer.ok(result);
        });

        // DataStorageManager.setExpressInfo: result[] {key, name}.
        s.on("order/express_names", req -> StubServer.ok(st.list("express")));
    }
}
