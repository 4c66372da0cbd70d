// Stand-in for the language runtime's mapOf(pairs...): an insertion-ordered map of the pairs.
package maps;

import java.util.LinkedHashMap;
import java.util.Map;

import pairs.KeyValuePair;

public final class MapBuilders {
    private MapBuilders() {
    }

    public static Map of(KeyValuePair... pairs) {
        LinkedHashMap map = new LinkedHashMap();
        for (KeyValuePair pair : pairs) {
            map.put(pair.key, pair.value);
        }
        return map;
    }
}
