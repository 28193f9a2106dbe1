// Stand-in for the sibling app's resume utilities: splits a list into parts of at most step items.
package kd.tsc.tsrbd.common.utils;

import java.util.ArrayList;
import java.util.List;

public class ResumeDyUtil {

    public static <T> List<List<T>> carveUpListByStep(List<T> list, int step) {
        List<List<T>> parts = new ArrayList<>();
        for (int from = 0; from < list.size(); from += step) {
            parts.add(new ArrayList<>(list.subList(from, Math.min(from + step, list.size()))));
        }
        return parts;
    }
}
