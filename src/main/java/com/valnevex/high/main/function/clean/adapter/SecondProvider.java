/*
 * Draws child rows and keeps the parent group's check state in step with them. A tap on a row's
 * check icon flips that item. It then scans the adapter's data to find the parent group and to
 * learn whether all of the item's listed siblings are checked. The group ends up checked only when
 * they all are, and then the list is redrawn and the callback is told.
 */
package com.valnevex.high.main.function.clean.adapter;

import android.view.View;

import com.chad.library.adapter.base.entity.node.BaseNode;
import com.chad.library.adapter.base.provider.BaseNodeProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.valnevex.high.R;
import com.valnevex.high.utils.FormatUtils;

import java.util.List;

public class SecondProvider extends BaseNodeProvider {

    private TreeItemCallback treeItemCallback;

    public SecondProvider(TreeItemCallback treeItemCallback) {
        this.treeItemCallback = treeItemCallback;
    }

    @Override
    public int getItemViewType() {
        // Must differ from FirstProvider's 1 so SecondEntity nodes are sent to this provider.
        return 2;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_junk_detail_group;
    }

    @Override
    public void convert(BaseViewHolder baseViewHolder, BaseNode baseNode) {
        SecondEntity item = (SecondEntity) baseNode;
        baseViewHolder.setImageDrawable(R.id.iv_junk_detail, item.getIcon());
        baseViewHolder.setText(R.id.tv_junk_detail_name, item.getJunkDetailName());
        baseViewHolder.setText(R.id.tv_junk_detail_size, FormatUtils.INSTANCE.formatSize(item.getJunkDetailSize()));
        if (item.isChecked()) {
            baseViewHolder.setImageResource(R.id.iv_junk_detail_checked, R.mipmap.icon_item_checked);
        } else {
            baseViewHolder.setImageResource(R.id.iv_junk_detail_checked, R.mipmap.icon_item_un_checked);
        }

        baseViewHolder.itemView.findViewById(R.id.iv_junk_detail_checked).setOnClickListener((v) -> {
            if (getAdapter() == null) {
                return;
            }
            // The flip happens first so the scan below starts from the item's new state.
            item.setChecked(!item.isChecked());
            FirstEntity firstEntity = null;
            // true only while this item and every other child of its group are checked
            boolean checkStatus = item.isChecked();

            // Scans the adapter's current data. Only this item's siblings count; a group's row
            // comes before its children, so the group is known when they are reached.
            for (BaseNode node : getAdapter().getData()) {
                if (node instanceof FirstEntity) {
                    FirstEntity firstData = (FirstEntity) node;
                    List<BaseNode> childNode = firstData.getChildNode();
                    if (childNode != null) {
                        if (childNode.contains(item)) {
                            firstEntity = firstData;
                            continue;
                        }
                    }
                }
                if (node instanceof SecondEntity) {
                    SecondEntity secondData = (SecondEntity) node;
                    // getChildNode() cannot be null here, because firstEntity is only set once its
                    // child list has been found to contain item.
                    if (secondData != item && firstEntity != null && firstEntity.getChildNode().contains(secondData)) {
                        checkStatus = checkStatus && secondData.isChecked();
                    }
                }
            }

            // Example: a group has three children, two checked, and the third is tapped from
            // unchecked to checked. checkStatus stays true, so the group becomes checked.
            // Unchecking any one of them makes checkStatus false and unchecks the group.
            if (firstEntity != null) {
                if (!checkStatus) {
                    firstEntity.setChecked(false);
                } else {
                    // When checkStatus is true, item.isChecked() is also true, so this always sets
                    // true.
                    firstEntity.setChecked(item.isChecked());
                }
            }
            // The whole list is redrawn so the parent row's icon and size colour also change.
            getAdapter().notifyDataSetChanged();
            if (treeItemCallback != null) {
                treeItemCallback.onItemCheckStatusChange();
            }
        });
    }
}
