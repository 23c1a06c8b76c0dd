package epos.qnode;

import java.util.ArrayList;
import java.util.List;

/**
 * What a QNode extension declares: its class, node name and icons.
 */
public class QInfo {

    private String nodeName;
    private String className;
    private List<String> icons = new ArrayList<String>();

    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public List<String> getIcons() {
        // Returns the live list and there is no setter, so icons are added through this list.
        return icons;
    }
}
