/*
 * Draws group rows and handles taps on them. Each row shows the name, an arrow that follows the
 * expanded state, and a check icon whose state also sets the colour of the size text. Tapping the
 * check icon gives the group and every child the same new state, redraws the list and tells the
 * callback. Tapping anywhere else on the row opens or closes the group.
 */
package com.valnevex.high.main.function.clean.adapter;

import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.entity.node.BaseNode;
import com.chad.library.adapter.base.provider.BaseNodeProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.valnevex.high.R;
import com.valnevex.high.utils.FormatUtils;

public class FirstProvider extends BaseNodeProvider {

    private TreeItemCallback treeItemCallback;

    public FirstProvider(TreeItemCallback treeItemCallback) {
        this.treeItemCallback = treeItemCallback;
    }

    @Override
    public int getItemViewType() {
        // Must differ from SecondProvider's 2 so the adapter sends FirstEntity nodes here and not
        // there.
        return 1;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_junk_group_layout;
    }

    @Override
    public void convert(BaseViewHolder baseViewHolder, BaseNode baseNode) {
        FirstEntity item = (FirstEntity) baseNode;
        baseViewHolder.setText(R.id.tv_junk_group_name, item.getJunkName());
        if (item.isExpanded()) {
            baseViewHolder.setImageResource(R.id.iv_junk_group_arrow, R.mipmap.icon_arrow_up);
        } else {
            baseViewHolder.setImageResource(R.id.iv_junk_group_arrow, R.mipmap.icon_arrow_down);
        }
        TextView textView = baseViewHolder.itemView.findViewById(R.id.tv_junk_group_size);
        if (item.isChecked()) {
            baseViewHolder.setImageResource(R.id.iv_junk_group_checked, R.mipmap.icon_item_checked);
            textView.setTextColor(getContext().getResources().getColor(R.color.color_676DFF));
        } else {
            baseViewHolder.setImageResource(R.id.iv_junk_group_checked, R.mipmap.icon_item_un_checked);
            textView.setTextColor(getContext().getResources().getColor(R.color.color_E6000000));
        }
        textView.setText(FormatUtils.INSTANCE.formatSize(item.getJunkSize()));
        // Children get !item.isChecked() before the group itself flips, so both end up with the
        // same new value. For example, an unchecked group sets its children to true and then
        // becomes true.
        baseViewHolder.itemView.findViewById(R.id.iv_junk_group_checked).setOnClickListener((v) -> {
            if (getAdapter() == null) {
                return;
            }
            if (item.getChildNode() != null) {
                // The cast assumes every child is a SecondEntity; any other node type here would
                // throw ClassCastException.
                for (BaseNode node : item.getChildNode()) {
                    ((SecondEntity) node).setChecked(!item.isChecked());
                }
            }

            item.setChecked(!item.isChecked());
            // The whole list is redrawn because the children's check icons change too, not just
            // this row.
            getAdapter().notifyDataSetChanged();
            if (treeItemCallback != null) {
                treeItemCallback.onItemCheckStatusChange();
            }
        });
    }

    @Override
    public void onClick(BaseViewHolder helper, View view, BaseNode data, int position) {
        super.onClick(helper, view, data, position);
        if (getAdapter() == null) {
            return;
        }
        FirstEntity item = (FirstEntity) data;
        // Groups with a null or empty child list ignore row taps, so they never expand.
        if (item.getChildNode() == null) {
            return;
        }
        if (item.getChildNode().size() == 0) {
            return;
        }
        if (item.isExpanded()) {
            getAdapter().collapse(position);
        } else {
            // Opening this group also closes any other group that is open.
            getAdapter().expandAndCollapseOther(position);
        }
    }
}
