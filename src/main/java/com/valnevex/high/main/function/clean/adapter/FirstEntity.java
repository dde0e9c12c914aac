/*
 * Holds the data for one group row in the expandable junk list: a name, a total size in bytes for
 * display, a checked flag, and the child nodes the adapter library reads through getChildNode when
 * it expands the group.
 */
package com.valnevex.high.main.function.clean.adapter;

import com.chad.library.adapter.base.entity.node.BaseExpandNode;
import com.chad.library.adapter.base.entity.node.BaseNode;

import java.util.List;

public class FirstEntity extends BaseExpandNode {

    private String junkName;
    private long junkSize;
    private boolean isChecked;

    /**
     * May be null; FirstProvider treats a null or empty list as a group with nothing to expand.
     */
    private List<BaseNode> childNode;

    public String getJunkName() {
        return junkName;
    }

    public void setJunkName(String junkName) {
        this.junkName = junkName;
    }

    public long getJunkSize() {
        return junkSize;
    }

    public void setJunkSize(long junkSize) {
        this.junkSize = junkSize;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public void setChildNode(List<BaseNode> childNode) {
        this.childNode = childNode;
    }

    @Override
    public List<BaseNode> getChildNode() {
        return childNode;
    }
}
