/*
 * Holds the data for one child row under a group: an icon, a name, a size in bytes for display and
 * a checked flag. SecondProvider draws these fields and changes the flag, and it also reads the
 * flag when it works out the parent group's state. The child list exists to meet the
 * BaseExpandNode contract, and SecondProvider never reads it.
 */
package com.valnevex.high.main.function.clean.adapter;

import android.graphics.drawable.Drawable;

import com.chad.library.adapter.base.entity.node.BaseExpandNode;
import com.chad.library.adapter.base.entity.node.BaseNode;

import java.util.List;

public class SecondEntity extends BaseExpandNode {

    private Drawable icon;
    private String junkDetailName;
    private long junkDetailSize;
    /**
     * SecondProvider reads this flag to decide whether the parent FirstEntity stays checked.
     */
    private boolean isChecked;

    private List<BaseNode> childNode;

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public String getJunkDetailName() {
        return junkDetailName;
    }

    public void setJunkDetailName(String junkDetailName) {
        this.junkDetailName = junkDetailName;
    }

    public long getJunkDetailSize() {
        return junkDetailSize;
    }

    public void setJunkDetailSize(long junkDetailSize) {
        this.junkDetailSize = junkDetailSize;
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
