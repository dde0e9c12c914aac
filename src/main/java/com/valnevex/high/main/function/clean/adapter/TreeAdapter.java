/*
 * Node adapter for a two-level tree whose row type comes from each node's class. Both providers
 * share the one callback passed to the constructor.
 */
package com.valnevex.high.main.function.clean.adapter;

import com.chad.library.adapter.base.BaseNodeAdapter;
import com.chad.library.adapter.base.entity.node.BaseNode;

import java.util.List;

/**
 * Two-level junk tree: FirstProvider draws the groups (type 1), SecondProvider their items (type 2).
 */
public class TreeAdapter extends BaseNodeAdapter {

    public TreeAdapter(TreeItemCallback treeItemCallback) {
        // Starts with no data; nodes are supplied later.
        super(null);
        addNodeProvider(new FirstProvider(treeItemCallback));
        addNodeProvider(new SecondProvider(treeItemCallback));
    }

    @Override
    protected int getItemType(List<? extends BaseNode> data, int position) {
        BaseNode node = data.get(position);
        if (node instanceof FirstEntity) {
            return 1;
        } else if (node instanceof SecondEntity) {
            return 2;
        }
        // Any other node class gets -1, which matches neither registered provider.
        return -1;
    }
}
