/*
 * Shows pack information records in three text columns, choosing what each column holds from a
 * numeric type stored as the tag of the list view asking for rows. Types 1, 3 and 5 show package
 * data, and any other type shows plan name, ticket count and formatted amount. Each call inflates
 * a new row and stores a holder for it in the row's tag.
 */
package com.fenneto.instantx.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alverel.packinfo.PackInfo;
import com.fenneto.instantx.R;
import com.fenneto.instantx.common.App;
import com.fenneto.instantx.store.PutInStorage1;

import java.util.ArrayList;

public class PutInStorage1Adapter extends BaseAdapter {

    /**
     * Kept by reference, so changes the caller makes to this list show up the next time rows are
     * bound.
     */
    public ArrayList<PackInfo> fadmlistdata;
    private final PutInStorage1 mContext;

    public static class ViewHolder {

        public TextView fangandaimaText;
        public TextView shengchanpiciText;
        public TextView zhangshuText;
        public PackInfo data;
    }


    // 初始化数据
    public PutInStorage1Adapter(PutInStorage1 mContext,
                                ArrayList<PackInfo> fadmlistdata) {
        this.mContext = mContext;
        this.fadmlistdata = fadmlistdata;
    }

    // Item总数
    @Override
    public int getCount() {
        return fadmlistdata.size();
    }

    // 根据Item获得对象
    @Override
    public Object getItem(int position) {
        return position;
    }

    // 根据Item获得ID
    @Override
    public long getItemId(int position) {
        return position;
    }

    // 创建View方法
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //获得View id
        int listtype=Integer.parseInt(parent.getTag().toString());
        ViewHolder holder = new ViewHolder();
        View view = LayoutInflater.from(mContext).inflate(R.layout.pis1_item, null);
        holder.fangandaimaText = (TextView) view.findViewById(R.id.col1_fangandaimaItem);
        holder.shengchanpiciText = (TextView) view.findViewById(R.id.col2_shengchanpiciItem);
        holder.zhangshuText = (TextView) view.findViewById(R.id.col3_zhangshuItem);

        view.setTag(holder);
        final PackInfo abc = fadmlistdata.get(position);
        if(listtype==1||listtype==3||listtype==5)
        {
            //package listview
            holder.fangandaimaText.setText(abc.getPlanCode());
            holder.shengchanpiciText.setText(abc.getPackUnitCode());
            // Type 3 puts the batch code in the second column and, in the third, the first package
            // code joined to the pack unit code by a hyphen, so "A1" and "07" give "A1-07".
            if(listtype==3)
            {
                holder.shengchanpiciText.setText(abc.getBatchCode());
                String lcode=abc.getFirstPkgCode()+"-"+abc.getPackUnitCode();
                holder.zhangshuText.setText(lcode);
            }else
                holder.zhangshuText.setText(abc.getTicketNum().toString());
            // Only package rows keep their record in the holder.
            holder.data = abc ;
        }else
        {
            //plan listview
            holder.fangandaimaText.setText(abc.getPlanName());
            holder.shengchanpiciText.setText(abc.getTicketNum().toString());
            holder.zhangshuText.setText(App.getPriceFormated(abc.getAmount().longValue()));
        }

        return view;
    }


}
