/*
 * Static helpers over a map of chapter-tree nodes keyed by id: getLevel counts depth by following
 * parent ids up through the map, and the two lookups are plain map gets.
 */
package tree;

import com.prisavan.bean.TreePoint;

import java.util.Map;

/**
 * 章节树节点的查找与层级计算。节点以 id 为键存放在 map 中，父 id 为 "0" 的是根（章）。
 */
public final class TreePointUtils {

    private TreePointUtils() {
    }

    /**
     * 节点的层级：章为 0，节为 1，课为 2。父节点不在 map 中的节点按根处理。
     */
    public static int getLevel(TreePoint point, Map<String, TreePoint> map) {
        // Each step up adds one until a parent id is missing from the map; lesson to section to
        // chapter gives 2. Parent ids must not form a cycle, or the loop never ends.
        int level = 0;
        TreePoint parent = map.get(point.getPARENTID());
        while (parent != null) {
            level++;
            parent = map.get(parent.getPARENTID());
        }
        return level;
    }

    public static TreePoint findById(String id, Map<String, TreePoint> map) {
        return map.get(id);
    }

    public static TreePoint getTreePoint(String id, Map<String, TreePoint> map) {
        return findById(id, map);
    }
}
