/*
 * Shows a fixed list of risk beans in a RecyclerView, filling each row's title, description and
 * action text from one bean. Binding a row also records when the Wi-Fi or unlock risk was last
 * shown, and the presenter reads that time to hide the same risk for a day.
 */
package com.valnevex.high.main.function.antivirus

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valnevex.high.R
import com.valnevex.high.storage.AppStorage

class RiskListAdapter(private val mData: List<AntivirusRiskBean>) :
    RecyclerView.Adapter<RiskListAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_risk_list, parent, false)
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val riskBean = mData[position]
        holder.tvRiskTitle.text = riskBean.riskTitle
        holder.tvRiskContent.text = riskBean.riskContent
        holder.tvRiskAction.text = riskBean.riskAction

        // Writing the current time here starts the presenter's 24-hour quiet period for that risk;
        // clipboard rows and unknown ids store nothing.
        when (riskBean.riskId) {
            AntivirusRiskBean.CLIPBOARD_IS_NOT_NULL -> {}
            AntivirusRiskBean.CONNECTING_WIFI -> {
                AppStorage.showWifiRiskTime = System.currentTimeMillis()
            }
            AntivirusRiskBean.UNLOCKED_PHONE -> {
                AppStorage.showUnlockRiskTime = System.currentTimeMillis()
            }
            else -> {} // 可选的 else 块
        }
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    /**
     * Looks up the three text views once per inflated row, so rebinding only sets text.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        // 获取 ItemView 中各个组件
        val tvRiskTitle: TextView = itemView.findViewById(R.id.tv_risk_title)
        val tvRiskContent: TextView = itemView.findViewById(R.id.tv_risk_desc)
        val tvRiskAction: TextView = itemView.findViewById(R.id.tv_risk_action)
    }
}
