// Stand-in for the app's backend: an answer carrying obj, list and/or extra top-level keys.
package server;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Reply {
    public Object obj;
    public List<?> list;
    public Map<String, Object> extra = new LinkedHashMap<>();

    public Reply() {
    }

    public Reply(Object obj, List<?> list) {
        this.obj = obj;
        this.list = list;
    }
}
