/*
 * Flattens a tree of companies from the response into a list in pre-order. parse reads the whole
 * body into a JsonElement tree and hands its root object to parseChildren. For each node,
 * parseChildren builds a HerowCompany from its "t" object and passes the node's depth to
 * updateName. It then recurses into the "children" array with the depth raised by one.
 */
package com.zenratec.herow.handler;

import com.zenratec.herow.model.HerowCompany;
import com.zenratec.util.Log;
import com.zenratec.util.connection.manager.ResponseParser;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.stream.JsonReader;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class ResponseParserCompany implements ResponseParser<List<HerowCompany>> {

    private static final String TAG = "ResponseParserCompany";

    @SuppressWarnings("ConstantConditions")
    @Override
    public List<HerowCompany> parse(InputStream response) throws Exception {

        final List<HerowCompany> herowCompanyList = new ArrayList<>();

        final JsonReader reader = new JsonReader(new InputStreamReader(response, "UTF-8"));

        final JsonElement allGson = new Gson().fromJson(reader, JsonElement.class);

        // The root is depth 0; a root whose first child has one child yields root (0), that child
        // (1), the grandchild (2), then the second child (1).
        parseChildren(allGson.getAsJsonObject(), herowCompanyList, 0);

        return herowCompanyList;
    }


    public void parseChildren(JsonObject tree, final List<HerowCompany> herowCompanyList, int level) {
        if (tree == null) {
            return;
        }
        Log.d(TAG, "parseChildren ", String.valueOf(level));

        HerowCompany readInfo;
        JsonElement children;

        // Each node must carry a "t" object, and it is added before its children, which keeps
        // parents ahead of their descendants in the list.
        final JsonObject readyInfoElement = tree.get("t").getAsJsonObject();


        readInfo = new HerowCompany();
        readInfo.parseJson(readyInfoElement);
        readInfo.updateName(level);
        herowCompanyList.add(readInfo);

        if (!tree.has("children")) {
            return;
        }

        children = tree.get("children");

        // A "children" value that is not an array ends the branch without an error.
        if (!children.isJsonArray()) {
            return;
        }

        for (JsonElement child : children.getAsJsonArray()) {
            parseChildren(child.getAsJsonObject(), herowCompanyList, level + 1);
        }
    }

}
