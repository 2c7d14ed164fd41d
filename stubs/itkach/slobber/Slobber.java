// Stand-in for the slob server's registry: the open slobs, found by id.
package itkach.slobber;

import itkach.slob.Slob;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Slobber {
    private final Map<String, Slob> slobs = new LinkedHashMap<>();

    /** Replaces the open slobs; null closes them all. */
    public void setSlobs(List<Slob> list) {
        slobs.clear();
        if (list != null) {
            for (Slob s : list) slobs.put(s.getId(), s);
        }
    }

    public Slob getSlob(String id) {
        return slobs.get(id);
    }
}
